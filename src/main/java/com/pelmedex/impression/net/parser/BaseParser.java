/*
 * Abstract base for JSON parsers; each subclass implements parseJSON to build its T.
 */
package com.pelmedex.impression.net.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    protected String TAG = getClass().getSimpleName();

    public abstract T parseJSON(String content) throws JSONException;

    /**
     * Returns null for null or blank content, or when the response value equals error; otherwise
     * it returns that value. JSON without a response key throws JSONException.
     */
    public String checkResponse(String content) throws JSONException {

        String flag = null;
        if (content == null || "".equals(content.trim())) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(content);
        flag = jsonObj.getString("response");

        if (flag == null || flag.equals("error")) {

            return null;
        }

        return flag;
    }
}
