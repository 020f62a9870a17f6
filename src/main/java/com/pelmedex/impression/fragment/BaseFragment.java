/*
 * A base fragment that reports page starts and ends to Umeng analytics under the concrete class's
 * simple name. When it is attached to MainActivity, it takes its title from the "MTitle" argument
 * and copies the activity's network flag. It then registers a listener that lets the activity call
 * Onclear and update that flag.
 */
package com.pelmedex.impression.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmedex.impression.activity.MainActivity;
import com.pelmedex.impression.utils.Logger;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    public String name;// 当前页面的名称，用于友盟统计
    protected MainActivity mainActivity;
    /**
     * This stays true until onActivityCreated copies the activity's value, and later the
     * activity's refreshNet calls update it.
     */
    protected boolean m_is_net_active = true;
    private String mtitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        name = getClass().getSimpleName();
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mainActivity != null) {
            // Only a fragment attached to MainActivity reaches this point, and it reads the title
            // only when the key is present.
            if (getArguments().containsKey("MTitle")) {
                mtitle = getArguments().getString("MTitle");
                Logger.i("MTitle", mtitle);
                mainActivity.setMainTitle(mtitle);
            }
            m_is_net_active = mainActivity.is_net_active;
            mainActivity.setMainActionListioner(new MainActivity.MainActionListener() {

                @Override
                public void clearCache() {
                    Onclear();
                }

                @Override
                public void refreshNet(boolean isnet) {
                    m_is_net_active = isnet;

                }

            });
        }
    }

    protected void setMsgLayout(String msg) {
        if (mainActivity != null) {
            mainActivity.setMsgLayout(msg);
        }
    }

    /**
     * An empty hook for subclasses, called when MainActivity's listener receives clearCache.
     */
    protected void Onclear() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is set in onAttach, which runs before onResume, so it is never null here.
        MobclickAgent.onPageStart(name); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
