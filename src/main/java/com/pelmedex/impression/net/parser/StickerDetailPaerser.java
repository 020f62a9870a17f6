/*
 * Builds a StickerDetailModel from a sticker package reply in stages. The chartletlist array
 * becomes the sticker URL list, the author object fills the author fields, and the
 * illustrationList array becomes BannerModel entries. Unless is_from_list is set, the packageMes
 * object also supplies the title, description, use count and thumbnail URL. The flag lives on the
 * parser instance, so it must be set before parseJSON and stays in effect for later calls on the
 * same instance.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.BannerModel;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetailPaerser extends BaseParser<StickerDetailModel> {

    /**
     * Defaults to false, which means packageMes is required and read.
     */
    private boolean is_from_list;

    public void setIs_from_list(boolean is_from_list) {
        this.is_from_list = is_from_list;
    }

    @Override
    public StickerDetailModel parseJSON(String content) throws JSONException {

        JSONObject jsonObj = new JSONObject(content);
        // All three sections are fetched before the model is built, so a missing chartletlist,
        // author or illustrationList key throws JSONException out of parseJSON.
        JSONArray chartletlist_jsonArray = jsonObj.getJSONArray("chartletlist");

        JSONObject author_jsonObject = jsonObj.getJSONObject("author");

        JSONArray illustrationList_jsonArray = jsonObj.getJSONArray("illustrationList");
        StickerDetailModel stickerDetailModel = new StickerDetailModel();

        parsejsonChartletlistArray(stickerDetailModel, chartletlist_jsonArray);

        parsejsonAuthorObject(stickerDetailModel, author_jsonObject);

        parseIllustrationListArray(stickerDetailModel, illustrationList_jsonArray);
        // When is_from_list is true, packageMes is never looked up, so the title, content and
        // thumbnail URL stay null and download_num stays 0.
        if (!is_from_list) {
            JSONObject packageMes_jsonObject = jsonObj.getJSONObject("packageMes");
            parsejsonPackageMesObject(stickerDetailModel, packageMes_jsonObject);
            Logger.i("  parsejsonPackageMesObject", stickerDetailModel.getThumbnaiurl());
        }

        return stickerDetailModel;
    }

    public void parsejsonChartletlistArray(StickerDetailModel stickerDetailModel, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                // An element without chartleturl is skipped; the URLs keep their array order.
                stickerDetailModel.getSticker_url_list().add(obj.getString("chartleturl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void parsejsonPackageMesObject(StickerDetailModel stickerDetailModel, JSONObject obj) {
        // Keys are read in order, so a missing description leaves the title set and the other
        // three fields at their defaults; numberofuse becomes the download count.
        try {
            stickerDetailModel.setTitle(obj.getString("title"));
            stickerDetailModel.setContent(obj.getString("description"));
            stickerDetailModel.setDownload_num(obj.getInt("numberofuse"));
            stickerDetailModel.setThumbnaiurl(obj.getString("thumbnaiurl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parsejsonAuthorObject(StickerDetailModel stickerDetailModel, JSONObject obj) {

        try {
            stickerDetailModel.setAuthor_name(obj.getString("name"));
            stickerDetailModel.setAuthor_group(obj.getString("group"));
            stickerDetailModel.setSex(obj.getString("sex"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseIllustrationListArray(StickerDetailModel stickerDetailModel, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // The banner is added only after all four keys have been read, so one bad
                // illustration is left out while the rest still appear.
                BannerModel bannerModel = new BannerModel();
                JSONObject obj = jsonArray.getJSONObject(i);
                bannerModel.setIllustrationid(obj.getInt("illustrationid"));
                bannerModel.setIllustrationurl(obj.getString("illustrationurl"));
                bannerModel.setIllustrationwidth(obj.getInt("illustrationwidth"));
                bannerModel.setIllustrationheight(obj.getInt("illustrationheight"));
                stickerDetailModel.getBannerModelList().add(bannerModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
