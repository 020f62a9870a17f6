/*
 * Mutable holder for one request's context, URL, parameter map and response parser; BaseManager
 * passes it to BaseHandler and BaseTask.
 */
package com.pelmedex.impression.net;

import android.content.Context;

import com.pelmedex.impression.net.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {

    public Context context;// 上下文环境

    public String requestUrl;

    public HashMap<String, String> requestDataMap;

    public BaseParser<?> jsonParser; // 数据解析器

}
