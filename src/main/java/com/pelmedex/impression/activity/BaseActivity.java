/*
 * Records at creation whether the device has a connected network, so every screen starts with a
 * current is_net_active flag.
 */
package com.pelmedex.impression.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelmedex.impression.net.NetUtil;

/**
 * Base of every screen. is_net_active holds the network state read when the screen is created;
 * MainActivity updates it on each connectivity broadcast and its fragments read it.
 */
public class BaseActivity extends FragmentActivity {

    public boolean is_net_active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs right after super.onCreate, so the flag is set before any subclass code that
        // follows its own super call can read it.
        is_net_active = NetUtil.isNetworkAvailable(this);
    }
}
