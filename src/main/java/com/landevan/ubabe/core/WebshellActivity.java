/*
 * Shows one web page in a WebView with JavaScript enabled, sends in-app links to the Router, and
 * releases the WebView when the screen is destroyed.
 */
package com.landevan.ubabe.core;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landevan.ubabe.core.helper.Router;

import zhongan.com.sonny.R;

/**
 * Shows the web page of the "url" extra. Links with the ubabe:// scheme go through the Router;
 * all other links load in the same view.
 */
public class WebshellActivity extends BaseActivity {

    private static final String APP_SCHEME_PREFIX = "ubabe://";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webshell_activity);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(APP_SCHEME_PREFIX)) {
                    Router.route(WebshellActivity.this, url);
                    // Returning true tells the WebView not to load the link itself; false lets it
                    // load in place.
                    return true;
                }
                return false;
            }
        });

        String url = getIntent().getStringExtra("url");
        // Without the extra, the view stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy frees the WebView's resources; clearing the field keeps later code from
            // using a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
