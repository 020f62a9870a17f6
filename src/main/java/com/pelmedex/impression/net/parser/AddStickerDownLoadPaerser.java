/*
 * Reads the msg key of a JSON reply as an int and returns it boxed; JSONException propagates if
 * the key is absent.
 */
package com.pelmedex.impression.net.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStickerDownLoadPaerser extends BaseParser<Integer> {

    @Override
    public Integer parseJSON(String content) throws JSONException {

        JSONObject jsonObj = new JSONObject(content);
        int status = jsonObj.getInt("msg");
        return status;
    }
}
