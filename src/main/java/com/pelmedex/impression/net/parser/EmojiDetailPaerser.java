/*
 * Builds an EmojiDetailModel from a reply that holds an emojilist array and an author object.
 * parseJSON fetches both; parseEmojiListJson then turns the array into EmojiModel entries, and
 * parsejsonAuthorObject copies the author's name, group and sex.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.EmojiDetailModel;
import com.pelmedex.impression.model.EmojiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiDetailPaerser extends BaseParser<EmojiDetailModel> {

    @Override
    public EmojiDetailModel parseJSON(String content) throws JSONException {

        JSONObject jsonObj = new JSONObject(content);
        // Both keys are fetched before any model exists, so if either is missing parseJSON throws
        // JSONException instead of returning a partial model.
        JSONArray emojilist_jsonArray = jsonObj.getJSONArray("emojilist");
        JSONObject author_jsonObject = jsonObj.getJSONObject("author");
        EmojiDetailModel emojiDetailModel = new EmojiDetailModel();
        parseEmojiListJson(emojiDetailModel, emojilist_jsonArray);
        parsejsonAuthorObject(emojiDetailModel, author_jsonObject);
        return emojiDetailModel;
    }

    public void parseEmojiListJson(EmojiDetailModel emojiDetailModel, JSONArray jsonArray) {

        List<EmojiModel> emojiModelList = new ArrayList<EmojiModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element lacking any of its five keys is skipped without failing the rest, because
            // the add runs last inside the try.
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                EmojiModel emojiModel = new EmojiModel();
                emojiModel.setId(obj.getInt("emojiid"));
                emojiModel.setThumb_img_height(obj.getInt("emojiheight"));
                emojiModel.setThumb_img_width(obj.getInt("emojiwidth"));
                emojiModel.setNumberofuse(obj.getInt("numberofuse"));
                emojiModel.setEmoji_url(obj.getString("emojiurl"));
                emojiModelList.add(emojiModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The list is passed to the model even when every element was skipped.
        emojiDetailModel.setEmojiModelList(emojiModelList);
    }

    public void parsejsonAuthorObject(EmojiDetailModel emojiDetailModel, JSONObject obj) {

        // Fields are set one at a time, so a missing group key leaves the name set but group and
        // sex unset, and the error is only printed.
        try {
            emojiDetailModel.setName(obj.getString("name"));
            emojiDetailModel.setGroup(obj.getString("group"));
            emojiDetailModel.setSex(obj.getString("sex"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
