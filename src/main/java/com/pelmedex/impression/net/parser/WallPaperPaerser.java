/*
 * Turns a server reply into wallpaper models. parseJSON reads the text as an object and passes its
 * "wallpaperlist" array to parseJson, which maps each element to a WallpaperModel in array order.
 * Keys are matched case-sensitively, so the capitalised names must appear in the reply exactly as
 * written.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.WallpaperModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaperPaerser extends BaseParser<List<WallpaperModel>> {

    /**
     * Content that is not a JSON object or lacks the "wallpaperlist" array throws; a single bad
     * wallpaper is only skipped in parseJson.
     */
    @Override
    public List<WallpaperModel> parseJSON(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        JSONArray jsonArray = jsonObj.getJSONArray("wallpaperlist");

        return parseJson(jsonArray);
    }

    public List<WallpaperModel> parseJson(JSONArray jsonArray) {

        // A wallpaper with any missing or mistyped key is logged and dropped.
        List<WallpaperModel> wallpaperModelList = new ArrayList<WallpaperModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                WallpaperModel wallpaperModel = new WallpaperModel();
                // Every key below is required. The first missing one throws before the model is
                // added, so no half-filled wallpaper reaches the list.
                wallpaperModel.setId(obj.getInt("Wallpaperid"));
                wallpaperModel.setThumb_img_url(obj.getString("Small_imgurl"));
                wallpaperModel.setOriginal_img_url(obj.getString("Big_imgurl"));
                wallpaperModel.setOriginal_img_heigh(obj.getInt("Height"));
                wallpaperModel.setOriginal_img_width(obj.getInt("Width"));
                wallpaperModel.setCreat_time(obj.getString("Createdate"));
                wallpaperModelList.add(wallpaperModel);
            } catch (JSONException e) {
                // An element that is not an object also lands here, from getJSONObject, and the
                // loop moves on to the next index.
                e.printStackTrace();
            }
        }
        return wallpaperModelList;
    }
}
