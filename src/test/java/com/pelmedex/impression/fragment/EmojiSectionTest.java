/*
 * Drives MainActivity under Robolectric against the rule's content server, checking how the emoji
 * section loads, pages, caches and recovers from errors, and the send and web screens it opens.
 * Each test builds the activity itself, directly or through openLoaded, then reads the section
 * through view(), which searches only the view of the fragment at main_fragment; list, dots, row
 * and msg are thin readers built on it. drag and pullUp feed synthetic touches through the
 * activity's dispatchTouchEvent, so gestures reach the list and pager the way a finger would.
 * Answers and image loads arrive on other threads, so fixed idleFor steps are mixed with waitUntil
 * polling.
 */
package com.pelmedex.impression.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.EmojiSendActivity;
import com.pelmedex.impression.activity.MainActivity;
import com.pelmedex.impression.activity.WebViewActicity;
import com.pelmedex.impression.manager.ImpressionManager;
import com.pelmedex.impression.model.EmojiDetailModel;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.EmojiModel;
import com.pelmedex.impression.net.ServerConfig;
import com.pelmedex.impression.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pl.droidsonroids.gif.GifDrawable;

import static com.pelmedex.impression.ContentServerRule.idleFor;
import static com.pelmedex.impression.ContentServerRule.startNext;
import static com.pelmedex.impression.ContentServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The emoji section as a user meets it: MainActivity opens on it, and it leads to the send screen
 * and the web page screen. Data: 7 packages (6 a page), 2 roll images (type 1 to package 7, type 0
 * to news.html); package 7 holds 4 emojis, the last a gif; package 6 starts with that gif.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiSectionTest {

    /**
     * JUnit makes a new test instance for every test, so each test gets its own rule and server;
     * idleFor, waitUntil, startNext and setNetwork all come from it.
     */
    @Rule
    public ContentServerRule rule = new ContentServerRule();

    /**
     * Each test sets this, itself or through openLoaded, before any view helper runs; view()
     * dereferences it.
     */
    private MainActivity main;

    @Test
    public void firstOpenShowsLoadingThenNewestPackagesAndRollImages() throws Exception {
        // setup() runs the activity through create, start and resume, so the section's fragment
        // and views exist when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only 10 ms have passed, so the loading view must still show and the list must still be
        // invisible; the longer idle that follows lets the load go on.
        idleFor(10);
        assertEquals(View.VISIBLE, view(R.id.ll_loading_data).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.lv_emoji_group).getVisibility());
        idleFor(2000);
        // Eight rows means six packages (one page) plus two rows that are not packages: row(2) is
        // the newest package, and position 1 is the roll images row, so 2 + 6 = 8. The two dots
        // match the two roll images.
        waitUntil(() -> list().getCount() == 8 && dots().getChildCount() == 2);
        assertEquals(View.GONE, view(R.id.ll_loading_data).getVisibility());
        // The trailing number is the new mark's visibility: 0 is View.VISIBLE and 4 is
        // View.INVISIBLE, so the two newest packages carry the mark and the third does not.
        assertEquals("周末 周末的表情，共4个 0", row(2));
        assertEquals("下雨天 下雨天的表情，共2个 0", row(3));
        assertEquals("吃货 吃货的表情，共2个 4", row(4));
        // getChildAt counts only the rows on screen, so the list position is offset by the first
        // visible position; row(4) has just scrolled that row into view.
        final ImageView thumb = (ImageView) list().getChildAt(4 - list().getFirstVisiblePosition())
                .findViewById(R.id.iv_list_group_emoji_thumb);
        // The thumbnail starts as the default_pic placeholder and changes only once the image
        // loader delivers the downloaded image.
        waitUntil(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.default_pic);
        // Scrolling back to the top brings the roll images row, and with it the pager and the
        // dots, into the window so the drag lands on the pager.
        list().setSelection(0);
        idleFor(10);
        assertDot(0);
        // A drag of 200 px to the left turns the pager to its second image, which moves the
        // selected dot from 0 to 1.
        drag(view(R.id.vp_gallery_images), -200, 0);
        assertDot(1);
    }

    @Test
    public void pullUpLoadsOlderPackagesThenSaysNoMore() throws Exception {
        // Every test that needs data starts from this loaded state: eight rows and two dots.
        openLoaded();
        // The section pulls only from the end: a pull down at the top starts nothing.
        drag(view(R.id.lv_emoji_group), 0, 150);
        // The first pull asks for packages older than the sixth and gets the last one, so the
        // count goes from 8 to 9.
        pullUp();
        waitUntil(() -> list().getCount() == 9);
        // Row 8 is the seventh package, the oldest, with its new mark hidden.
        assertEquals("打招呼 打招呼的表情，共2个 4", row(8));
        // The second pull finds nothing older; the list keeps its 9 rows and only the message
        // changes.
        pullUp();
        waitUntil(() -> "没有更多了".equals(msg()));
        assertEquals(9, list().getCount());
    }

    @Test
    public void leavingSectionSavesListAndRollImagesShownOnReopen() throws Exception {
        // Switching to menu item 1 leaves the emoji section, and leaving saves its list and roll
        // images.
        openLoaded();
        menuItem(1);
        // With the server stopped, anything shown after returning must come from what was saved,
        // not from a new request.
        rule.server.stop();
        menuItem(0);
        // Only 10 ms, short of the delay that openLoaded waits out, so the rows read here are the
        // saved ones.
        idleFor(10);
        assertEquals(8, list().getCount());
        assertEquals("周末 周末的表情，共4个 0", row(2));
        assertEquals(2, dots().getChildCount());
    }

    @Test
    public void refreshAnsweredWithNoPackagesEmptiesTheCachedList() throws Exception {
        // Loads the full data first, so that eight rows are saved when the section is left.
        openLoaded();
        menuItem(1);
        // serveCopy lets the test rewrite a copy of the server data; from here on emoji.json
        // answers with empty roll image and package lists.
        rule.serveCopy(data -> Files.write(data.resolve("emoji.json"),
                "{\"rollimglist\":[],\"emojipackagelist\":[]}".getBytes("UTF-8")));
        menuItem(0);
        // Straight after returning, the saved list is shown unchanged.
        assertEquals(8, list().getCount());
        // 2010 ms, the same wait openLoaded uses, lets the delayed refresh run.
        idleFor(2010);
        // The empty answer replaces the saved rows, leaving only the two rows that are not
        // packages: 0 + 2 = 2.
        waitUntil(() -> list().getCount() == 2);
    }

    @Test
    public void noNetworkShowsErrorViewRefreshLoadsAndPullFails() throws Exception {
        // The network is turned off before the activity exists, so the very first load sees no
        // network.
        ContentServerRule.setNetwork(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(10);
        assertEquals(View.VISIBLE, view(R.id.main_err_net).getVisibility());
        assertEquals(View.GONE, view(R.id.lv_emoji_group).getVisibility());
        // network() also broadcasts CONNECTIVITY_ACTION so the app learns the state changed before
        // the refresh button is pressed.
        network(true);
        view(R.id.iv_refresh_bt).performClick();
        // The error view is hidden as soon as the click is handled, before any answer arrives.
        assertEquals(View.GONE, view(R.id.main_err_net).getVisibility());
        idleFor(2000);
        waitUntil(() -> list().getCount() == 8);
        // The broadcast tells the app the network is gone again.
        network(false);
        pullUp();
        // No wait comes before this check, so the failure message must be set while the pull
        // itself is handled.
        assertEquals("加载失败，请检查网络连接", msg());
    }

    @Test
    public void tappingPackageOpensSendScreen() throws Exception {
        openLoaded();
        // Position 3 is the second newest package, package 6, whose first emoji is a gif; its
        // preview goes to the gif view and the still image view is hidden.
        list().performItemClick(null, 3, 3);
        // The send screen that the tap started; it is read before any wait.
        final EmojiSendActivity gif = startNext(main, EmojiSendActivity.class);
        waitUntil(() -> gif.findViewById(R.id.wv_priview_image).getBackground() instanceof GifDrawable);
        assertEquals(View.GONE, gif.findViewById(R.id.iv_priview_image).getVisibility());
        // openSend opens package 7, whose first emoji is a still image, so here the image view
        // shows and the gif view is gone.
        EmojiSendActivity send = openSend();
        GridView grid = (GridView) send.findViewById(R.id.gv_emojis);
        assertEquals(4, grid.getCount());
        // A newly opened package has its first emoji selected.
        assertSelected(grid, 0);
        assertEquals("作者:青青", text(send, R.id.tv_author_name));
        // 71 is the use count of package 7's first emoji.
        assertEquals("已有71个小伙伴使用", text(send, R.id.tv_emoji_used_num));
        assertEquals(View.VISIBLE, send.findViewById(R.id.iv_priview_image).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.wv_priview_image).getVisibility());
    }

    @Test
    public void tappingAnotherEmojiSelectsAndPreviewsIt() throws Exception {
        final EmojiSendActivity send = openSend();
        final GridView grid = (GridView) send.findViewById(R.id.gv_emojis);
        // Waits until the fourth emoji, the gif, is in the image loader's disk cache, so the tap
        // finds its file already downloaded.
        waitUntil(() -> cached(((EmojiModel) grid.getItemAtPosition(3)).getEmoji_url()).exists());
        // Both the position and the id passed are 3, the fourth of package 7's emojis.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        waitUntil(() -> send.findViewById(R.id.wv_priview_image).getBackground() instanceof GifDrawable);
        assertSelected(grid, 3);
        assertEquals(View.GONE, send.findViewById(R.id.iv_priview_image).getVisibility());
        // The use count follows the selection: 74 for the fourth emoji, in place of the first
        // emoji's 71.
        assertEquals("已有74个小伙伴使用", text(send, R.id.tv_emoji_used_num));
    }

    @Test
    public void rollImagesOpenPackageOrWebPage() throws Exception {
        openLoaded();
        // The roll images' own row opens nothing.
        list().performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup pager = (ViewGroup) view(R.id.vp_gallery_images);
        // The first page is the type 1 roll image whose target is package 7, so it opens the send
        // screen for that package.
        pager.getChildAt(0).performClick();
        final EmojiSendActivity send = startNext(main, EmojiSendActivity.class);
        waitUntil(() -> "作者:青青".equals(text(send, R.id.tv_author_name)));
        assertEquals("已有71个小伙伴使用", text(send, R.id.tv_emoji_used_num));
        // The second page is the type 0 roll image, whose target is news.html, so it opens the web
        // page screen.
        pager.getChildAt(1).performClick();
        WebViewActicity web = startNext(main, WebViewActicity.class);
        assertEquals("小鹿推荐", text(web, R.id.tv_title));
        assertEquals(rule.server.baseUrl() + "/files/news.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.features_wv)).getLastLoadedUrl());
        // A download that no app can view is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf((android.webkit.WebView) web.findViewById(R.id.features_wv)).getDownloadListener()
                .onDownloadStart(rule.server.baseUrl() + "/files/a.apk", "", "", "application/octet-stream", 1);
        assertNull(shadowOf(web).getNextStartedActivity());
        // The back button closes the web page screen.
        web.findViewById(R.id.bt_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void sendToQqSharesFileAndToWeChatHandsBytesBothCountUses() throws Exception {
        for (String app : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setPackage(app).setType("image/*"), info);
        }
        final EmojiSendActivity send = openSend();
        // Waiting for the preview drawable means the first emoji has been downloaded and is in the
        // disk cache.
        waitUntil(() -> ((ImageView) send.findViewById(R.id.iv_priview_image)).getDrawable() != null);
        // The disk cache file of package 7's first emoji, the one that is selected.
        File file = cached(rule.server.baseUrl() + "/files/emoji_1.png");
        send.findViewById(R.id.bt_qq_send).performClick();
        Intent qq = shadowOf(send).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // The first send hands that cached file over as a file Uri.
        assertEquals(Uri.fromFile(file), qq.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.bt_wechat_send).performClick();
        // The message is built and sent on its own thread.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // This intent is read from the application rather than from the activity.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        // Exactly one intent was started for the second send.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Only the bytes are compared: the second app's stream Uri can point at a different file,
        // but its content must match the cached emoji.
        assertArrayEquals(Util.getBytes(file.getPath()),
                Util.getBytes(((Uri) wx.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // Each send counts one use of the first emoji, so 71 + 2 = 73.
        waitUntil(() -> uses() == 73);
    }

    @Test
    public void failedLoadEndsLoadingAndPullOnEmptyListLoadsNewest() throws Exception {
        // ServerConfig.host is static; the test keeps the old value so it can put it back.
        String host = ServerConfig.host;
        // Pointing requests at a path under which the server has nothing makes the first load
        // fail.
        ServerConfig.host = host + "/none";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2010);
        // A failed load must still hide the loading view and show the list.
        waitUntil(() -> view(R.id.ll_loading_data).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.lv_emoji_group).getVisibility());
        // Restored before the pull, so the retry reaches the real data.
        ServerConfig.host = host;
        pullUp();
        // After a failed first load, a pull up loads the newest page, not an older one: 2 + 6 = 8
        // rows.
        waitUntil(() -> list().getCount() == 8);
    }

    @Test
    public void sendScreenOfflineShowsErrorUntilRefreshWithNetwork() throws Exception {
        openLoaded();
        // The network goes off only after loading, so only the send screen meets it.
        ContentServerRule.setNetwork(false);
        list().performItemClick(null, 2, 2);
        final EmojiSendActivity send = startNext(main, EmojiSendActivity.class);
        View error = send.findViewById(R.id.main_err_net);
        assertEquals(View.VISIBLE, error.getVisibility());
        send.findViewById(R.id.iv_refresh_bt).performClick();
        // A refresh while still offline keeps the error view up.
        assertEquals(View.VISIBLE, error.getVisibility());
        ContentServerRule.setNetwork(true);
        send.findViewById(R.id.iv_refresh_bt).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // Once the network is back, the refresh loads package 7's details: 71 uses and the content
        // view shown.
        waitUntil(() -> "已有71个小伙伴使用".equals(text(send, R.id.tv_emoji_used_num)));
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_emoji_content).getVisibility());
    }

    @Test
    public void sendsWithoutQqOrWeChatInstalledStartNothing() throws Exception {
        // No share app is registered in this test, unlike the test above.
        final EmojiSendActivity send = openSend();
        waitUntil(() -> ((ImageView) send.findViewById(R.id.iv_priview_image)).getDrawable() != null);
        send.findViewById(R.id.bt_qq_send).performClick();
        // The first send button reports failure with a toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.bt_wechat_send).performClick();
        // The second send starts nothing on the activity or on the application.
        assertNull(shadowOf(send).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds MainActivity into main, waits out the 2010 ms delay, then polls until eight rows and
     * two dots show.
     */
    private void openLoaded() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2010);
        waitUntil(() -> list().getCount() == 8 && dots().getChildCount() == 2);
    }

    /**
     * Opens the newest package, package 7 at position 2, and returns once its emoji grid has
     * cells, so the details have arrived.
     */
    private EmojiSendActivity openSend() throws Exception {
        openLoaded();
        list().performItemClick(null, 2, 2);
        final EmojiSendActivity send = startNext(main, EmojiSendActivity.class);
        waitUntil(() -> ((GridView) send.findViewById(R.id.gv_emojis)).getChildCount() > 0);
        return send;
    }

    /**
     * The server's use count of package 7's first emoji, as a new send screen would read it.
     */
    private int uses() throws Exception {
        // A one-element array lets the lambda store the callback's answer.
        final EmojiDetailModel[] got = new EmojiDetailModel[1];
        EmojiGroupModel group = new EmojiGroupModel();
        group.setId(7);
        // Asks the server again, so the count read is the server's current one and not a value the
        // screen holds.
        ImpressionManager.getInstance().getEmojiDetailList(main, (detail, ok) -> got[0] = detail, group, false);
        waitUntil(() -> got[0] != null);
        // Index 0 is package 7's first emoji.
        return got[0].getEmojiModelList().get(0).getNumberofuse();
    }

    /**
     * Opens the reside menu on side 0 and clicks an item; index 0 is the emoji section, and the
     * other tests use 1 to leave it.
     */
    private void menuItem(int index) {
        main.getResideMenu().openMenu(0);
        main.getResideMenu().getMenuItems(0).get(index).performClick();
        idleFor(10);
    }

    /**
     * The broadcast lets the app react to the new state; setNetwork alone only changes what is
     * reported.
     */
    private void network(boolean on) {
        ContentServerRule.setNetwork(on);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
    }

    /**
     * Scrolls to the last row so the list sits at its end, then drags upwards 150 px from the
     * list's middle.
     */
    private void pullUp() {
        list().setSelection(list().getCount() - 1);
        idleFor(10);
        drag(view(R.id.lv_emoji_group), 0, -150);
    }

    /**
     * A finger put down on the middle of v and moved by dx, dy in steps, as the window hands it on.
     */
    private void drag(View v, int dx, int dy) {
        // Sends six events 20 ms apart: DOWN at the middle, four MOVEs, UP at the full offset. For
        // dx = -200 each step moves x by 40 px, ending 200 px left of the start.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Going through the activity's dispatchTouchEvent lets every view on the way, such as
            // the menu layout and the list, see the gesture.
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + dx * i / 5f, y + dy * i / 5f, 0));
        }
        // Lets the handlers that the gesture posted run.
        idleFor(10);
    }

    private View view(int id) {
        // Searches only inside the view of the fragment at main_fragment, so ids are looked up
        // within the current section.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(android.R.id.list);
    }

    private ViewGroup dots() {
        return (ViewGroup) view(R.id.ll_point_view);
    }

    /**
     * tv_msg is looked up on the activity's window, not inside the fragment.
     */
    private String msg() {
        return text(main, R.id.tv_msg);
    }

    /**
     * Title, description and new mark's visibility of the row at list position.
     */
    private String row(int position) {
        // Scrolls the row onto the screen first, since the list has child views only for visible
        // rows.
        list().setSelection(position);
        idleFor(10);
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        return text(row, R.id.tv_list_group_emoji_title) + " " + text(row, R.id.tv_list_group_emoji_content) + " "
                + row.findViewById(R.id.iv_list_group_emoji_isnew).getVisibility();
    }

    /**
     * Only the dot at the given index may use the shape_sticker_point_s background; every other
     * dot must use shape_sticker_point_d.
     */
    private void assertDot(int selected) {
        for (int i = 0; i < dots().getChildCount(); i++) {
            assertEquals(i == selected ? R.drawable.shape_sticker_point_s : R.drawable.shape_sticker_point_d,
                    shadowOf(dots().getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /**
     * The idle lets the adapter redraw after a selection, then every cell's ll_sticker_bg must
     * carry the select color if it is the chosen one and the default color otherwise.
     */
    private void assertSelected(GridView grid, int selected) {
        idleFor(10);
        for (int i = 0; i < grid.getChildCount(); i++) {
            int color = i == selected ? R.color.my_sticker_select_color : R.color.my_sticker_default_color;
            assertEquals(grid.getResources().getColor(color),
                    ((ColorDrawable) grid.getChildAt(i).findViewById(R.id.ll_sticker_bg).getBackground()).getColor());
        }
    }

    /**
     * The image loader's disk cache file for url; the file need not exist yet, which is why
     * callers check exists().
     */
    private static File cached(String url) {
        return ImageLoader.getInstance().getDiskCache().get(url);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads the text of a TextView anywhere below parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
