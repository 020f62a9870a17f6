/*
 * Opens the URL passed in the intent extras inside a WebView, with the passed title in the header
 * and the share button hidden. While a page loads, a looping animation replaces the WebView, and
 * onPageFinished swaps them back. The back key walks the WebView's history before closing the
 * screen. Download links are handed to whatever app can view the URL.
 */
package com.pelmedex.impression.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.impression.R;

public class WebViewActicity extends BaseActivity {

    private WebView features_wv;
    private String url;
    private Button bt_back, bt_left;
    private String title;
    private TextView tv_title;
    private LinearLayout ll_loading_data;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_acticity);
        // initData must run first, because initView reads title and url.
        initData();
        initView();
    }

    /**
     * 初始化view
     */
    public void initView() {
        bt_back = (Button) findViewById(R.id.bt_back);
        // The share button is found only so it can be hidden.
        bt_left = (Button) findViewById(R.id.bt_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        bt_left.setVisibility(View.GONE);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        features_wv = (WebView) findViewById(R.id.features_wv);
        features_wv.setWebViewClient(new HelloWebViewClient());
        features_wv.setWebChromeClient(new KJWebChromeClient());
        // 不使用缓存
        features_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wide viewport together with overview mode zooms out so a desktop-width page fits the
        // screen.
        features_wv.getSettings().setUseWideViewPort(true);
        features_wv.getSettings().setLoadWithOverviewMode(true);
        features_wv.getSettings().setJavaScriptEnabled(true);
        features_wv.getSettings().setBuiltInZoomControls(true);

        // Downloads are not saved here; the link is opened with ACTION_VIEW instead.
        features_wv.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // With no app to view it, the download is dropped.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        this.features_wv.loadUrl(this.url);

        ll_loading_data = (LinearLayout) findViewById(R.id.ll_loading_data);
        imageView = (ImageView) findViewById(R.id.iv_loading_image);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();


    }

    /**
     * 获取数据
     */
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() is read without a null check, so callers must pass "url" and "title".
        url = bundle.getString("url");
        title = bundle.getString("title");


    }

    // 回退系统返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back only goes back in history while a previous page exists; otherwise the default
        // handling closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && features_wv.canGoBack()) {
            features_wv.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning the default lets the WebView load clicked links itself instead of sending
            // them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The WebView is hidden and the animation shown for each page start, including links
            // followed inside the page.
            ll_loading_data.setVisibility(View.VISIBLE);
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            features_wv.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ll_loading_data.setVisibility(View.GONE);
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            features_wv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks only call the defaults; the page's own title is never shown, so tv_title
     * keeps the title from the extras.
     */
    class KJWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
    }

}
