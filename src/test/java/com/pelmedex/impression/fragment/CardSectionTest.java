/*
 * Robolectric tests for the card section of MainActivity, run against the local content server
 * that ContentServerRule provides, together with the card maker screen it opens. openCards builds
 * MainActivity into the shared field main and picks menu entry 1. Every helper that reads main
 * depends on that call coming first, directly or through openMaker. pull feeds touch drags through
 * the activity to refresh or page the grid, and cell waits until a grid cell's thumbnail has
 * loaded. openMaker goes one step further: it taps the newest card, waits for its original to
 * download and starts CardMakeActivity, whose share menu the share helper drives through the
 * latest popup window.
 */
package com.pelmedex.impression.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.CardMakeActivity;
import com.pelmedex.impression.activity.MainActivity;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static com.pelmedex.impression.ContentServerRule.idleFor;
import static com.pelmedex.impression.ContentServerRule.setNetwork;
import static com.pelmedex.impression.ContentServerRule.startNext;
import static com.pelmedex.impression.ContentServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardSectionTest {

    /**
     * A fresh rule for each test; its server's baseUrl builds card image addresses, and serveCopy
     * replaces the data files it serves.
     */
    @Rule
    public ContentServerRule rule = new ContentServerRule();

    /**
     * Set only by openCards, so grid, msg, pull and cell cannot run before a test has opened the
     * cards.
     */
    private MainActivity main;

    @Test
    public void gridLoadsNewestRefreshesPagesOlderAndComesBackFromCache() throws Exception {
        openCards();
        // The loading view shows before the clock advances, since the first page is still in
        // flight.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loading_data).getVisibility());
        idleFor(2000);
        final GridView grid = grid();
        // The first page holds six cards, newest first.
        waitUntil(() -> grid.getCount() == 6);
        assertEquals("晚安", card(grid, 0).getDefault_text());
        assertEquals(View.GONE, main.findViewById(R.id.ll_loading_data).getVisibility());
        // A downward drag refreshes; with nothing newer on the server, tv_msg reports that there
        // are no updates.
        pull(100);
        waitUntil(() -> "暂无更新".equals(msg()));
        // Selecting the last cell scrolls to the end, so the upward drag pages older cards: the
        // count goes from 6 to 7.
        grid.setSelection(5);
        pull(-100);
        waitUntil(() -> grid.getCount() == 7);
        assertEquals("生日快乐", card(grid, 6).getDefault_text());
        // A second page request finds nothing more, and the count stays at 7.
        grid.setSelection(6);
        pull(-100);
        waitUntil(() -> "没有更多了".equals(msg()));
        assertEquals(7, grid.getCount());

        // Leaving the section and coming back rebuilds the grid from the stored cards, without the
        // loading view, and keeps all seven.
        menu(2);
        menu(1);
        assertEquals(7, grid().getCount());
        // 235 matches the text box's y in the maker test, showing that card fields survive the
        // round trip through the cache.
        assertEquals(235f, card(grid(), 0).getMargin2top(), 0);
        assertEquals(View.GONE, main.findViewById(R.id.ll_loading_data).getVisibility());
    }

    @Test
    public void offlineShowsErrorViewAndRefreshLoadsOnceNetworkIsBack() throws Exception {
        setNetwork(false);
        openCards();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_err_net).getVisibility());
        // The grid is INVISIBLE rather than GONE while the error view covers it.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.gv_card).getVisibility());
        main.findViewById(R.id.iv_refresh_bt).performClick();
        // A refresh while offline never shows the loading view.
        assertEquals(View.GONE, main.findViewById(R.id.ll_loading_data).getVisibility());

        setNetwork(true);
        // The app only learns that the network is back from this broadcast; idleFor(10) delivers
        // it before the next refresh tap.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
        main.findViewById(R.id.iv_refresh_bt).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_err_net).getVisibility());
        idleFor(2000);
        waitUntil(() -> grid().getCount() == 6);
    }

    @Test
    public void pullDownReplacesAnOutdatedCacheAndFailsOffline() throws Exception {
        // Only the date and image addresses are set, so this stored card is older than everything
        // the server holds.
        CardModel old = new CardModel();
        old.setCreat_time("2015-01-01 08:00:00");
        old.setThumb_img_url(rule.server.baseUrl() + "/files/card_s_1.png");
        old.setOriginal_img_url(rule.server.baseUrl() + "/files/card_b_1.png");
        DbManager.getInstance().addCards(Collections.singletonList(old));
        openCards();
        final GridView grid = grid();
        // At open the grid shows just the stored card, with no server page merged in.
        assertEquals(1, grid.getCount());
        pull(100);
        // The refresh swaps the outdated cache for the server's six cards.
        waitUntil(() -> grid.getCount() == 6);
        assertEquals("晚安", card(grid, 0).getDefault_text());
        // A server with no cards empties the grid.
        rule.serveCopy(data -> Files.write(data.resolve("card.json"), "{\"lengtoocardlist\":[]}".getBytes("UTF-8")));
        pull(100);
        // Waiting until the count reaches 0 shows that a refresh replaces the grid outright rather
        // than merging into it.
        waitUntil(() -> grid.getCount() == 0);

        setNetwork(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
        pull(100);
        // No waitUntil: the failure message is already set when the offline pull returns.
        assertEquals("加载失败，请检查网络连接", msg());
    }

    @Test
    public void tapDownloadsWithPercentThenOpensCardMaker() throws Exception {
        openCards();
        idleFor(2000);
        View cell = cell(0);
        View mark = cell.findViewById(R.id.iv_card_item_download);
        TextView progress = (TextView) cell.findViewById(R.id.tv_card_item_progress);
        // The download mark shows while the card's original is not cached.
        assertEquals(View.VISIBLE, mark.getVisibility());
        cell.findViewById(R.id.iv_card_item_image).performClick();
        // The tap swaps the mark for a progress label that starts at 0%.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("0%", progress.getText().toString());
        assertEquals(View.INVISIBLE, mark.getVisibility());
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // By the time the maker intent is queued, the label has reached 100%.
        assertEquals("100%", progress.getText().toString());
        assertFalse(startNext(main, CardMakeActivity.class).isFinishing());

        // The original is cached now: a tap opens the maker at once.
        cell.findViewById(R.id.iv_card_item_image).performClick();
        // This second start comes without waiting, because the original now comes from the cache.
        assertEquals("晚安", ((CardModel) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("cardModel")).getDefault_text());
    }

    @Test
    public void secondTapDuringDownloadCancelsItAndDropsTheOriginal() throws Exception {
        openCards();
        idleFor(2000);
        // cell(1) waits until at least two cells exist, so child 0 is in place too.
        View other = cell(1);
        View cell = grid().getChildAt(0);
        // With the loader paused, the download cannot finish, which leaves time for the second tap
        // to cancel it.
        ImageLoader.getInstance().pause();
        cell.findViewById(R.id.iv_card_item_download).performClick();
        cell.findViewById(R.id.iv_card_item_image).performClick();
        // After the cancel, the cell is back to its not-downloaded look.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.tv_card_item_progress).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_card_item_download).getVisibility());
        ImageLoader.getInstance().resume();

        other.findViewById(R.id.iv_card_item_image).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Only card 1's maker starts; the cancelled card 0 never opens one.
        assertEquals("加油", ((CardModel) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("cardModel")).getDefault_text());
        // The queue is empty after that one intent, so the cancelled download started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The cancel also removed whatever the loader had written of card 0's original to the disk
        // cache.
        assertFalse(ImageLoader.getInstance().getDiskCache().get(card(grid(), 0).getOriginal_img_url()).exists());
    }

    @Test
    public void cardMakerPlacesTextAndEditsItsTextColourAndSize() throws Exception {
        CardMakeActivity maker = openMaker();
        ViewGroup card = (ViewGroup) maker.findViewById(R.id.fl_card_main);
        // The frame holds the image first, then the text view at index 1 and its edit box at index
        // 2.
        TextView text = (TextView) card.getChildAt(1);
        EditText edit = (EditText) card.getChildAt(2);
        assertTrue(((ImageView) maker.findViewById(R.id.iv_card_image)).getDrawable() != null);
        // The 240x320 card's text box at 40,235 sized 160x60, on a 240x384 card view.
        assertEquals("晚安", text.getText().toString());
        // Worked scaling: x keeps 240/240, so left 40 and right 40+160=200; y scales by
        // 384/320=1.2, so top 235×1.2=282 and bottom 282+60×1.2=354.
        assertEquals(new Rect(40, 282, 200, 354), new Rect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom()));
        maker.findViewById(R.id.bt_share).performClick();
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        // The menu is cancelled here so that it does not cover the editing steps that follow.
        menu.getContentView().findViewById(R.id.tv_cancle).performClick();

        text.performClick();
        // Tapping the text opens the option bar and the edit box.
        assertEquals(View.VISIBLE, maker.findViewById(R.id.ll_card_op).getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("你好");
        // Each option button reveals its panel, and a choice in that panel styles the edit box at
        // once.
        maker.findViewById(R.id.bt_card_opt_color).performClick();
        maker.findViewById(R.id.iv_card_text_color_03).performClick();
        maker.findViewById(R.id.bt_card_opt_text).performClick();
        maker.findViewById(R.id.iv_card_text_size_big).performClick();
        int orange = maker.getResources().getColor(R.color.card_text_color_03);
        assertEquals(orange, edit.getCurrentTextColor());
        assertEquals(16f, edit.getTextSize(), 0);
        // Clear empties only the edit box; the text view keeps its old words until finish.
        maker.findViewById(R.id.bt_card_opt_clear).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("生日快乐呀");
        // Finish copies the words, colour and size to the text view and hides the option bar.
        maker.findViewById(R.id.bt_card_opt_finish).performClick();
        assertEquals("生日快乐呀", text.getText().toString());
        assertEquals(orange, text.getCurrentTextColor());
        assertEquals(16f, text.getTextSize(), 0);
        assertEquals(View.INVISIBLE, maker.findViewById(R.id.ll_card_op).getVisibility());
        idleFor(300);
        // After finishing, a new share popup, not the cancelled one, is showing.
        assertNotSame(menu, popup());
        assertTrue(popup().isShowing());
    }

    @Test
    public void editorIgnoresShareWhileOpenAndKeepsTheTextWhenFinishedEmpty() throws Exception {
        CardMakeActivity maker = openMaker();
        TextView text = (TextView) ((ViewGroup) maker.findViewById(R.id.fl_card_main)).getChildAt(1);
        text.performClick();
        maker.findViewById(R.id.bt_share).performClick();
        // No popup was shown at all, because share is ignored while the editor is open.
        assertNull(popup());
        maker.findViewById(R.id.bt_card_opt_finish).performClick();
        // Finishing without typing anything leaves the text unchanged.
        assertEquals("晚安", text.getText().toString());
    }

    @Test
    public void shareMenuSharesToEachPlatformAndSavesToAlbum() throws Exception {
        CardMakeActivity maker = openMaker();
        int[] buttons = {R.id.tv_share_weibo, R.id.tv_share_weixin_friend, R.id.tv_share_weixin_quan,
                R.id.tv_share_qq, R.id.tv_share_tweibo, R.id.tv_share_qzone, R.id.tv_share_ins};
        SHARE_MEDIA[] media = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.INSTAGRAM};
        // buttons and media are parallel arrays: entry i of each names the same platform.
        for (int i = 0; i < buttons.length; i++) {
            ComponentName app = new ComponentName(media[i].getPackageName(), "Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            shadowOf(maker.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(maker.getPackageManager()).addIntentFilterForActivity(app, filter);
            share(maker, buttons[i]);
            ShadowActivity.IntentForResult sent = shadowOf(maker).getNextStartedActivityForResult();
            // Each share goes by startActivityForResult, aimed at the platform's package with its
            // request code.
            assertEquals(media[i].getPackageName(), sent.intent.getPackage());
            assertEquals(media[i].getReqCode(), sent.requestCode);
            assertEquals("欢迎小伙伴下载冷兔实验室 http://cardapp.example/download/sys.html",
                    sent.intent.getStringExtra(Intent.EXTRA_TEXT));
            // The attached stream points at a real, non-empty image file.
            assertTrue(new File(((Uri) sent.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }

        share(maker, R.id.tv_share_save);
        // The save runs on its own thread and toasts on the UI thread.
        waitUntil(() -> maker.getString(R.string.save_to_ablum_success).equals(ShadowToast.getTextOfLatestToast()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media scan for the saved file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(BaseStorageManager.getInstance().getCardDir(), saved.getParent());
        FileInputStream in = new FileInputStream(saved);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the card was saved as JPEG.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void shareWithoutTheAppAndSaveWithoutTheCardFolderFail() throws Exception {
        CardMakeActivity maker = openMaker();
        // No activity is registered for this platform, so the share cannot resolve.
        share(maker, R.id.tv_share_qq);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());

        File dir = new File(BaseStorageManager.getInstance().getCardDir());
        // The card folder is replaced by a plain file of the same name. delete only succeeds on an
        // empty folder, so the assert checks that the swap took place.
        assertTrue(dir.delete() && dir.createNewFile());
        share(maker, R.id.tv_share_save);
        waitUntil(() -> maker.getString(R.string.save_to_ablum_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backAsksAfterEditingAndClosesWithoutEditing() throws Exception {
        CardMakeActivity maker = openMaker();
        // With nothing edited, back closes the maker without asking.
        maker.findViewById(R.id.bt_back).performClick();
        idleFor(300);
        assertTrue(maker.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The original was cached by openMaker, so this tap starts a new maker at once.
        cell(0).findViewById(R.id.iv_card_item_image).performClick();
        CardMakeActivity edited = startNext(main, CardMakeActivity.class);
        ((ViewGroup) edited.findViewById(R.id.fl_card_main)).getChildAt(1).performClick();
        // The host hands the back key to the screen, its up too when the dialog has no focus yet.
        edited.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edited.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After an edit, back asks instead of closing.
        assertFalse(edited.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The negative button keeps the maker open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(400);
        assertFalse(edited.isFinishing());
        edited.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A key down alone brings the dialog back this time; the positive button then closes the
        // maker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(400);
        assertTrue(edited.isFinishing());
    }

    private void openCards() {
        // setup drives the activity through its full start-up, resume included.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu entry 1 is the card section.
        menu(1);
    }

    private void menu(int index) {
        // The reside menu is opened first so that its items can take the click.
        main.getResideMenu().openMenu(0);
        main.getResideMenu().getMenuItems(0).get(index).performClick();
        // idleFor(100) runs the posted switch before settle waits on the section's threads.
        idleFor(100);
        // The section reads and saves its cards on threads of their own.
        ContentServerRule.settle();
    }

    private GridView grid() {
        // gv_card is the wrapper that takes the drags; the GridView itself sits inside it under
        // android.R.id.list.
        return (GridView) main.findViewById(R.id.gv_card).findViewById(android.R.id.list);
    }

    private static CardModel card(GridView grid, int position) {
        // Reads the adapter's item, so it works for positions that are scrolled out of view.
        return (CardModel) grid.getItemAtPosition(position);
    }

    /**
     * The cell at position once its thumbnail has loaded.
     */
    private View cell(final int position) throws Exception {
        final GridView grid = grid();
        // A visible rl_card_item_download means the thumbnail has loaded. getChildAt counts
        // visible children only, so position matches a grid position only while the grid is
        // scrolled to the top.
        waitUntil(() -> grid.getChildCount() > position && grid.getChildAt(position)
                .findViewById(R.id.rl_card_item_download).getVisibility() == View.VISIBLE);
        return grid.getChildAt(position);
    }

    private String msg() {
        // tv_msg carries the outcome messages of refreshes and page loads.
        return ((TextView) main.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * A finger drawn dy pixels down (up when negative) over the grid, through the screen.
     */
    private void pull(int dy) {
        // Lets queued work run first, so the wrapper's place and size below are up to date.
        idleFor(100);
        View grid = main.findViewById(R.id.gv_card);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // The drag starts at the wrapper's centre in window coordinates.
        int x = at[0] + grid.getWidth() / 2;
        int y = at[1] + grid.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The three events share the down time t and are spaced 10 ms apart; the single move jumps
        // the whole dy. Dispatching them through the activity lets the view tree route them as a
        // real touch.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The card maker for the newest card, opened from the grid after its download.
     */
    private CardMakeActivity openMaker() throws Exception {
        openCards();
        idleFor(2000);
        cell(0).findViewById(R.id.iv_card_item_image).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        CardMakeActivity maker = startNext(main, CardMakeActivity.class);
        // Lets the maker's posted start-up work run before tests read its views.
        idleFor(10);
        return maker;
    }

    private static PopupWindow popup() {
        // The application shadow remembers the last popup shown in the test, or null when none was
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void share(Activity maker, int button) {
        maker.findViewById(R.id.bt_share).performClick();
        // Clicks the entry inside the share menu that bt_share has just opened.
        popup().getContentView().findViewById(button).performClick();
    }
}
