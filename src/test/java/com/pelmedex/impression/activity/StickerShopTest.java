/*
 * Tests the sticker section and its shop against ContentServerRule's server. It covers handing
 * album and camera pictures to CompoundImage, the shop list with its gallery and paging, group
 * previews, downloads from rows and previews with their progress and failures, and what survives a
 * process restart. openStickers builds MainActivity and opens the sticker section from the left
 * menu. openShop then starts the shop from the intent main recorded and keeps its controller, so
 * tests can destroy the shop, which makes it save. restart() reloads StickerGroupManager as a new
 * process would, and the Media provider, once registered under the media store authority, answers
 * picture lookups.
 */
package com.pelmedex.impression.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.utils.BaseStorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.pelmedex.impression.ContentServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();

    /**
     * Set by openStickers; the section's launches are recorded on it, and it serves as the context
     * for manager calls.
     */
    private MainActivity main;

    /**
     * Set by openShop; destroying the shop through it makes the shop save its list.
     */
    private ActivityController<StickerGroupActivity> shopCtl;

    /** The host's media store: scans the camera's file and knows one album picture, id 5. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Columns follow the caller's projection. Only a URI ending in 5 gets a row, holding that
         * picture's path; any other id gets an empty cursor.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if ("5".equals(u.getLastPathSegment())) c.addRow(new Object[]{"/sdcard/DCIM/5.jpg"});
            return c;
        }
        /**
         * Whatever the method, returns the argument as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private void openStickers() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getResideMenu().openMenu(0);
        // Item 3 of the left menu is the sticker section.
        main.getResideMenu().getMenuItems(0).get(3).performClick();
        ContentServerRule.idleFor(100);
    }

    /** The shop opened from the section, with the server's first page shown. */
    private StickerGroupActivity openShop() throws Exception {
        openStickers();
        main.findViewById(R.id.iv_sticker_group).performClick();
        // The shop is built from the intent main recorded, so it gets whatever extras the section
        // passed.
        shopCtl = Robolectric.buildActivity(StickerGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final ListView lv = list(shopCtl.get());
        // 8 adapter items mark the server's first page as shown; the paging test later adds a
        // ninth.
        waitUntil(() -> lv.getAdapter().getCount() == 8);
        return shopCtl.get();
    }

    private static ListView list(Activity shop) {
        return (ListView) shop.findViewById(android.R.id.list);
    }

    private static StickerGroupModel group(Activity shop, int position) {
        // Positions are the list's own, the same ones item clicks use.
        return (StickerGroupModel) list(shop).getAdapter().getItem(position);
    }

    private static View row(Activity shop, int position) {
        ListView lv = list(shop);
        // An adapter position maps to a child by subtracting the first visible position, since
        // only visible rows have views.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean finishedMark(View row) {
        ImageView bt = (ImageView) row.findViewById(R.id.iv_card_item_download);
        // A finished row needs all three at once: the finish drawable, a visible button, and a
        // button that is no longer clickable.
        return shadowOf(bt.getDrawable()).getCreatedFromResId() == R.drawable.ic_sticker_download_finish
                && bt.getVisibility() == View.VISIBLE && !bt.isClickable();
    }

    private static void restart() {
        // Reloads the manager from stored data without any shop onDestroy, as after a killed
        // process.
        StickerGroupManager.getInstance().initSticker(RuntimeEnvironment.getApplication());
    }

    private static void receive(Activity host, int result, Intent data) {
        // startActivityForResult is recorded in both queues, so the plain entry is dropped first;
        // the next getNextStartedActivity then returns the composer's intent.
        shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, result, data);
    }

    @Test
    public void stickerSectionOpensShopAndHandsAlbumAndCameraPicturesToComposer() {
        openStickers();
        main.findViewById(R.id.iv_sticker_group).performClick();
        assertEquals(StickerGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.iv_sticker_album).performClick();
        // The album button asks for a pick with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        // A file Uri's path goes to the composer unchanged, as pic_path.
        receive(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.jpg"))));
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(CompoundImage.class.getName(), compose.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", compose.getStringExtra("pic_path"));

        // Mounted external storage gives the camera a place to write, and the registered provider
        // answers for the media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.iv_sticker_camera).performClick();
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data, so the composer gets the path the app chose for
        // EXTRA_OUTPUT.
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        receive(main, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(main).getNextStartedActivity().getStringExtra("pic_path"));
    }

    @Test
    public void cameraPictureReachesComposerWhenTheAppWasKilledMeanwhile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        ctl.get().getResideMenu().openMenu(0);
        ctl.get().getResideMenu().getMenuItems(0).get(3).performClick();
        ContentServerRule.idleFor(100);
        ctl.get().findViewById(R.id.iv_sticker_camera).performClick();
        Intent camera = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        // The activity is recreated between starting the camera and receiving its result, so the
        // output path has to come back from saved state.
        ctl.recreate();
        shadowOf(ctl.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                shadowOf(ctl.get()).getNextStartedActivity().getStringExtra("pic_path"));
    }

    @Test
    public void albumPictureIsLookedUpInMediaStoreAndCancelledOrBadPicksOpenNothing() {
        openStickers();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.iv_sticker_album).performClick();
        // A content Uri is resolved through the media store, and id 5 yields its stored path.
        receive(main, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals("/sdcard/DCIM/5.jpg", shadowOf(main).getNextStartedActivity().getStringExtra("pic_path"));

        main.findViewById(R.id.iv_sticker_album).performClick();
        // A cancelled pick opens nothing and shows no toast. Id 6 finds no row, so it opens
        // nothing and toasts the format error, the only toast of the test.
        receive(main, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.iv_sticker_album).performClick();
        receive(main, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("选择图片格式有误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shopShowsCachedGroupsThenServerCountsOpensPreviewsAndPagesOlderGroups() throws Exception {
        final StickerGroupActivity shop = openShop();
        ViewPager pager = (ViewPager) shop.findViewById(R.id.vp_gallery_images);
        // The gallery is ready once it has two dots. Each of its two pages opens either the news
        // page in WebViewActicity or a group preview.
        waitUntil(() -> ((ViewGroup) shop.findViewById(R.id.ll_point_view)).getChildCount() == 2);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(shop).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(WebViewActicity.class.getName())) {
                assertTrue(next.getStringExtra("url").endsWith("/files/news.html"));
            } else {
                final StickerGroupPreviewActivity byId = Robolectric.buildActivity(StickerGroupPreviewActivity.class, next).setup().get();
                // The preview loads its group's detail: 帽子, with 35 downloads.
                waitUntil(() -> "帽子".equals(text(byId, R.id.tv_sticker_title)));
                assertEquals("35次下载", text(byId, R.id.tv_sticker_download_users));
            }
        }
        // List position 3 opens the group 眼镜, and bt_share opens the my-stickers screen.
        list(shop).performItemClick(row(shop, 3), 3, 3);
        assertEquals("眼镜", ((StickerGroupModel) shadowOf(shop).getNextStartedActivity()
                .getSerializableExtra("stickerGroup")).getTitle());
        shop.findViewById(R.id.bt_share).performClick();
        assertEquals(StickerGroupSetActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        // With the list scrolled to its end, pulling up from y 300 to 100 loads the next page,
        // whose one group, 小猫, becomes position 8.
        list(shop).setSelection(7);
        ContentServerRule.idleFor(100);
        pull(shop.findViewById(R.id.lv_sticker_group), 300, 100);
        waitUntil(() -> list(shop).getAdapter().getCount() == 9);
        assertEquals("小猫", group(shop, 8).getTitle());
        shop.findViewById(R.id.bt_back).performClick();
        shopCtl.pause().stop().destroy();
        // The shop saves its groups and gallery on a thread of its own.
        ContentServerRule.settle();
        // Destroying the shop made it save; after settle, two gallery images are stored under
        // Sticker_GalleryImage.
        assertEquals(2, DbManager.getInstance().getGalleryImageModels("Sticker_GalleryImage").size());

        final boolean[] used = {false};
        // Adds a use of group 7 on the server, and the callback's ok flag ends the wait.
        StickerGroupManager.getInstance().addOneEmojiUsed(main, 7, (n, ok) -> used[0] = ok);
        waitUntil(() -> used[0]);
        final StickerGroupActivity again = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        ContentServerRule.settle();
        // A fresh shop first shows the 9 saved groups. When the server's counts arrive, position 2
        // reads 36 and the list keeps all 9 rather than dropping back to the server's first 8.
        assertEquals(9, list(again).getAdapter().getCount());
        waitUntil(() -> group(again, 2).getNumber_use() == 36);
        assertEquals(9, list(again).getAdapter().getCount());
    }

    @Test
    public void tappingTheBannerRowItselfOpensNothing() throws Exception {
        StickerGroupActivity shop = openShop();
        // Position 1 is the banner row, and clicking it starts nothing.
        list(shop).performItemClick(row(shop, 1), 1, 1);
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void rowDownloadShowsPercentThenFinishedMarkCountsOnServerAndStaysAfterRestart() throws Exception {
        final StickerGroupActivity shop = openShop();
        final View row = row(shop, 2);
        // Downloads the group at position 2, whose id is 7.
        row.findViewById(R.id.iv_card_item_download).performClick();
        final TextView percent = (TextView) row.findViewById(R.id.tv_card_item_progress);
        final StringBuilder seen = new StringBuilder();
        // Each poll appends the current percent text, so seen records the sequence shown, such as
        // 12%57%100%; the regex admits nothing but percent values.
        waitUntil(() -> seen.append(percent.getText()).length() > 0 && finishedMark(row));
        assertTrue(seen.toString(), seen.toString().matches("(\\d+%)+"));
        // Once finished, the percent text is hidden and the group's 8 stickers sit in folder 7.
        assertEquals(View.INVISIBLE, percent.getVisibility());
        assertEquals(8, new File(BaseStorageManager.getInstance().getStickerTempDir(), "7").list().length);
        // The download counted one use on the server: 35 becomes 36.
        waitUntil(() -> serverUses(7) == 36);
        shopCtl.pause().stop().destroy();

        restart();
        // After restart the database still holds the 8 stickers of group 7, and a new shop marks
        // its row finished.
        assertEquals(8, DbManager.getInstance().getDownloadStcikersById(7).size());
        StickerGroupActivity again = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        ContentServerRule.settle();
        assertTrue(finishedMark(row(again, 2)));
    }

    @Test
    public void groupDownloadedBeforeTheListWasSavedShowsFinishedWhenTheServerListArrives() throws Exception {
        StickerGroupActivity shop = openShop();
        final View row = row(shop, 2);
        row.findViewById(R.id.iv_card_item_download).performClick();
        waitUntil(() -> finishedMark(row));

        // the process ends without onDestroy: the download is saved, the list is not
        restart();
        StickerGroupActivity again = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        // The new shop has no saved list, so it waits for the server's 8 groups; position 2 must
        // still come out downloaded, from the stored download.
        waitUntil(() -> list(again).getAdapter().getCount() == 8);
        assertTrue(group(again, 2).isIs_download());
        assertTrue(finishedMark(row(again, 2)));
    }

    @Test
    public void previewShowsGroupDownloadsAndAReopenedPreviewFollowsTheDownloadCountedOnce() throws Exception {
        openShop();
        shopCtl.pause().stop().destroy();
        final boolean[] used = {false};
        // One use of group 6 on the server brings its count to 31.
        StickerGroupManager.getInstance().addOneEmojiUsed(main, 6, (n, ok) -> used[0] = ok);
        waitUntil(() -> used[0]);
        final StickerGroupActivity shop = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        ContentServerRule.settle();
        // Waits until the fresh shop shows the server's 31 at position 3.
        waitUntil(() -> group(shop, 3).getNumber_use() == 31);
        list(shop).performItemClick(row(shop, 3), 3, 3);
        Intent open = shadowOf(shop).getNextStartedActivity();
        final StickerGroupPreviewActivity preview = Robolectric.buildActivity(StickerGroupPreviewActivity.class, open).setup().get();
        // The preview is ready once its download button shows; then its author, title,
        // description, count, 8 stickers and single gallery page are checked.
        waitUntil(() -> preview.findViewById(R.id.bt_download).getVisibility() == View.VISIBLE);
        assertEquals("作者:阿木", text(preview, R.id.tv_sticker_author));
        assertEquals("眼镜", text(preview, R.id.tv_sticker_title));
        assertEquals("一组眼镜贴纸", text(preview, R.id.tv_sticker_content));
        assertEquals("31次下载", text(preview, R.id.tv_sticker_download_users));
        assertEquals(8, ((ViewGroup) preview.findViewById(R.id.mgv_stikers)).getChildCount());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_gallery_images)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.ll_point_view)).getChildCount());

        preview.findViewById(R.id.bt_download).performClick();
        // The preview closes right after its download starts. A preview reopened from the same
        // intent must follow the running download to 已下载, with its progress bar's max set to the 8
        // stickers.
        preview.finish();
        final StickerGroupPreviewActivity reopened = Robolectric.buildActivity(StickerGroupPreviewActivity.class, open).setup().get();
        waitUntil(() -> "已下载".equals(text(reopened, R.id.bt_download)));
        assertEquals(8, ((ProgressBar) reopened.findViewById(R.id.sticker_download_pb)).getMax());
        // The shop's row counts the download once: 31 becomes 32.
        assertEquals(32, group(shop, 3).getNumber_use());

        // A preview of a downloaded group that is only created, with no start or resume, already
        // reads 已下载.
        StickerGroupPreviewActivity later = Robolectric.buildActivity(StickerGroupPreviewActivity.class, open).create().get();
        assertEquals("已下载", text(later, R.id.bt_download));
    }

    @Test
    public void failedDownloadsOfferTheirButtonAgain() throws Exception {
        // serveCopy serves a copy of the server data with sticker_8.png deleted and returns the
        // copy's root, so the file can be put back later.
        Path data = rule.serveCopy(files -> Files.delete(files.resolve("files/sticker_8.png")));
        final StickerGroupActivity shop = openShop();
        row(shop, 2).findViewById(R.id.iv_card_item_download).performClick();
        // The missing file fails the row download with a toast; settle then lets the row reset.
        waitUntil(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        ContentServerRule.settle();
        View row = row(shop, 2);
        // Progress is hidden and the download button is shown again, so the download can be
        // retried.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_card_item_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_card_item_download).getVisibility());
        // Puts the file back from the stub data and retries; this time the row finishes.
        Files.copy(Paths.get("stubs/server/data/files/sticker_8.png"), data.resolve("files/sticker_8.png"));
        row.findViewById(R.id.iv_card_item_download).performClick();
        waitUntil(() -> finishedMark(row(shop, 2)));

        // Deleting the file again makes the preview's download fail: its button goes back to 下载,
        // clickable, with the bar hidden.
        Files.delete(data.resolve("files/sticker_8.png"));
        StickerGroupPreviewActivity preview = preview(shop, 3);
        preview.findViewById(R.id.bt_download).performClick();
        ContentServerRule.settle();
        assertEquals("下载", text(preview, R.id.bt_download));
        assertTrue(preview.findViewById(R.id.bt_download).isClickable());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.sticker_download_pb).getVisibility());
    }

    @Test
    public void rowRecycledDuringADownloadShowsItsOwnGroup() throws Exception {
        StickerGroupActivity shop = openShop();
        StickerGroupPreviewActivity preview = preview(shop, 3);
        // settle lets the preview's detail and the shop finish loading before the download starts.
        ContentServerRule.settle();
        preview.findViewById(R.id.bt_download).performClick();
        // A row bound while the download runs listens to it; its first progress shows.
        ListView lv = list(shop);
        // Unwrapping the header adapter lets getView be called with the wrapped adapter's own
        // positions and no convert view.
        Adapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        View row = adapter.getView(1, null, lv);
        View progress = row.findViewById(R.id.pb_card_item);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time until the row's progress shows. It sleeps 5 ms
        // whenever the looper is idle, since progress is posted while the download runs, and gives
        // up after 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; progress.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The row now shows the first group, and the download it listened to is not drawn on it.
        adapter.getView(0, row, lv);
        // Rebinding the row to position 0 hides the progress at once.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // After the download ends, its updates still do not reach the rebound row, which keeps the
        // plain download drawable.
        ContentServerRule.settle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(R.drawable.selec_bt_sticker_download,
                shadowOf(((ImageView) row.findViewById(R.id.iv_card_item_download)).getDrawable()).getCreatedFromResId());
    }

    /** The preview of the group at position, opened from the shop's list, once its detail shows. */
    private static StickerGroupPreviewActivity preview(Activity shop, int position) throws Exception {
        list(shop).performItemClick(row(shop, position), position, position);
        final StickerGroupPreviewActivity preview = Robolectric.buildActivity(StickerGroupPreviewActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        // The download button shows once the detail has loaded.
        waitUntil(() -> preview.findViewById(R.id.bt_download).getVisibility() == View.VISIBLE);
        return preview;
    }

    /** The group's use count as the server tells it now. */
    private int serverUses(int id) throws Exception {
        // -1 means no answer yet; any count the server returns is 0 or more and ends the wait.
        final int[] uses = {-1};
        StickerGroupModel group = new StickerGroupModel();
        group.setId(id);
        // The ok flag is not checked, and the count is read from the returned detail.
        StickerGroupManager.getInstance().getStickerDetail(main, (d, ok) -> uses[0] = d.getDownload_num(), group, false);
        waitUntil(() -> uses[0] >= 0);
        return uses[0];
    }

    private static void pull(View v, float fromY, float toY) {
        // One down time for the whole gesture, then four moves 10 ms apart: 300 to 100 passes 250,
        // 200, 150 and 100, and the up comes at 50 ms. Events go straight to the view rather than
        // through the window.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
