/*
 * Stand-in for the Umeng social share SDK's WeChat callback screen: WeChat's answers arrive here;
 * with no WeChat session to finish, the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
