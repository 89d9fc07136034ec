package com.obdalin.mall.utils;

import android.content.Context;
import android.webkit.WebView;

import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页里的统计调用
 * <p>
 * 网页以 "talkingdata:" 开头的地址发出调用，冒号后是 JSON：
 * {"functionName":"onEvent","arguments":["事件名", ...]}。这里执行 onEvent 和 onPageStart，
 * 其他调用不处理。
 */
public class TalkingDataHTML {

    private static TalkingDataHTML instance;

    private TalkingDataHTML() {
    }

    public static synchronized TalkingDataHTML GetInstance() {
        if (instance == null) {
            instance = new TalkingDataHTML();
        }
        return instance;
    }

    /**
     * @param context 页面
     * @param url     已解码的 talkingdata: 地址
     * @param webView 发出调用的网页
     * @throws JSONException 冒号后不是上述 JSON 时
     */
    public void execute(Context context, String url, WebView webView) throws JSONException {
        String json = url.substring(url.indexOf(':') + 1);
        JSONObject call = new JSONObject(json);
        String functionName = call.getString("functionName");
        JSONArray arguments = call.optJSONArray("arguments");
        if (arguments == null || arguments.length() == 0) {
            return;
        }
        if ("onEvent".equals(functionName)) {
            TCAgent.onEvent(context, arguments.getString(0));
        } else if ("onPageStart".equals(functionName)) {
            TCAgent.onPageStart(context, arguments.getString(0));
        }
    }
}
