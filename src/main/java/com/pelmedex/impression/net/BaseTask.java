/*
 * Runs on a pool thread. run posts the form and then always sends exactly one message to the
 * handler, so the callback fires once per request whatever happens.
 */
package com.pelmedex.impression.net;

import android.content.Context;
import android.os.Message;

import com.pelmedex.impression.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the request's requestDataMap form-encoded to its requestUrl, checks and parses the reply
 * with its jsonParser and hands the result to the handler. Any failure (no connection, an HTTP
 * error, an "error" reply, a reply that does not parse) hands on null.
 */
public class BaseTask implements Runnable {

    private static final String TAG = "BaseTask";

    private RequestVo reqVo;

    private BaseHandler handler;

    public BaseTask(Context context, RequestVo reqVo, BaseHandler handler) {
        this.reqVo = reqVo;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stays null unless the reply passes checkResponse and parses, and that null is how a
        // failure reaches the callback.
        Object result = null;
        try {
            String content = post(reqVo.requestUrl, reqVo.requestDataMap);
            // A null from checkResponse marks a rejected reply. Otherwise the parser gets the same
            // content string to read.
            if (reqVo.jsonParser.checkResponse(content) != null) {
                result = reqVo.jsonParser.parseJSON(content);
            }
        } catch (Exception e) {
            // Every exception, from the network or from parsing, is logged with the url and
            // swallowed here.
            Logger.i(TAG, reqVo.requestUrl + " " + e);
        }
        // The message is sent outside the try, so the handler still hears back after an exception.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private String post(String requestUrl, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // A null map sends an empty body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 and joined in the map's iteration
                // order. For example, limit 6 and refresh true become limit=6&refresh=true. A null
                // value is sent as the text null.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            // Connecting and reading each get ten seconds. A timeout throws, which ends the
            // request as a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException for a 4xx or 5xx status.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // The whole reply is buffered, then decoded as UTF-8 whatever charset the server
            // names.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so every connection is released.
            conn.disconnect();
        }
    }
}
