/*
 * Settings screen that shows the current cache size on create and offers feedback, about, cache
 * clearing and logout. The feedback and about pages open in WebshellActivity through a url extra.
 * Logout signs out through AccountManager, finishes every activity that ActivityStack tracks and
 * restarts at SplashActivity.
 */
package com.landevan.ubabe.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.landevan.ubabe.core.ActivityStack;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.cache.CacheManager;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.splash.SplashActivity;

import zhongan.com.sonny.R;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    TextView cacheSizeView; // 缓存大小
    TextView secondaryTextView;
    TextView placeholderTextView;
    SwitchCompat switchView;

    boolean switchChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title_bar_text_view);
        titleView.setText("系统设置");

        initCacheSize();
    }

    private void initCacheSize() {
        cacheSizeView = (TextView) findViewById(R.id.txt_setting_cache_size);
        cacheSizeView.setText(CacheManager.getCacheSize());
    }

    // 意见反馈
    public void onFeedback(View btn) {
        Intent intent = new Intent(SettingActivity.this, WebshellActivity.class);
        // Feedback opens the page at the API host itself, passed as the url extra.
        intent.putExtra("url", AppConfig.getApiHost());
        startActivity(intent);
    }

    // 清理缓存
    public void onClearCache(View btn) {
        CacheManager.clearCache();
        ToastHelper.toast("清理完成。");
        // After clearing, the label is set to 0K directly instead of asking CacheManager for the
        // size again.
        cacheSizeView.setText("0K");
    }

    // 关于
    public void onAbout(View btn) {
        Intent intent = new Intent(SettingActivity.this, WebshellActivity.class);
        intent.putExtra("url", AppConfig.getAboutPageUrl());
        startActivity(intent);
    }

    // 退出登录
    public void onLogout(View btn) {
        AccountManager.getInstance().logout();
        // All tracked activities are finished before the splash starts, so back does not return to
        // screens opened while logged in.
        ActivityStack.finishAll();
        startActivity(new Intent(SettingActivity.this, SplashActivity.class));
    }

    /**
     * Required by the listener interface; switch changes have no effect here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
