/*
 * Tests the my-stickers screen and the CompoundImage composer against groups served by
 * ContentServerRule. download() fetches each group's detail and has StickerGroupManager download
 * its images, waiting until the manager's list grows, so tests start with real folders and
 * database rows. composer() writes a 40x30 JPEG with a chosen EXIF orientation and opens the
 * composer on it; openGroup and pick then slide in a group's panel and place one sticker. Touches
 * go through the window's decor view with one down time per gesture and the current uptime.
 * frames() steps the fake clock 16 ms at a time so animations that repost themselves make
 * progress.
 */
package com.pelmedex.impression.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.ui.HorizontalListView;
import com.pelmedex.impression.utils.BaseStorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerComposerTest {

    /**
     * Installs the content server and looper helpers around each test; the helpers themselves are
     * static.
     */
    @Rule
    public ContentServerRule rule = new ContentServerRule();

    @Test
    public void myStickersRemoveSortAndSaveOnClose() throws Exception {
        // Downloaded in order 1, 2, 3, the groups carry the server's titles 小猫, 彩虹 and 气球, and the
        // remove list shows them in that order.
        download(1, 2, 3);
        ActivityController<StickerGroupSetActivity> c = Robolectric.buildActivity(StickerGroupSetActivity.class).setup();
        StickerGroupSetActivity a = c.get();
        ContentServerRule.idleFor(100);
        DragSortListView remove = a.findViewById(R.id.dslv_remove);
        assertEquals(Arrays.asList("小猫", "彩虹", "气球"), titles(remove));

        TextView mode = a.findViewById(R.id.bt_share);
        // bt_share switches between the remove list and the sort list; in sort mode its label
        // names the remove mode to go back to.
        mode.performClick();
        assertEquals("移除", mode.getText().toString());
        DragSortListView sort = a.findViewById(R.id.dslv_sort);
        assertEquals(View.VISIBLE, sort.getVisibility());
        ContentServerRule.idleFor(100);
        // Centre of the second row's sort handle, read after the list has laid out.
        float[] handle = centre(sort.getChildAt(1).findViewById(R.id.bt_sort_sticker_group));
        // Dragging by one and a half row heights carries 彩虹 past 气球; frames(30) lets the drop
        // animation settle, giving 小猫, 气球, 彩虹.
        drag(a, handle[0], handle[1], 0, sort.getChildAt(1).getHeight() * 3 / 2);
        frames(30);
        assertEquals(Arrays.asList("小猫", "气球", "彩虹"), titles(sort));

        // Back on the remove list, the row titled 彩虹 removes 彩虹 (group 2) and no other.
        mode.performClick();
        ContentServerRule.idleFor(100);
        View row = remove.getChildAt(titles(remove).indexOf("彩虹"));
        tap(a, row.findViewById(R.id.bt_rm_sticker_group));
        // One second lets the removal finish before its results are checked.
        ContentServerRule.idleFor(1000);
        assertEquals(Arrays.asList("小猫", "气球"), titles(remove));
        // Removal deletes group 2's folder under the sticker temp dir and its database stickers,
        // while group 3 keeps its files.
        assertFalse(new File(BaseStorageManager.getInstance().getStickerTempDir(), "2").exists());
        assertTrue(new File(BaseStorageManager.getInstance().getStickerTempDir(), "3").exists());
        assertTrue(DbManager.getInstance().getDownloadStcikersById(2).isEmpty());
        mode.performClick();
        ContentServerRule.idleFor(100);
        // Switching back shows that the sort list dropped the removed group too.
        assertEquals(Arrays.asList("小猫", "气球"), titles(sort));
        // Closing the screen stores the order: ids 1 then 3, which is the sorted order of 小猫 and
        // 气球 with group 2 gone.
        c.pause().stop().destroy();
        List<Integer> ids = new ArrayList<>();
        for (MyStickerGroup g : DbManager.getInstance().getDownLoadStickerGroups()) {
            ids.add(g.getId());
        }
        assertEquals(Arrays.asList(1, 3), ids);
    }

    @Test
    public void composerTurnsPhotoAndPlacesMovesTurnsAndDeletesStickers() throws Exception {
        download(1);
        CompoundImage c = composer(ExifInterface.ORIENTATION_ROTATE_90).get();
        ImageView pic = c.findViewById(R.id.iv_select_pic);
        // With ROTATE_90 the 40x30 photo is shown turned, 30 wide and 40 high.
        assertEquals(30, pic.getDrawable().getIntrinsicWidth());
        assertEquals(40, pic.getDrawable().getIntrinsicHeight());
        // The shop icon opens StickerGroupActivity.
        c.findViewById(R.id.iv_sticker_shop).performClick();
        ContentServerRule.idleFor(100);
        assertNext(c, StickerGroupActivity.class);
        HorizontalListView strip = c.findViewById(R.id.hlv_my_sticker);
        // One downloaded group gives two strip children: the group and, after it, the entry that
        // opens StickerGroupSetActivity.
        assertEquals(2, strip.getChildCount());
        tap(c, strip.getChildAt(1));
        ContentServerRule.idleFor(100);
        assertNext(c, StickerGroupSetActivity.class);

        ViewPager pager = openGroup(c, 0);
        View panel = c.findViewById(R.id.ll_stickers_show);
        // Once opened, the panel sits raised by the height of ll_stiker_chose, within 1 px.
        assertEquals(-c.findViewById(R.id.ll_stiker_chose).getHeight(), panel.getTranslationY(), 1);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) c.findViewById(R.id.ll_point_view)).getChildCount());
        // One group of 8 stickers fills a single page with one dot, and its grid holds all 8.
        assertEquals(8, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
        FrameLayout layer = pick(c, 2);
        // Placing a sticker slides the panel down by its own height.
        assertEquals(panel.getHeight(), panel.getTranslationY(), 1);
        // The sticker (64 px at 0.7) sits at (160, 95) of the layer: drag it by (40, 40), then pull
        // its turn handle from (h, h) to (-2h, 2h) off its centre: twice the size, a quarter turn.
        float h = 22.4f;
        int[] at = new int[2];
        layer.getLocationOnScreen(at);
        // h = 22.4 is half the placed sticker's side: 64 × 0.7 = 44.8. After this drag the
        // sticker's centre is at (200, 135) of the layer.
        drag(c, at[0] + 160, at[1] + 95, 40, 40);
        // The handle starts at (200 + h, 135 + h), and moving it by (-3h, h) ends it at (200 - 2h,
        // 135 + 2h). Its distance from the centre goes from √2·h to √8·h, which doubles the size,
        // and its direction turns by 90°.
        drag(c, at[0] + 200 + h, at[1] + 135 + h, -3 * h, h);
        // The delete handle has turned with it to (2h, -2h) off the centre; tapped just inside.
        float dx = at[0] + 195 + 2 * h, dy = at[1] + 140 - 2 * h;
        // A tap on bare photo well below the sticker, then 400 ms to settle.
        tap(c, at[0] + 160, at[1] + 300);
        ContentServerRule.idleFor(400);
        // dx and dy put the tap 5 px from the handle at (200 + 2h, 135 - 2h), toward the sticker's
        // centre.
        tap(c, dx, dy);
        // After the tap on bare photo, the first tap on the handle's spot leaves the layer at
        // photo plus sticker; only the second tap removes the sticker.
        assertEquals(2, layer.getChildCount());
        tap(c, dx, dy);
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void composerSharesAndSavesTheComposedPhotoAndAsksBeforeLeaving() throws Exception {
        download(1);
        CompoundImage c = composer(ExifInterface.ORIENTATION_NORMAL).get();
        openGroup(c, 0);
        pick(c, 0);
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(wx);
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(wx, send);
        share(c, R.id.tv_share_weixin_friend);
        Intent sent = shadowOf(c).getNextStartedActivity();
        // The shared stream is a file Uri; decoded, it keeps the photo's 40x30 size, because
        // ORIENTATION_NORMAL leaves the photo unturned.
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap shared = BitmapFactory.decodeFile(image.getPath());
        assertEquals(40, shared.getWidth());
        assertEquals(30, shared.getHeight());

        share(c, R.id.tv_share_save);
        // The save runs on its own thread and toasts on the UI thread.
        ContentServerRule.waitUntil(() -> c.getString(R.string.save_to_ablum_success).equals(ShadowToast.getTextOfLatestToast()));
        // The save writes exactly one .jpg into the sticker dir.
        File[] saved = new File(BaseStorageManager.getInstance().getStickerDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The save then broadcasts a media-scanner request for the saved file's Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // The back key asks as the button does; its up does not close the screen behind the dialog.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 300 ms lets any close animation run, so a finish started by the key up would show here.
        ContentServerRule.idleFor(300);
        assertFalse(c.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // bt_back asks with dialog_message; confirming with the positive button closes the
        // composer.
        c.findViewById(R.id.bt_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(c.getString(R.string.dialog_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContentServerRule.idleFor(300);
        assertTrue(c.isFinishing());
    }

    @Test
    public void composerPagesAGroupsRemainderAndLeavesUnaskedWithNothingPlaced() throws Exception {
        MyStickerGroup group = new MyStickerGroup();
        group.setId(99);
        File dir = new File(BaseStorageManager.getInstance().getStickerTempDir(), "99");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            File f = new File(dir, i + ".png");
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", f);
            group.getImage_urls().add("file://" + f.getPath());
        }
        StickerGroupManager.getInstance().addOneDownloadStickerGroup(group);
        CompoundImage c = composer(ExifInterface.ORIENTATION_NORMAL).get();
        ViewPager pager = openGroup(c, 0);
        // 10 stickers at 8 per page give 2 pages and 2 dots; the second page holds the remaining
        // 10 − 8 = 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) c.findViewById(R.id.ll_point_view)).getChildCount());
        pager.setCurrentItem(1);
        ContentServerRule.idleFor(500);
        assertEquals(2, ((GridView) pager.getChildAt(1)).getAdapter().getCount());

        c.findViewById(R.id.bt_back).performClick();
        // With nothing placed, back shows no dialog and the composer finishes within 300 ms.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        ContentServerRule.idleFor(300);
        assertTrue(c.isFinishing());
    }

    @Test
    public void composerStripFollowsMyStickersOnReturn() throws Exception {
        download(1, 2);
        ActivityController<CompoundImage> cc = composer(ExifInterface.ORIENTATION_NORMAL);
        HorizontalListView strip = cc.get().findViewById(R.id.hlv_my_sticker);
        final ImageView thumb = strip.getChildAt(0).findViewById(R.id.iv_sticker);
        // The first group's thumbnail loads asynchronously, and it must be decoded with colour
        // rather than as an ALPHA_8 mask.
        ContentServerRule.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(Bitmap.Config.ALPHA_8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getConfig());
        // With two groups, child 2 is the entry that opens StickerGroupSetActivity.
        tap(cc.get(), strip.getChildAt(2));
        ContentServerRule.idleFor(100);
        // Pausing and stopping the composer mirrors it going behind the set screen, which
        // startNext builds from the intent the composer started.
        cc.pause().stop();
        StickerGroupSetActivity set = ContentServerRule.startNext(cc.get(), StickerGroupSetActivity.class);
        ContentServerRule.idleFor(100);
        // Removes the first group on the set screen.
        tap(set, ((ListView) set.findViewById(R.id.dslv_remove)).getChildAt(0).findViewById(R.id.bt_rm_sticker_group));
        ContentServerRule.idleFor(1000);
        // Restarting the composer reloads the strip: one group left plus the entry makes 2
        // children.
        cc.restart().resume();
        ContentServerRule.idleFor(100);
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void composerClosesOnAPhotoItCannotLoad() throws Exception {
        // A path with no file behind it makes the composer toast the load error and finish on its
        // own.
        CompoundImage c = Robolectric.buildActivity(CompoundImage.class,
                new Intent().putExtra("pic_path", "/nowhere/photo.jpg")).setup().get();
        ContentServerRule.waitUntil(c::isFinishing);
        assertEquals("图片加载失败，请重新选择", ShadowToast.getTextOfLatestToast());
    }

    private static void share(CompoundImage c, int item) {
        // bt_share opens a popup, and the item is clicked inside the latest popup window's
        // content.
        c.findViewById(R.id.bt_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Opens the composer on a 40x30 JPEG with the given EXIF orientation and waits for it to show. */
    private static ActivityController<CompoundImage> composer(int orientation) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // ImageIO writes the JPEG, then ExifInterface adds the orientation tag and rewrites the
        // file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        final ActivityController<CompoundImage> c = Robolectric.buildActivity(CompoundImage.class,
                new Intent().putExtra("pic_path", photo.getPath())).setup();
        // The composer counts as ready once its photo view has a drawable; waitUntil runs the
        // looper until then.
        ContentServerRule.waitUntil(() -> ((ImageView) c.get().findViewById(R.id.iv_select_pic)).getDrawable() != null);
        return c;
    }

    /** Taps the strip's group and lets its sticker panel open. */
    private static ViewPager openGroup(CompoundImage c, int group) {
        tap(c, ((ViewGroup) c.findViewById(R.id.hlv_my_sticker)).getChildAt(group));
        // One second lets the panel's slide-in finish before the pager is read.
        ContentServerRule.idleFor(1000);
        return c.findViewById(R.id.vp_sticker);
    }

    /** Taps the sticker at index of the panel's first page; returns the photo's layer once it is placed. */
    private static FrameLayout pick(CompoundImage c, int index) throws Exception {
        GridView page = (GridView) ((ViewGroup) c.findViewById(R.id.vp_sticker)).getChildAt(0);
        // The grid's child, its position and its id are all index.
        page.performItemClick(page.getChildAt(index), index, index);
        final FrameLayout layer = c.findViewById(R.id.fl_img_bg);
        final int before = layer.getChildCount();
        // The count taken before lets the wait end when the sticker view is added; the extra
        // second lets the panel slide away.
        ContentServerRule.waitUntil(() -> layer.getChildCount() > before);
        ContentServerRule.idleFor(1000);
        return layer;
    }

    private static void assertNext(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Downloads the groups one after the other as the shop does, from the server's detail. */
    private static void download(int... ids) throws Exception {
        for (final int id : ids) {
            StickerGroupModel model = new StickerGroupModel();
            model.setId(id);
            final List<StickerDetailModel> detail = new ArrayList<>();
            // The callback keeps the detail, and the wait below ends once the callback has been
            // called.
            StickerGroupManager.getInstance().getStickerDetail(RuntimeEnvironment.getApplication(),
                    new BaseManager.DataCallback<StickerDetailModel>() {
                        @Override
                        public void processData(StickerDetailModel d, boolean ok) {
                            detail.add(d);
                        }
                    }, model, false);
            ContentServerRule.waitUntil(() -> !detail.isEmpty());
            // The group is built from the detail's title, thumbnail and sticker URLs, in the form
            // of a downloaded group.
            MyStickerGroup group = new MyStickerGroup();
            group.setId(id);
            group.setTitle(detail.get(0).getTitle());
            group.setThumb_img_url(detail.get(0).getThumbnaiurl());
            group.getImage_urls().addAll(detail.get(0).getSticker_url_list());
            // The wait watches this list object, so it only ends if the manager adds the finished
            // group to the same list it returned.
            final List<MyStickerGroup> mine = StickerGroupManager.getInstance().getDownLoadStickerGroupList();
            final int before = mine.size();
            // Each group must be in the list before the next one starts, so the downloads never
            // overlap.
            StickerGroupManager.getInstance().downLoadImages(group, null);
            ContentServerRule.waitUntil(() -> mine.size() > before);
        }
    }

    /**
     * Reads only the rows the list has laid out, from top to bottom.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_list_group_emoji_title)).getText().toString());
        }
        return out;
    }

    private static void touch(Activity a, int action, float x, float y, long down) {
        // The whole gesture shares one down time while each event carries the current uptime;
        // dispatching from the decor view sends the event through the window's full view tree.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Centre of the view on screen: its location plus half its size.
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void tap(Activity a, View v) {
        float[] p = centre(v);
        tap(a, p[0], p[1]);
    }

    private static void tap(Activity a, float x, float y) {
        // Down and up carry the same down time with no move between them, so they read as a tap.
        long down = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, x, y, down);
        touch(a, MotionEvent.ACTION_UP, x, y, down);
    }

    private static void drag(Activity a, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, x, y, down);
        // Ten evenly spaced moves, e.g. dx 40 gives steps of 4 px, with two frames before each so
        // the drag handlers see time pass.
        for (int i = 1; i <= 10; i++) {
            frames(2);
            touch(a, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, down);
        }
        frames(2);
        touch(a, MotionEvent.ACTION_UP, x + dx, y + dy, down);
    }

    /** Runs the main looper frame by frame: the drag list animates with runnables that post themselves at once. */
    private static void frames(int n) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            // Each frame moves the fake clock 16 ms, then runs at most 20 tasks. Runnables that
            // post themselves again never let the looper go idle, so the cap keeps the loop
            // finite.
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
            for (int j = 0; j < 20 && !l.isIdle(); j++) {
                l.runOneTask();
            }
        }
    }
}
