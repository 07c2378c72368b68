/*
 * Passes network request data to a bridge object returned by a lookup. If no bridge is found, each
 * method changes nothing. The URL method asks the bridge, with call code 1, for a replacement URL
 * and a header map, and hands those headers to the builder. Each of the two JSON methods
 * serializes the body, runs it through a utility, and sends it with the HTTP method type under
 * call code 2 or 3. Only the JSON methods catch failures, and they swallow every Throwable.
 */
package com.bytedance.sdk.openadsdk.tl;

import android.text.TextUtils;

import com.bytedance.sdk.component.g.xt.r;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络相关桥接实现
 */
public final class cw extends j {
    public static xt j_5;

    @Override
    public String j() {
        return "net";
    }

    // 通过桥接改写 URL 并追加请求头
    public static String j(r builder, String url) {
        // Starts as the input, so a missing bridge, a null reply or an empty "url" entry all
        // return the original URL.
        String finalUrl = url;
        xt bridge = com.bytedance.sdk.openadsdk.core.wq.j.cw.j("");
        if (bridge != null) {
            // The reply is cast without a check and is read as a map with optional "url" and
            // "header" entries.
            Map<String, Object> modifiedUrlHeaderMap = (Map<String, Object>) bridge.call(1, url);
            if (modifiedUrlHeaderMap != null) {
                String modifiedUrl = (String) modifiedUrlHeaderMap.get("url");
                if (!TextUtils.isEmpty(modifiedUrl)) {
                    finalUrl = modifiedUrl;
                }
                Map<String, String> modifiedHeaderMap = (Map<String, String>) modifiedUrlHeaderMap.get("header");
                // Headers are handled apart from the URL, so they are passed on even when the URL
                // was not replaced.
                if (modifiedHeaderMap != null) {
                    Set<String> keySet = modifiedHeaderMap.keySet();
                    for (String key :keySet) {
                        String value = modifiedHeaderMap.get(key);
                        // Each header pair goes to builder.xt one at a time, in the key set's
                        // iteration order.
                        builder.xt(key, value);
                    }
                }
            }
        }
        return finalUrl;
    }

    // 把 Json 交给桥接处理（调用 2）
    public static void j(JSONObject jsonBody, int httpMethod) {
        try {
            xt bridge = com.bytedance.sdk.openadsdk.core.wq.j.cw.j("");
            if (bridge == null) return;
            // A null jsonBody fails on toString here, and the catch below swallows that, so
            // nothing is sent.
            String jsonBodyNew = com.bytedance.sdk.component.utils.j.j(jsonBody.toString()).toString();
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("body", jsonBodyNew);
            // The int is boxed to Integer under "type", next to the processed body string under
            // "body".
            bodyMap.put("type", httpMethod);
            bridge.call(2, bodyMap);
        } catch (Throwable throwable) {
        }
    }

    // Json 不为空时交给桥接处理（调用 3）
    public static void xt(JSONObject body, int httpMethod) {
        try {
            xt bridge = com.bytedance.sdk.openadsdk.core.wq.j.cw.j("");
            // Differs from j only in this explicit null check on the body and in using call code
            // 3.
            if (bridge == null || body == null) return;
            String jsonBody = com.bytedance.sdk.component.utils.j.j(body.toString()).toString();
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("body", jsonBody);
            bodyMap.put("type", httpMethod);
            bridge.call(3, bodyMap);
        } catch (Throwable throwable) {
        }
    }
}
