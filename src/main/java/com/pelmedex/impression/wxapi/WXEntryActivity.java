/*
 * Adds nothing, and all its behaviour comes from WXCallbackActivity.
 */
package com.pelmedex.impression.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
