/*
 * Drives the app's launch flow and main screen under Robolectric, with ContentServerRule serving
 * the content the screens load and supplying the looper helpers. Each test builds a fresh activity
 * and acts on it through clicks, key events or synthetic touches. It then advances the main looper
 * with idleFor or waitUntil before asserting, because the screens post delayed and background
 * work. The private helpers open a settings entry through the right title-bar menu, build swipe
 * and tap gestures from single touch events, and read the title bar, which names the section being
 * shown.
 */
package com.pelmedex.impression.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.fragment.CardFragment;
import com.umeng.fb.ConversationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The rule wraps every test; its helpers are static and called on the class, so this field
     * only serves to install it.
     */
    @Rule
    public ContentServerRule rule = new ContentServerRule();

    @Test
    public void firstLaunchShowsGuideThenMainAndLaterLaunchGoesStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash hands off between 1.4 s and 1.5 s: nothing has started at 1400 ms, and the
        // next 100 ms brings the guide.
        ContentServerRule.idleFor(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ContentServerRule.idleFor(100);
        // On a first launch the splash goes to the guide, and the guide's start button then opens
        // MainActivity.
        GuideActivity guide = ContentServerRule.startNext(splash, GuideActivity.class);
        guide.findViewById(R.id.bt_guide_start).performClick();
        ContentServerRule.startNext(guide, MainActivity.class);

        // A second splash goes straight to MainActivity, so passing the guide once is remembered
        // for later launches; the emoji section is shown first.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ContentServerRule.idleFor(1500);
        MainActivity main = ContentServerRule.startNext(again, MainActivity.class);
        assertEquals(main.getString(R.string.title_emoji), title(main));
    }

    @Test
    public void menusPickSectionsAndOpenSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu side 0 is the one the left title-bar button opens; its index 1 is the card section.
        List<LinearLayout> items = main.getResideMenu().getMenuItems(0);
        main.findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(items.get(1).isShown());
        items.get(1).performClick();
        ContentServerRule.idleFor(100);
        assertEquals(main.getString(R.string.title_card), title(main));
        // Picking an item selects it alone, closes the menu and puts a CardFragment in the main
        // container.
        assertTrue(items.get(1).isSelected() && !items.get(0).isSelected());
        assertFalse(items.get(1).isShown());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(shown instanceof CardFragment);
        main.findViewById(R.id.title_bar_left_menu).performClick();
        items.get(1).performClick();
        ContentServerRule.idleFor(100);
        // Picking the section already shown keeps the same fragment instance rather than building
        // a new one.
        assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
        assertFalse(items.get(1).isShown());
        // The right title-bar button opens the settings side, whose clear-cache entry is then
        // visible.
        main.findViewById(R.id.title_bar_right_menu).performClick();
        assertTrue(main.findViewById(R.id.rl_cache).isShown());
    }

    @Test
    public void settingsClearCacheFeedbackVersionAndAboutUs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageLoader loader = ImageLoader.getInstance();
        // A file in the image loader's disk cache and a bitmap in its memory cache let the test
        // see that clearing empties both.
        File cached = new File(loader.getDiskCache().getDirectory(), "cached");
        assertTrue(cached.createNewFile());
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        loader.getMemoryCache().put("cached_1x1", bitmap);
        settings(main, R.id.rl_cache);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the clear; 10 ms lets its progress dialog show, and waitUntil
        // then keeps the looper running until that dialog is dismissed.
        ContentServerRule.idleFor(10);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        ContentServerRule.waitUntil(() -> !progress.isShowing());
        assertEquals(main.getString(R.string.clear_Done), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertNull(loader.getMemoryCache().get("cached_1x1"));

        settings(main, R.id.rl_feedback);
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Checking for a new version toasts that the current version is the latest.
        settings(main, R.id.rl_versoin);
        ContentServerRule.idleFor(10);
        assertEquals("当前版本已是最新", ShadowToast.getTextOfLatestToast());
        settings(main, R.id.rl_aboutus);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("v2.0.0"));
    }

    @Test
    public void backOnceHintsAndBackAgainWithinTwoSecondsCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only toasts the press-again hint.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.title_again_press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // The app ends its process with System.exit; here that only ends the call.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the test can put the old manager back and
            // the runner keeps working; only exiting is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here ends onKeyDown at its System.exit call, so reaching fail means the
                // app never tried to exit.
                throw new SecurityException();
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // Restoring the previous manager in finally keeps the override from leaking into later
            // tests even when an assertion fails.
            System.setSecurityManager(before);
        }
        // finish() is called before the exit, so the activity is finishing even though the exit
        // was stopped.
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectivityChangeReachesSectionAndMessageBarSlidesInAndOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View bar = main.findViewById(R.id.ll_msg_bg);
        // The message bar starts laid out but hidden, shifted up by exactly its own height.
        assertTrue(bar.getHeight() > 0 && bar.getTranslationY() == -bar.getHeight());
        // Going offline and then sending the connectivity broadcast makes the shown section try to
        // load.
        ContentServerRule.setNetwork(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The section loads 2 s after it opens; offline it only reports so in the bar.
        ContentServerRule.waitUntil(() -> bar.getTranslationY() == 0);
        assertEquals("加载失败，请检查网络连接", ((TextView) main.findViewById(R.id.tv_msg)).getText().toString());
        // After showing the error the bar slides back up to minus its height.
        ContentServerRule.waitUntil(() -> bar.getTranslationY() == -bar.getHeight());
    }

    @Test
    public void shownSectionSurvivesSavedAndRestoredState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.title_bar_left_menu).performClick();
        controller.get().getResideMenu().getMenuItems(0).get(1).performClick();
        ContentServerRule.idleFor(100);
        // recreate() destroys the activity and builds a new one from its saved state; the card
        // section picked before must come back.
        MainActivity main = controller.recreate().get();
        ContentServerRule.idleFor(100);
        assertEquals(main.getString(R.string.title_card), title(main));
        assertTrue(main.getResideMenu().getMenuItems(0).get(1).isSelected());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The restored CardFragment's view hangs in the new activity's container, not in one left
        // from the old instance.
        assertTrue(shown instanceof CardFragment && shown.getView().getParent() == main.findViewById(R.id.main_fragment));
    }

    @Test
    public void swipesOpenTheirSideAndTapsReachTheOpenMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A leftward swipe (dx -100) opens the settings side, so a tap on about-us shows its
        // dialog; a rightward swipe opens the section menu, where item 3 is the sticker section.
        swipe(main, -100);
        tap(main, main.findViewById(R.id.rl_aboutus));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        swipe(main, 100);
        tap(main, main.getResideMenu().getMenuItems(0).get(3));
        assertEquals(main.getString(R.string.title_sticker), title(main));
    }

    private static void settings(MainActivity main, int item) {
        main.findViewById(R.id.title_bar_right_menu).performClick();
        main.findViewById(item).performClick();
    }

    /**
     * Down at (160, 300), then one move and an up both at 160 + dx on the same row; 100 ms then
     * lets the menu animation finish.
     */
    private static void swipe(MainActivity main, float dx) {
        touch(main, MotionEvent.ACTION_DOWN, 160, 300);
        touch(main, MotionEvent.ACTION_MOVE, 160 + dx, 300);
        touch(main, MotionEvent.ACTION_UP, 160 + dx, 300);
        ContentServerRule.idleFor(100);
    }

    /**
     * Taps the view's centre, taken as its location in the window plus half its size.
     */
    private static void tap(MainActivity main, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(main, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        touch(main, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        ContentServerRule.idleFor(100);
    }

    private static void touch(MainActivity main, int action, float x, float y) {
        // Down and event times are both 0; the event comes from the pool, so it is recycled once
        // dispatched.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        main.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString();
    }
}
