/*
 * Turns a server reply into sticker package models. parseJSON reads the text as an object and
 * hands its "chartletpackagelist" array to parseJson, which builds one StickerGroupModel per
 * element in array order. A caller that already holds the array can call parseJson directly, which
 * throws no JSONException.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.StickerGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerGroupPaerser extends BaseParser<List<StickerGroupModel>> {

    /**
     * Throws when content is not a JSON object or has no "chartletpackagelist" array.
     */
    @Override
    public List<StickerGroupModel> parseJSON(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        JSONArray jsonArray = jsonObj.getJSONArray("chartletpackagelist");

        return parseJson(jsonArray);
    }

    public List<StickerGroupModel> parseJson(JSONArray jsonArray) {

        // A package with any missing or mistyped key is logged and dropped, so the result can be
        // shorter than the array, or empty.
        List<StickerGroupModel> stickerGroupModelList = new ArrayList<StickerGroupModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                StickerGroupModel stickerModel = new StickerGroupModel();

                // getInt also accepts a numeric string, so an id sent as "12" still parses.
                stickerModel.setId(obj.getInt("chartletpackageid"));
                stickerModel.setAuthorid(obj.getInt("authorid"));

                stickerModel.setThumb_url(obj.getString("thumbnaiurl"));
                stickerModel.setTitle(obj.getString("title"));
                stickerModel.setContent(obj.getString("description"));

                stickerModel.setThumb_img_height(obj.getInt("imgheight"));
                stickerModel.setThumb_img_width(obj.getInt("imgwidth"));

                int is_new = obj.getInt("isnew");
                // Any non-zero flag counts as new: 1 and 2 both give true, and only 0 gives false.
                stickerModel.setIs_new(is_new == 0 ? false : true);

                // 下载次数
                stickerModel.setNumber_use(obj.getInt("numberofuse"));

                // The date is kept as the string the server sent; nothing here parses or checks
                // it.
                stickerModel.setCreated_time(obj.getString("createdate"));
                stickerGroupModelList.add(stickerModel);
            } catch (JSONException e) {
                // Only the current element is lost and the loop goes on with the next index. An
                // element that is not an object fails the same way, at getJSONObject.
                e.printStackTrace();
            }
        }
        return stickerGroupModelList;
    }
}
