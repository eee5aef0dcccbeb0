/*
 * Shows a full-screen share picker and sends a story link to WeChat chat, WeChat Moments or QQ,
 * depending on which icon is tapped. onCreate must run first: it creates the Tencent and WeChat
 * API objects and builds the title, summary and link from the intent extras and Config values. For
 * WeChat, a background task downloads the picture and scales it to a square thumbnail. Back on the
 * UI thread, the thumbnail is encoded as JPEG and the request is sent. For QQ, the picture URL
 * goes straight to the Tencent SDK with a listener. Helper methods build Weibo text, image and
 * webpage objects from the same fields.
 */
package com.letv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Config;
import com.letv.util.Tools;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONObject;

public class SharePopupWindow extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so all instances share one Tencent object, and each onCreate replaces it;
     * onQQClickShare uses whichever was created last.
     */
    public static Tencent mTencent;

    @InjectView(id = R.id.sharewx, click = true)
    private ImageView wx;

    @InjectView(id = R.id.sharepyq, click = true)
    private ImageView pyq;

    @InjectView(id = R.id.shareqq, click = true)
    private ImageView qq;

    @InjectView(id = R.id.sharesina, click = true)
    private ImageView sina;

    @InjectView(id = R.id.pop_layout)
    private LinearLayout layout;

    private IWXAPI api;

    /**
     * Picture URL from the intent; WeChat downloads it for the thumbnail, while QQ receives it as
     * imageUrl.
     */
    String pic;
    String url;
    String title;
    String Summary;
    String babyname;
    String nickname;
    String name;
    /**
     * Suffix appended to the fixed share page address to form url.
     */
    String share_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_selector);
        hideTitleView();
        // Stretches the window over the whole screen, so touches outside pop_layout still land in
        // this activity and reach onTouchEvent.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // 微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        Intent intent = getIntent();
        name = intent.getStringExtra("name");//分享出去的标题 不同于callback的标题
        pic = intent.getStringExtra("pic");
        share_data = intent.getStringExtra("share_data");//拼接的分享地址
        babyname = Config.babyname;
        nickname = Config.nickname;
        // For example, nickname "Mom" and babyname "Lily" give "Mom给Lily讲了一个故事"; a null Config
        // value is concatenated as the text "null".
        title = nickname + "给" + babyname + "讲了一个故事";
        Summary = babyname + "的" + nickname + "使用乐小宝给" + babyname + "讲了一个《" + name + "》的故事";
        url = "http://www.share.example/fx/index.html" + share_data;

        // Consuming taps on the panel keeps them from reaching onTouchEvent, so only taps outside
        // it close the window.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes ends the activity; returning true marks the event
        // as handled.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharewx:
                share2weixin(SendMessageToWX.Req.WXSceneSession); // 发送到微信界面
                break;
            case R.id.sharepyq:
                share2weixin(SendMessageToWX.Req.WXSceneTimeline); // 发送到朋友圈
                break;
            case R.id.shareqq:
                onQQClickShare();
                break;
            default:
                break;
        }
    }

    private void onQQClickShare() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", Summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", pic);
        // The result comes back through BaseUiListener, and only onComplete does anything with it.
        mTencent.shareToQQ(SharePopupWindow.this, params, new BaseUiListener());
    }

    /**
     * onComplete stops at a null response or an empty JSON object, and otherwise hands the object
     * to doComplete, which is empty here; cancel and error callbacks are ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                System.out.println("========返回为空===登录失败====");
                return;
            }
            // The cast assumes the SDK delivers a JSONObject; any other type throws
            // ClassCastException.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                System.out.println("========返回为空===登录失败====");
                return;
            }
            System.out.println("===========登录成功====");
            doComplete(jsonResponse);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }
    }

    /**
     * getImage downloads the picture on the calling thread, so a call with hasImage true must
     * happen off the main thread; a download failure propagates as Exception.
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
            boolean hasVideo, boolean hasVoice) throws Exception {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            ImageObject imageobj = new ImageObject();
            imageobj.setImageObject(getImage(pic));
            weiboMessage.imageObject = imageobj;
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "tittle";
        return textObject;
    }
    
    /**
     * Width and height in pixels of the WeChat thumbnail.
     */
    private static final int WX_THUMB_SIZE = 120;

    /**
     * scene is the WeChat scene. Nothing is sent if WeChat is missing or the thumbnail cannot be
     * fetched.
     */
    private void share2weixin(final int scene) {
        // Nothing is built or downloaded unless the WeChat app is present.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            // msg is captured by the task below; its thumbData is filled in only after the
            // download finishes.
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = Summary;

            new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {

                    Bitmap resultImage = null;
                    try {
                        // params[0] is pic, passed in through execute. Any IOException leaves
                        // resultImage null, so onPostExecute sends nothing.
                        String url = Tools.encodeUrl(params[0]);
                        URL myFileUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        conn.setRequestMethod("GET");
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // decodeStream returns null for data it cannot decode, which also cancels
                        // the share.
                        resultImage = BitmapFactory.decodeStream(is);
                    } catch (IOException e) {
                    }
                    return resultImage;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // 只有取到缩略图时才发送
                    if (result != null) {
                        // Both sides are forced to 120 whatever the aspect ratio, so a 640x480
                        // picture becomes a slightly squashed 120x120 thumbnail.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(result, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                        // A picture already 120x120 comes back as itself, and is recycled below.
                        if (thumbBmp != result) {
                            result.recycle();
                        }
                        // Passing true recycles thumbBmp after compression, so it must not be used
                        // after this call.
                        msg.thumbData = bmpToByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // scene is WXSceneSession for the chat icon and WXSceneTimeline for the
                        // Moments icon, as chosen in onClick.
                        req.scene = scene;
                        api.sendReq(req);
                    }
                }
            }.execute(pic);
        }
    }

    /**
     * Compresses to JPEG at quality 100 into memory. Recycling before toByteArray is harmless
     * because the bytes already sit in the stream. A failure on close is ignored.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Blocking download and decode on the calling thread; returns null if the data is not a
     * decodable image. An IOException, including a malformed URL, is rethrown as a plain Exception
     * carrying only its message.
     */
    public Bitmap getImage(String imageUri) throws Exception {
        try {
            // 创建URL
            URL url = new URL(imageUri);
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 来源
            conn.setRequestMethod("GET");
            // 开始连接
            conn.connect();
            // 取得数据
            InputStream inputStream = conn.getInputStream();
            // 从数据类中创建位图
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        // Each call generates a new GUID for identify, so two calls never share an identifier.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.actionUrl = url;
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = Summary;
        return mediaObject;
    }

}
