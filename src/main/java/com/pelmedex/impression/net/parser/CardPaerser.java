/*
 * Turns a card list reply into CardModel objects. parseJSON pulls out the lengtoocardlist array,
 * and parseJson maps each element's keys onto a new CardModel. Big_imgurl, Width and Height go
 * into the original image fields, and Small_imgurl goes into the thumbnail URL.
 */
package com.pelmedex.impression.net.parser;

import com.pelmedex.impression.model.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPaerser extends BaseParser<List<CardModel>> {

    @Override
    public List<CardModel> parseJSON(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        // A missing array throws JSONException out of parseJSON, whereas a bad element below is
        // only skipped.
        JSONArray jsonArray = jsonObj.getJSONArray("lengtoocardlist");

        return parseJson(jsonArray);
    }

    public List<CardModel> parseJson(JSONArray jsonArray) {

        List<CardModel> cardModelList = new ArrayList<CardModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is parsed inside its own try, and the model is added only after every
            // key has been read. An element missing any key is therefore dropped while the rest
            // still parse: with three cards where the second lacks Width, the result has two.
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                CardModel cardModel = new CardModel();
                cardModel.setId(obj.getInt("Cardid"));
                cardModel.setDefault_text(obj.getString("Default_text"));
                cardModel.setThumb_img_url(obj.getString("Small_imgurl"));
                cardModel.setOriginal_img_url(obj.getString("Big_imgurl"));
                cardModel.setOriginal_img_heigh(obj.getInt("Height"));
                cardModel.setOriginal_img_width(obj.getInt("Width"));

                cardModel.setEditview_text_heigh(obj.getInt("Origin_height"));
                cardModel.setEditview_text_width(obj.getInt("Origin_width"));
                cardModel.setMargin2left(obj.getInt("Origin_x"));
                cardModel.setMargin2top(obj.getInt("Origin_y"));

                cardModel.setCreat_time(obj.getString("Createdate"));
                cardModelList.add(cardModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cardModelList;
    }
}
