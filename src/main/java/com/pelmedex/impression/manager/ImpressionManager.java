/*
 * Builds one request per server call: a parameter map, the endpoint url made by ServerConfig, and
 * the parser that reads the reply, all packed into a RequestVo. The RequestVo goes to
 * BaseManager.getDataFromServer together with the caller's callback, whose generic type names the
 * parsed result. The three paged lists share pageParam, so they all page the same way. No call
 * keeps state, so one shared instance serves every screen.
 */
package com.pelmedex.impression.manager;

import android.content.Context;

import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.model.EmojiDetailModel;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.net.RequestVo;
import com.pelmedex.impression.net.ServerConfig;
import com.pelmedex.impression.net.parser.AddEmojiUsedPaerser;
import com.pelmedex.impression.net.parser.CardPaerser;
import com.pelmedex.impression.net.parser.EmojiDetailPaerser;
import com.pelmedex.impression.net.parser.EmojiGroupGalleryPaerser;
import com.pelmedex.impression.net.parser.EmojiGroupPaerser;
import com.pelmedex.impression.net.parser.WallPaperPaerser;

import java.util.HashMap;
import java.util.List;

/**
 * Requests for the emoji, card and wallpaper screens.
 */
public class ImpressionManager extends BaseManager {

    /**
     * Created on the first call to getInstance and then shared by every caller.
     */
    private static ImpressionManager ourInstance;

    /**
     * The first check runs without the lock so later calls stay cheap. The second check runs
     * inside the lock, so two threads that both saw null create only one instance.
     */
    public static ImpressionManager getInstance() {
        if (ourInstance == null) {
            synchronized (ImpressionManager.class) {
                if (ourInstance == null) {
                    ourInstance = new ImpressionManager();
                }
            }
        }
        return ourInstance;
    }

    public void getEmojiGroupGallery(Context context, DataCallback<List<GalleryImageModel>> cb) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The gallery request sends only limit=5, with no date or refresh, so it always asks for
        // the same first set.
        param.put("limit", String.valueOf(5));
        EmojiGroupGalleryPaerser mJsonParser = new EmojiGroupGalleryPaerser();
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getEmojirollimg.do");
        mRequestVo.jsonParser = mJsonParser;
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * is_refresh is unboxed, so null throws. Only non-refresh requests send time as date.
     */
    public void getEmojiGroupList(Context context, DataCallback<List<EmojiGroupModel>> cb, Boolean is_refresh, String time) {
        HashMap<String, String> param = pageParam(is_refresh, time);
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getEmojipackage.do");
        mRequestVo.jsonParser = new EmojiGroupPaerser();
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * List requests send the package's real authorid; the other path sends "0" with type
     * emojirollimg.
     */
    public void getEmojiDetailList(Context context, DataCallback<EmojiDetailModel> cb, EmojiGroupModel emojiGroupModel, boolean is_from_list) {
        HashMap<String, String> param = new HashMap<String, String>();
        // packageid comes from the model's id. The authorid and requestType below depend on
        // whether the package was opened from a list.
        param.put("packageid", String.valueOf(emojiGroupModel.getId()));
        if (is_from_list) {
            param.put("authorid", String.valueOf(emojiGroupModel.getAuthorid()));
            param.put("requestType", "list");
        } else {
            param.put("authorid", "0");
            param.put("requestType", "emojirollimg");
        }
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getEmojiByPid.do");
        mRequestVo.jsonParser = new EmojiDetailPaerser();
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * Sends the one emoji id whose use is being counted. The reply is parsed by
     * AddEmojiUsedPaerser into the Integer the callback receives.
     */
    public void addOneEmojiUsed(Context context, int id, DataCallback<Integer> cb) {
        HashMap<String, String> param = new HashMap<>();
        param.put("emojiid", String.valueOf(id));
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("addEmojiNOU.do");
        mRequestVo.jsonParser = new AddEmojiUsedPaerser();
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * Pages exactly like getEmojiGroupList, through pageParam, so is_refresh must not be null here
     * either.
     */
    public void getCardList(Context context, DataCallback<List<CardModel>> cb, Boolean is_refresh, String time) {
        HashMap<String, String> param = pageParam(is_refresh, time);
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getCard.do");
        mRequestVo.jsonParser = new CardPaerser();
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * The third paged list. It differs from getCardList only in the endpoint and in the parser
     * that turns the reply into WallpaperModel items.
     */
    public void getWallPaperList(Context context, DataCallback<List<WallpaperModel>> cb, Boolean is_refresh, String time) {
        HashMap<String, String> param = pageParam(is_refresh, time);
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getWallpaper.do");
        mRequestVo.jsonParser = new WallPaperPaerser();
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * A refresh asks for the newest page; otherwise the page older than time.
     */
    private HashMap<String, String> pageParam(Boolean is_refresh, String time) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Example: (false, t) sends date=t, limit=6, refresh=false, while (true, t) drops t and
        // sends limit=6, refresh=true.
        if (!is_refresh) {
            param.put("date", time);
        }
        // Every paged list asks for six items per page.
        param.put("limit", String.valueOf(6));
        // String.valueOf turns the flag into the text true or false.
        param.put("refresh", String.valueOf(is_refresh));
        return param;
    }
}
