/*
 * Displays the web page passed in the "link" extra in a WebView, with JavaScript, DOM storage,
 * zoom and fit-to-width layout enabled. Links open inside the same view, the back key steps
 * through its history before leaving, and the page reloads whenever the activity pauses.
 */
package com.letv.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrobex.A6961908129125.R;

import org.droidparts.annotation.inject.InjectView;

/**
 * 在WebView中展示传入的链接内容
 */
public class SliderActivity extends BaseActivity {
    @InjectView(id = R.id.webView)
    private WebView slider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider_webview);
        setTitle("内容展示");
        initView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        slider.loadUrl(getIntent().getStringExtra("link"));
        slider.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // WebView, which builds the history that onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }

        });
        WebSettings wSet = slider.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setAllowFileAccess(false);
        wSet.setSupportMultipleWindows(true);
        wSet.setPluginState(WebSettings.PluginState.ON);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setSupportZoom(true);// 是否可以缩放
        wSet.setBuiltInZoomControls(true);// 是否显示缩放按钮，默认false
        // With setLoadWithOverviewMode below, the page is laid out at its own width and zoomed out
        // to fit the screen.
        wSet.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        wSet.setLoadWithOverviewMode(true);
        wSet.setAppCacheEnabled(false);
        wSet.setTextSize(WebSettings.TextSize.NORMAL);
        Log.e("SliderActivity", wSet.getUserAgentString());
        slider.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; otherwise the key falls through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && slider.canGoBack()) {
            slider.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Reloads the current page every time the activity pauses, before the superclass call.
        slider.reload();
        super.onPause();
    }
}
