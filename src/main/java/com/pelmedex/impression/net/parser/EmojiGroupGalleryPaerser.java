/*
 * Parses the rollimglist array of a reply into GalleryImageModel objects. It copies the id, URL,
 * title, description, image size, type and target from each element.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.GalleryImageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiGroupGalleryPaerser extends BaseParser<List<GalleryImageModel>> {

    @Override
    public List<GalleryImageModel> parseJSON(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        // Only a missing rollimglist array makes parseJSON itself throw.
        JSONArray jsonArray = jsonObj.getJSONArray("rollimglist");

        return parseJson(jsonArray);
    }

    public List<GalleryImageModel> parseJson(JSONArray jsonArray) {

        List<GalleryImageModel> galleryImageModelList = new ArrayList<GalleryImageModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element has its own try. An element missing any of the eight keys is dropped
            // with its stack trace printed and the loop continues, so the returned list can be
            // shorter than the array.
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                GalleryImageModel gimgModel = new GalleryImageModel();

                gimgModel.setRollimgid(obj.getInt("rollimgid"));
                gimgModel.setRollimgurl(obj.getString("rollimgurl"));
                gimgModel.setTitle(obj.getString("title"));
                gimgModel.setDescription(obj.getString("description"));

                gimgModel.setImgwidth(obj.getInt("imgwidth"));
                gimgModel.setImgheight(obj.getInt("imgheight"));

                gimgModel.setType(obj.getInt("type"));
                gimgModel.setTarget(obj.getString("target"));

                galleryImageModelList.add(gimgModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return galleryImageModelList;
    }
}
