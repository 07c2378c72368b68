/*
 * Sends requests to WeChat through one IWXAPI built from the app id string resource: opening the
 * mini program, sharing a web page to a chat, and sharing a mini program card to a chat. The
 * factory is a lazily created singleton, so the Context given on first use is the one kept for
 * resources and for the API. Each share builds a media message, wraps it in a SendMessageToWX
 * request with a transaction id, and sends it to a single chat.
 */
package com.solriria.personal.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solriria.personal.R;
import com.solriria.personal.utils.Util;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.work.api.open.model.client.OpenShare;

public class ShareWxFactory {

    private static final int THUMB_SIZE = 150;
    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded.
     */
    private static ShareWxFactory INSTANCE;
    /**
     * Mini program id, used both to launch it and as the target of shared cards.
     */
    private static final String WX_USERNAME = "gh_000000000000";

    private final Context mContext;
    final private IWXAPI mWxApi;

    public static String getWxAppId(Context context) {
        return context.getString(R.string.wx_app_id);
    }

    private ShareWxFactory(Context context) {
        mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(mContext, getWxAppId(context), false);
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static ShareWxFactory getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ShareWxFactory(context);
        }
        return INSTANCE;
    }

    /**
     * 打开微信小程序
     */
    public void openWxApplet() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = WX_USERNAME;
        mWxApi.sendReq(req);
    }

    public void shareWxWeb(String url, String tip, int cacheResId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mContext.getResources().getString(R.string.app_name);
        msg.description = tip;
        // The resource is decoded at full size and then scaled to a THUMB_SIZE square, 150 by 150,
        // whatever its shape.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), cacheResId);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends to one chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    public void shareVehicleLocation(OpenShare share, String title) {
        String path = share.getPath();
        String shareParam = share.getShareToken();
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.userName = WX_USERNAME;     // 小程序原始id
        // The token goes in as a query parameter: a path "pages/map" with token "t1" becomes
        // "pages/map?shareToken=t1".
        miniProgramObj.path = path + "?shareToken=" + shareParam;        //小程序页面路径
        miniProgramObj.webpageUrl = share.getShareToken(); // 低版本网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
        mediaMessage.title = title;                    // 小程序消息title
        mediaMessage.description = mediaMessage.title;          // 小程序消息desc
        mediaMessage.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_mini)); // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    /**
     * 取得消息传送ID
     *
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by the millis; a null type gives the millis alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
