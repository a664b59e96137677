/*
 * Sends content to WeChat through the OpenSDK. Each call creates and registers its own IWXAPI with
 * Constants.APP_ID, builds a WXMediaMessage and sends it with sendReq. The three web methods
 * differ only in the scene they use: WXSceneSession, WXSceneTimeline or WXSceneFavorite. Web
 * messages carry the app logo as a thumbnail, and the text method sends plain text to the timeline
 * scene.
 */
package com.prirovio.bee.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prirovio.bee.Constants;
import com.prirovio.bee.R;

/**
 * 类描述：分享微信的相关操作工具类
 */
public class  ShareUtils{
    //分享给微信好友
    public static void WXShareWebToFriend(String url,String title,String description,Context context) {
        // A new API object is created and registered on every call; false turns off signature
        // checking of the WeChat app.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        wxapi.registerApp(Constants.APP_ID);
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        // url, title and description go into the message without any checks, null values included.
        webpageObject.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        // The logo is decoded again on each share; if decoding yields null, the message is still
        // sent, only without thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        if (thumb != null) {
            msg.thumbData = ImageUtils.bitmapToByte(thumb);
        } else {
            Log.e("Constraints", "WXShareWebToFriend:   thumb为空，无法显示图片");
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession targets a chat conversation; the other two web methods differ only in
        // this field.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }
    //分享到朋友圈
    public static void WXShareWebToPYQ(String url,String title,String description,Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        wxapi.registerApp(Constants.APP_ID);
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        if (thumb != null) {
            msg.thumbData = ImageUtils.bitmapToByte(thumb);
        } else {
            Log.e("Constraints", "WXShareWebToPYQ:   thumb为空，无法显示图片");
        }


        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneTimeline posts to the timeline instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }
    //添加到收藏
    public static void WXAddToCollect(String url,String title,String description,Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        wxapi.registerApp(Constants.APP_ID);
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        if (thumb != null) {
            msg.thumbData = ImageUtils.bitmapToByte(thumb);
        } else {
            Log.e("Constraints", "WXShareWebToPYQ:   thumb为空，无法显示图片");
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneFavorite saves the page to WeChat favorites.
        req.scene = SendMessageToWX.Req.WXSceneFavorite;

        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }

    /**
     * 分享文本到朋友圈
     *
     * @param data 文本内容
     */
    public static void WXShareTextToPYQ(String data,Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        wxapi.registerApp(Constants.APP_ID);
        WXTextObject textObject = new WXTextObject();
        // The same string serves as both the text object and the message description.
        textObject.text = data;

        // Built with the no-argument constructor and then given the text object; unlike the web
        // methods, no thumbnail is attached.
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = data;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        wxapi.sendReq(req);
    }
}
