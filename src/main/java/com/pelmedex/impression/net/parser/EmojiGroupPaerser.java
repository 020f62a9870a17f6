/*
 * Parses the emojipackagelist array into EmojiGroupModel entries, one per readable element. It
 * maps emojipackageid to the id, thumbnaiurl to the thumbnail URL, description to content, and
 * imgwidth and imgheight to the thumbnail size.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.EmojiGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiGroupPaerser extends BaseParser<List<EmojiGroupModel>> {

    @Override
    public List<EmojiGroupModel> parseJSON(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        JSONArray jsonArray = jsonObj.getJSONArray("emojipackagelist");

        return parseJson(jsonArray);
    }

    public List<EmojiGroupModel> parseJson(JSONArray jsonArray) {

        List<EmojiGroupModel> emojiGroupModelList = new ArrayList<EmojiGroupModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // A JSONException for one package drops only that package; the others are still
            // returned.
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                EmojiGroupModel emojiModel = new EmojiGroupModel();

                emojiModel.setId(obj.getInt("emojipackageid"));
                emojiModel.setAuthorid(obj.getInt("authorid"));

                emojiModel.setThumb_url(obj.getString("thumbnaiurl"));
                emojiModel.setTitle(obj.getString("title"));
                emojiModel.setContent(obj.getString("description"));

                emojiModel.setThumb_img_height(obj.getInt("imgheight"));
                emojiModel.setThumb_img_width(obj.getInt("imgwidth"));

                // isnew is an integer flag: 0 gives false, and any other value, such as 1 or -1,
                // gives true.
                int is_new = obj.getInt("isnew");
                emojiModel.setIs_new(is_new == 0 ? false : true);

                // createdate is stored as the raw string.
                emojiModel.setCreated_time(obj.getString("createdate"));
                emojiGroupModelList.add(emojiModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return emojiGroupModelList;
    }
}
