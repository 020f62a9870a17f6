/*
 * Shows the splash layout, sets up the analytics libraries, then after 1500 ms opens the main
 * screen, or the guide screen on first use. The first-use flag is read from preferences with a
 * default of true and is cleared only when the guide opens. onDestroy drops the pending message.
 */
package com.pelmedex.impression.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelmedex.impression.R;
import com.pelmedex.impression.utils.BasePrefManager;
import com.tencent.stat.StatConfig;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Splash
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 1500;

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    
    private boolean isFirstIn = false;

    private static final String MTA = "YOUR_MTA_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A missing preference counts as first use, so a fresh install goes to the guide.
        isFirstIn = BasePrefManager.getInstance().getBooleanFromPrefs(this,"IS_FIRST_USEING",true);
        initAPPdata();
        // Only one delayed message is sent; handleMessage maps its what code to the next screen.
        if (!isFirstIn){
        	mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS );
        }else{
        	mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS );
        }

    }

    public void initAPPdata(){
        //初始化友盟
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        //初始化腾讯MTA统计代码
        StatConfig.setAppKey(this, MTA);
        //设置渠道信息
        StatConfig.setInstallChannel(AnalyticsConfig.getChannel(this));
    }
    /**
     * Created with the main thread's looper during construction, so goHome and goGuide run on the
     * UI thread after the delay.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
        }
    };

    /**
     * Leaving the splash before the delay ends drops the pending message, so no next screen opens.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 跳转到主界面
     */
    private void goHome(){
        // finish removes the splash, so Back from the main screen does not return here; the fade
        // is set after the start so it applies to this switch.
        Intent intent = new Intent(SplashActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    private void goGuide(){
        // Clearing the flag here sends later launches straight home; isFromSplash goes to
        // GuideActivity as an extra.
        BasePrefManager.getInstance().setBooleanToPrefs(this, "IS_FIRST_USEING", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromSplash", true);
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
