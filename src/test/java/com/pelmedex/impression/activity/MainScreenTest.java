package com.pelmedex.impression.activity;

import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();

    @Test
    public void firstLaunchShowsGuideThenMainAndLaterLaunchGoesStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ContentServerRule.idleFor(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ContentServerRule.idleFor(100);
        GuideActivity guide = ContentServerRule.startNext(splash, GuideActivity.class);
        guide.findViewById(R.id.bt_guide_start).performClick();
        ContentServerRule.startNext(guide, MainActivity.class);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ContentServerRule.idleFor(1500);
        MainActivity main = ContentServerRule.startNext(again, MainActivity.class);
        assertEquals(main.getString(R.string.title_emoji),
                ((android.widget.TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
    }
}
