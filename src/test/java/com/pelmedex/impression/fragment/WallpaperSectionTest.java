/*
 * Drives the wallpaper section of MainActivity under Robolectric against the rule's content
 * server: loading and paging the grid, restoring it from the database, the offline error view, and
 * the WallpaperPriview screen with its two popup menus. openSection reuses main across calls, so a
 * test can leave and reopen the section on one activity, and openPreview builds on it. Touches are
 * hand-built MotionEvent sequences sent straight to a view; tap turns one into a tap at a given
 * height and then reads the popup it opened from Robolectric's latest popup window. Slow work is
 * awaited by polling for its toast or view state.
 */
package com.pelmedex.impression.fragment;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.MainActivity;
import com.pelmedex.impression.activity.WallpaperPriview;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.utils.BaseStorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper section as a user meets it: opened from the left menu, its grid, the preview and
 * the preview's menus. A tall screen keeps the whole grid on it, so pulls up start at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WallpaperSectionTest {

    /**
     * JUnit makes a new test instance for every test, so each test gets its own rule and server.
     */
    @Rule
    public ContentServerRule rule = new ContentServerRule();

    /**
     * Null until the first openSection; later calls reuse the same activity.
     */
    private MainActivity main;

    /**
     * Builds the activity only on the first call, so a second call returns to the section on the
     * same activity instead of starting a new one.
     */
    private GridView openSection() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.getResideMenu().openMenu(0);
        // Item 2 on menu side 0 is the wallpaper section.
        main.getResideMenu().getMenuItems(0).get(2).performClick();
        ContentServerRule.idleFor(10);
        return (GridView) main.findViewById(R.id.gv_wp).findViewById(android.R.id.list);
    }

    /**
     * Sends DOWN at fromY, two MOVEs at the halfway and end points, then UP at toY, 150 ms after
     * the DOWN, always at x = 100. For 50 to 400 the moves are at 225 and 400; when fromY equals
     * toY the moves are skipped, leaving a tap.
     */
    private static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 2 && fromY != toY; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 2, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * The message text on the activity's window that pulls report into.
     */
    private String msg() {
        return ((TextView) main.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Opens the second newest wallpaper (its original is wp_b_1.png) and waits until it shows.
     */
    private WallpaperPriview openPreview() throws Exception {
        // Six cells is the first page, so the grid has finished loading.
        final GridView grid = openSection();
        ContentServerRule.waitUntil(() -> grid.getChildCount() == 6);
        // Position 1 is the second newest wallpaper.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final WallpaperPriview preview = ContentServerRule.startNext(main, WallpaperPriview.class);
        // The preview counts as shown once its image view holds a drawable.
        ContentServerRule.waitUntil(() -> ((ImageView) preview.findViewById(R.id.iv_mp_pre)).getDrawable() != null);
        return preview;
    }

    /**
     * A tap at height y on the preview image; the 400 ms idle comes before the latest popup is
     * read, so the popup this tap shows is the one returned.
     */
    private static PopupWindow tap(WallpaperPriview preview, int y) {
        drag(preview.findViewById(R.id.iv_mp_pre), y, y);
        ContentServerRule.idleFor(400);
        return popup();
    }

    /**
     * Robolectric keeps the most recently created popup, which may be one shown by an earlier tap.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(WallpaperPriview preview, int y, int item) {
        // Taps at height y and clicks the menu item with the given id in the popup that opens.
        tap(preview, y).getContentView().findViewById(item).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gridLoadsPullsPagesAndComesBackFromCache() throws Exception {
        final GridView grid = openSection();
        View gv = main.findViewById(R.id.gv_wp);
        ContentServerRule.waitUntil(() -> grid.getCount() == 6);
        // Dragging down from the grid's top is a refresh; with nothing newer on the server it only
        // shows a message.
        drag(gv, 50, 400);
        ContentServerRule.waitUntil(() -> "暂无更新".equals(msg()));
        // Dragging up loads the next page: the one remaining wallpaper, so 6 + 1 = 7.
        drag(gv, 400, 50);
        ContentServerRule.waitUntil(() -> grid.getCount() == 7);
        drag(gv, 400, 50);
        // A second pull up finds nothing older and says so.
        ContentServerRule.waitUntil(() -> "没有更多了".equals(msg()));

        // Leaving the section stores the grid on a thread of its own.
        main.getResideMenu().openMenu(0);
        main.getResideMenu().getMenuItems(0).get(1).performClick();
        ContentServerRule.settle();
        // The database now holds all 7 wallpapers the grid showed.
        assertEquals(7, DbManager.getInstance().getAllWallpapers().size());
        final GridView again = openSection();
        // The reopened section shows the 7 stored wallpapers, not just a first page of 6.
        ContentServerRule.waitUntil(() -> again.getCount() == 7);
    }

    @Test
    public void offlineShowsErrorViewAndRefreshLoadsOnceNetworkIsBack() throws Exception {
        // The network is off before the section opens, so its first load fails.
        ContentServerRule.setNetwork(false);
        final GridView grid = openSection();
        final View error = main.findViewById(R.id.main_err_net);
        ContentServerRule.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        drag(main.findViewById(R.id.gv_wp), 50, 400);
        // No wait comes before this check, so the failure message must be set while the pull is
        // handled.
        assertEquals("加载失败，请检查网络连接", msg());
        ContentServerRule.setNetwork(true);
        // The broadcast lets the app learn the network is back before the refresh button is
        // pressed.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ContentServerRule.idleFor(10);
        main.findViewById(R.id.iv_refresh_bt).performClick();
        // The error view is hidden as soon as the click is handled, before any answer arrives.
        assertEquals(View.GONE, error.getVisibility());
        ContentServerRule.waitUntil(() -> grid.getCount() == 6);
    }

    @Test
    public void tapOpensPreviewShowingOriginal() throws Exception {
        WallpaperPriview preview = openPreview();
        // rl_wallpager_bg stays invisible once the preview shows.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.rl_wallpager_bg).getVisibility());
        ImageView image = (ImageView) preview.findViewById(R.id.iv_mp_pre);
        // 320 is the height of the original image, not of the thumbnail.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void originalThatFailsToLoadClosesPreview() throws Exception {
        // A model whose original URL points at a file the server does not have.
        WallpaperModel model = new WallpaperModel();
        model.setOriginal_img_url(rule.server.baseUrl() + "/files/none.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPriview.class);
        // Built directly from an intent, without the grid, so only the extra under the key
        // "wallpaperModel" is passed.
        final WallpaperPriview preview = Robolectric.buildActivity(WallpaperPriview.class,
                intent.putExtra("wallpaperModel", model)).setup().get();
        // A failed load of the original must end with the preview finishing.
        ContentServerRule.waitUntil(preview::isFinishing);
    }

    @Test
    public void upperTapTogglesSideMenuLowerTapBottomMenu() throws Exception {
        WallpaperPriview preview = openPreview();
        // The screen is 1000 dp tall, so y = 100 is in the upper part and shows the side menu.
        PopupWindow side = tap(preview, 100);
        assertTrue(side.isShowing());
        assertEquals(R.style.animation_wallpaper_lmenu, side.getAnimationStyle());
        // A second upper tap hides the same side menu rather than opening another.
        tap(preview, 100);
        assertFalse(side.isShowing());
        // y = 900 is in the lower part and shows the bottom menu, which uses the input method
        // animation.
        PopupWindow bottom = tap(preview, 900);
        assertTrue(bottom.isShowing());
        assertEquals(android.R.style.Animation_InputMethod, bottom.getAnimationStyle());
        // Both menus carry the same four item ids, and each item must have a click handler in
        // both.
        for (int id : new int[]{R.id.rl_wallpaper_lmenu_back, R.id.rl_wallpaper_lmenu_save,
                R.id.rl_wallpaper_lmenu_preview, R.id.rl_wallpaper_lmenu_share}) {
            assertTrue(side.getContentView().findViewById(id).hasOnClickListeners());
            assertTrue(bottom.getContentView().findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void menuSavesSetsWallpaperSharesAndGoesBack() throws Exception {
        WallpaperPriview preview = openPreview();
        // Save is chosen from the side menu.
        choose(preview, 100, R.id.rl_wallpaper_lmenu_save);
        // The save runs on its own thread and toasts on the UI thread.
        ContentServerRule.waitUntil(() -> preview.getString(R.string.save_to_ablum_success).equals(toast()));
        // The wallpaper directory is expected to hold only the file this save wrote.
        File[] saved = new File(BaseStorageManager.getInstance().getWallpaperDir()).listFiles();
        // The saved file must be byte for byte the server's original, wp_b_1.png, read from the
        // stub data folder relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/wp_b_1.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        // The first broadcast sent is the media scan request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // The preview item, chosen from the bottom menu, sets the system wallpaper.
        choose(preview, 900, R.id.rl_wallpaper_lmenu_preview);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ContentServerRule.waitUntil(() -> "壁纸设置成功".equals(toast()));
        // The dialog shown while the wallpaper is being set is closed by the time the success
        // toast appears.
        assertFalse(dialog.isShowing());
        WallpaperManager wm = WallpaperManager.getInstance(preview);
        // The system wallpaper is the original image, 320 px tall.
        assertEquals(320, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());

        // Without the app the share fails; once it is installed the share reaches it.
        choose(preview, 100, R.id.rl_wallpaper_lmenu_share);
        // Share opens a second popup, and the item is clicked in that one.
        popup().getContentView().findViewById(R.id.tv_share_weixin_friend).performClick();
        assertEquals("分享失败", toast());
        assertNull(shadowOf(preview).getNextStartedActivity());
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        shadowOf(preview.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(preview.getPackageManager()).addIntentFilterForActivity(wx, filter);
        choose(preview, 900, R.id.rl_wallpaper_lmenu_share);
        popup().getContentView().findViewById(R.id.tv_share_weixin_friend).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        // The share text is a fixed message followed by a link.
        assertEquals("欢迎小伙伴下载示例应用 http://share.example/app/index.html", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a file Uri whose file exists.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        assertEquals("分享成功", toast());

        choose(preview, 900, R.id.rl_wallpaper_lmenu_back);
        // The 300 ms idle gives the back action time to finish the activity.
        ContentServerRule.idleFor(300);
        assertTrue(preview.isFinishing());
    }
}
