/*
 * Calls ImpressionManager and StickerGroupManager directly against the rule's content server and
 * checks what each request hands its callback: roll images, paged lists, package details, use
 * counts and failures. Every request answers through a Reply, which records its single answer and
 * the thread it arrived on. Reply's await and awaitFailure poll until that answer is in, then
 * require the main thread along with success or failure. Expected URLs are built from the server's
 * base URL, so they match whatever port the rule's server uses.
 */
package com.pelmedex.impression.manager;

import android.content.Context;
import android.os.Looper;

import com.pelmedex.impression.ContentServerRule;
import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.model.EmojiDetailModel;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.net.ServerConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Within a test all requests are issued before any is awaited; each Reply keeps its own answer, so
 * the order of the awaits does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The managers come from getInstance and are the same objects in every test.
     */
    private final ImpressionManager impression = ImpressionManager.getInstance();

    private final StickerGroupManager sticker = StickerGroupManager.getInstance();

    @Test
    public void rollImagesAndListsComeFromTheServerNewestFirst() throws Exception {
        Reply<List<GalleryImageModel>> emojiRoll = new Reply<>();
        Reply<List<GalleryImageModel>> stickerRoll = new Reply<>();
        Reply<List<EmojiGroupModel>> emojis = new Reply<>();
        Reply<List<StickerGroupModel>> stickers = new Reply<>();
        Reply<List<CardModel>> cards = new Reply<>();
        Reply<List<WallpaperModel>> wallpapers = new Reply<>();
        impression.getEmojiGroupGallery(context, emojiRoll);
        sticker.getStickerGroupGallery(context, stickerRoll);
        // true with a null date asks for the newest page, as the paging test shows.
        impression.getEmojiGroupList(context, emojis, true, null);
        sticker.getStickerGroupList(context, stickers, true, null);
        impression.getCardList(context, cards, true, null);
        impression.getWallPaperList(context, wallpapers, true, null);

        List<GalleryImageModel> roll = emojiRoll.await();
        assertEquals(2, roll.size());
        // A type 1 roll image targets a package id, given as the string "7"; a type 0 one targets
        // a URL.
        assertEquals(1, roll.get(0).getType());
        assertEquals("7", roll.get(0).getTarget());
        assertEquals(0, roll.get(1).getType());
        assertEquals(url("news.html"), roll.get(1).getTarget());
        assertEquals("帽子", stickerRoll.await().get(0).getTitle());

        // A page holds six packages.
        assertEquals(6, emojis.await().size());
        EmojiGroupModel emoji = emojis.result.get(0);
        assertEquals(7, emoji.getId());
        assertEquals(2, emoji.getAuthorid());
        assertEquals("2015-06-21 10:00:00", emoji.getCreated_time());
        assertEquals(url("thumb_3.png"), emoji.getThumb_url());
        assertTrue(emoji.isIs_new());
        // The newest package is marked new and the sixth on the page is not.
        assertFalse(emojis.result.get(5).isIs_new());

        StickerGroupModel group = stickers.await().get(0);
        assertEquals(7, group.getId());
        assertEquals(35, group.getNumber_use());
        assertEquals(6, stickers.result.size());

        CardModel card = cards.await().get(0);
        assertEquals(7, card.getId());
        assertEquals("晚安", card.getDefault_text());
        assertEquals(url("card_b_2.png"), card.getOriginal_img_url());
        // Margins are floats, compared exactly with a delta of 0.
        assertEquals(40f, card.getMargin2left(), 0f);
        assertEquals(235f, card.getMargin2top(), 0f);

        WallpaperModel wallpaper = wallpapers.await().get(0);
        assertEquals(7, wallpaper.getId());
        assertEquals(url("wp_s_2.png"), wallpaper.getThumb_img_url());
        assertEquals(180, wallpaper.getOriginal_img_width());
        assertEquals("2015-03-21 12:00:00", wallpaper.getCreat_time());
    }

    @Test
    public void detailsFromTheListHoldThePackagesItemsAndAuthor() throws Exception {
        Reply<EmojiDetailModel> emojiDetail = new Reply<>();
        Reply<StickerDetailModel> stickerDetail = new Reply<>();
        // Package 7 with author 2, the same author the list gives for it.
        impression.getEmojiDetailList(context, emojiDetail, emojiGroup(7), true);
        StickerGroupModel group = new StickerGroupModel();
        group.setId(1);
        group.setAuthorid(3);
        sticker.getStickerDetail(context, stickerDetail, group, true);

        EmojiDetailModel emojis = emojiDetail.await();
        assertEquals("青青", emojis.getName());
        assertEquals(4, emojis.getEmojiModelList().size());
        assertEquals(701, emojis.getEmojiModelList().get(0).getId());
        assertEquals(71, emojis.getEmojiModelList().get(0).getNumberofuse());
        assertEquals(url("emoji_5.gif"), emojis.getEmojiModelList().get(3).getEmoji_url());

        StickerDetailModel stickers = stickerDetail.await();
        assertEquals("大熊", stickers.getAuthor_name());
        assertEquals(8, stickers.getSticker_url_list().size());
        assertEquals(url("sticker_1.png"), stickers.getSticker_url_list().get(0));
        assertEquals(2, stickers.getBannerModelList().size());
        assertEquals(url("ill_2.png"), stickers.getBannerModelList().get(1).getIllustrationurl());
        // The list path leaves the package's own fields to the list row.
        assertNull(stickers.getTitle());
    }

    @Test
    public void pagingGivesTheNewestThenOlderPagesThenAnEmptyPage() throws Exception {
        // A first page of six cards, ids 7 down to 2.
        List<CardModel> page = cards(true, null);
        assertEquals(6, page.size());
        assertEquals(7, page.get(0).getId());
        assertEquals(2, page.get(5).getId());
        // An older page is asked for with refresh false and the creation time of the last card
        // seen; after id 2 only id 1 remains.
        page = cards(false, page.get(5).getCreat_time());
        assertEquals(1, page.size());
        assertEquals(1, page.get(0).getId());
        // Asking past the oldest card gives an empty page, not a failure.
        assertTrue(cards(false, page.get(0).getCreat_time()).isEmpty());
    }

    @Test
    public void useRaisesTheCountThatTheNextListAndDetailShow() throws Exception {
        Reply<Integer> emojiUsed = new Reply<>();
        impression.addOneEmojiUsed(context, 702, emojiUsed);
        // The callback answers with the new count of emoji 702, which is 73.
        assertEquals(73, (int) emojiUsed.await());
        Reply<EmojiDetailModel> emojiDetail = new Reply<>();
        impression.getEmojiDetailList(context, emojiDetail, emojiGroup(7), false);
        // Index 1 of package 7 is emoji 702, so a detail fetched afterwards shows the raised
        // count.
        assertEquals(73, emojiDetail.await().getEmojiModelList().get(1).getNumberofuse());

        Reply<Integer> downloaded = new Reply<>();
        sticker.addOneEmojiUsed(context, 7, downloaded);
        // Package 7's download count goes from 35, as the list shows it above, to 36.
        assertEquals(36, (int) downloaded.await());
        Reply<List<StickerGroupModel>> list = new Reply<>();
        sticker.getStickerGroupList(context, list, true, null);
        // The list read afterwards shows the new count too.
        assertEquals(36, list.await().get(0).getNumber_use());
        // From a roll image only the id is known: the detail brings the package's own fields.
        StickerGroupModel group = new StickerGroupModel();
        group.setId(7);
        Reply<StickerDetailModel> detail = new Reply<>();
        sticker.getStickerDetail(context, detail, group, false);
        assertEquals(36, detail.await().getDownload_num());
        assertEquals("帽子", detail.result.getTitle());
        assertEquals(url("thumb_4.png"), detail.result.getThumbnaiurl());
    }

    @Test
    public void unknownPackageOrServerDownGivesFailure() throws Exception {
        Reply<EmojiDetailModel> unknown = new Reply<>();
        impression.getEmojiDetailList(context, unknown, emojiGroup(99), true);
        unknown.awaitFailure();

        // Binding port 0 gets a free loopback port; closing it at once leaves a port that very
        // likely has nothing listening, so the request fails to connect.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        ServerConfig.host = "http://127.0.0.1:" + socket.getLocalPort();
        Reply<List<CardModel>> down = new Reply<>();
        impression.getCardList(context, down, true, null);
        down.awaitFailure();
    }

    /**
     * Fetches one page of cards: refresh true with a null date for the newest, refresh false with
     * a creation time for older ones.
     */
    private List<CardModel> cards(boolean refresh, String date) throws Exception {
        Reply<List<CardModel>> reply = new Reply<>();
        impression.getCardList(context, reply, refresh, date);
        return reply.await();
    }

    /**
     * Author 2 is the author the list gives for package 7.
     */
    private EmojiGroupModel emojiGroup(int id) {
        EmojiGroupModel group = new EmojiGroupModel();
        group.setId(id);
        group.setAuthorid(2);
        return group;
    }

    /**
     * Server file URLs have the form baseUrl/files/name.
     */
    private String url(String file) {
        return rule.server.baseUrl() + "/files/" + file;
    }

    /**
     * Records the one answer a request gets, and whether it came on the main thread.
     */
    private static class Reply<T> implements BaseManager.DataCallback<T> {

        T result;

        /**
         * A Boolean rather than a boolean, so null means no answer has come yet; the awaits poll
         * on that.
         */
        Boolean success;

        boolean onMain;

        @Override
        public void processData(T result, boolean success) {
            this.result = result;
            this.success = success;
            // True only when the callback runs on the main looper's thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls until an answer arrives, then requires that it came on the main thread and was a
         * success, and returns its result.
         */
        T await() throws Exception {
            ContentServerRule.waitUntil(() -> success != null);
            assertTrue(onMain);
            assertTrue(success);
            return result;
        }

        /**
         * Polls until an answer arrives, then requires that it came on the main thread, was a
         * failure and carried a null result.
         */
        void awaitFailure() throws Exception {
            ContentServerRule.waitUntil(() -> success != null);
            assertTrue(onMain);
            assertFalse(success);
            assertNull(result);
        }
    }
}
