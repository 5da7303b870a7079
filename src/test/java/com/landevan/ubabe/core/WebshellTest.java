package com.landevan.ubabe.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.mine.MessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebshellTest extends AppTestBase {

    // J27: route h5 loads the page; a ubabe:// link goes through the Router, an http link stays
    @Test
    public void loadsUrlAndRoutesAppLinks() throws Exception {
        String about = AppConfig.getAboutPageUrl();
        // The page url is form-encoded so that its ":" and "/" survive as a single parameter
        // value.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://h5?url=" + URLEncoder.encode(about, "utf-8"));
        WebView webView = (WebView) startNext(WebshellActivity.class).findViewById(R.id.web_view);
        assertEquals(about, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the page itself, so no screen is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppConfig.getServicePageUrl()));
        assertNull(nextStartedActivity());
        // true means the link was taken over; the Router opened MessageActivity instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ubabe://messages"));
        assertEquals(MessageActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
