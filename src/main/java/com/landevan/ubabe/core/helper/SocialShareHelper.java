/*
 * Wraps the Umeng social SDK for sharing to WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA, and for
 * WeChat and QQ login, through one lazily created singleton. Share methods come in layers: thin
 * overloads pass the shared debounced shareCallback down to a ...WithCallback method. That method
 * sets the WeChat keys, builds the UMImage, UMWeb or UMMin media and starts a ShareAction whose
 * listener shows a toast and then forwards to the callback. Login methods fetch the profile
 * through shareApi, which init() must set first, and store it as strings in the "ubabe"
 * preferences file, where logout later reads login_type.
 */
package com.landevan.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.landevan.ubabe.core.App;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.event.ShareResult;

import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;
import me.panpf.sketch.Sketch;
import me.panpf.sketch.request.CancelCause;
import me.panpf.sketch.request.ErrorCause;
import me.panpf.sketch.request.LoadListener;
import me.panpf.sketch.request.LoadResult;

import zhongan.com.sonny.R;

/**
 * 三方登录工具类
 */
public class SocialShareHelper {
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static SocialShareHelper instance = null;

    /**
     * A successful profile fetch calls onLoginSuccess; SDK errors, a null profile map and a
     * cancelled WeChat login all call onLoginError.
     */
    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginError();
    }

    /**
     * Only completion of the SDK's deleteOauth is reported; errors and cancels produce no call.
     */
    public interface LogoutCallback {
        void onLogoutSuccess();
    }

    /**
     * Outcome of one share; methods that take no callback use the shareCallback field, which turns
     * these calls into EventBus posts.
     */
    public interface ShareCallback {
        void onShareSuccess();
        void onShareError();
        void onShareCancel();
    }

    /**
     * Set by init(); loginWithWeixin, loginWithQQ, fetchQqInfo and logout call it directly, while
     * none of the share methods read it.
     */
    public UMShareAPI shareApi;

    public static SocialShareHelper getInstance() {
        if (instance == null) instance = new SocialShareHelper();
        return instance;
    }

    /**
     * With an empty imageUrl, the bundled default icon is shared at once. Otherwise the share
     * starts from the handler that receives the drawable, or with the default icon when the image
     * fails; a cancelled fetch reports a cancelled share.
     */
    public void shareWebImageUrl(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final SHARE_MEDIA platform) {
        if (TextUtils.isEmpty(imageUrl)) {
            shareMedia(activity, title, desc, url, new UMImage(activity, R.drawable.share_icon_default), platform);
        } else {
            Sketch.with(activity).load(imageUrl, new LoadListener() {
                @Override
                public void onCompleted(LoadResult result) {
                    shareMedia(activity, title, desc, url, new UMImage(activity, result.getBitmap()), platform);
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onError(ErrorCause errorCause) {
                    shareMedia(activity, title, desc, url, new UMImage(activity, R.drawable.share_icon_default), platform);
                }

                @Override
                public void onCanceled(CancelCause cancelCause) {
                    // Goes to the shareCallback field, not a caller-supplied callback, so a
                    // cancelled image load is debounced and posted as ShareResult.CANCEL.
                    shareCallback.onShareCancel();
                }
            }).commit();
        }
    }

    public void shareMedia(final Activity activity, final String title, final String desc, final String url, final UMImage shareImage, final SHARE_MEDIA platform) {
        // Passes the shared debounced shareCallback, so the outcome reaches subscribers as a
        // ShareResult event rather than a direct call.
        shareMediaWithCallback(activity, title, desc, url, shareImage, shareCallback, platform);
    }

    public void shareMediaWithCallback(final Activity activity, final String title, final String desc, final String url, final UMImage shareImage, final ShareCallback callback, final SHARE_MEDIA platform) {

        // Registers the WeChat app keys with PlatformConfig before the share, as every share
        // method and loginWithWeixin do; init() itself does not set them.
        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The web link carries title, description and thumbnail; the same image is also attached
        // on its own through withMedia before the web object.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(shareImage);
        web.setDescription(desc);
        // setPlatform plus share() sends straight to the one platform given, with no chooser;
        // shareWebWithCallbackTo instead uses setDisplayList and open().
        new ShareAction(activity).setPlatform(platform).withSubject(title).withText(desc).withMedia(shareImage).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (callback != null) callback.onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                // A message containing this code gets an app-install toast for the WeChat or QQ
                // platforms; with the same code on another platform, such as SINA, no toast
                // appears, but the callback below still gets onShareError in every case.
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (callback != null) callback.onShareError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (callback != null) callback.onShareCancel();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始的回调
            }
        }).share();
    }

    /**
     * Image-only counterpart of shareWebImageUrl: an empty URL shares the bundled default icon, a
     * load error falls back to that icon, and a cancelled load posts a cancel through
     * shareCallback.
     */
    public void shareImageUrl(final Activity activity, final String imageUrl, final SHARE_MEDIA platform) {
        if (TextUtils.isEmpty(imageUrl)) {
            shareImage(activity, new UMImage(activity, R.drawable.share_icon_default), platform);
        } else {
            Sketch.with(activity).load(imageUrl, new LoadListener() {
                @Override
                public void onCompleted(LoadResult result) {
                    shareImage(activity,  new UMImage(activity, result.getBitmap()), platform);
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onError(ErrorCause errorCause) {
                    System.out.println(errorCause);
                    shareImage(activity, new UMImage(activity, R.drawable.share_icon_default), platform);
                }

                @Override
                public void onCanceled(CancelCause cancelCause) {
                    System.out.println(cancelCause);
                    shareCallback.onShareCancel();
                }
            }).commit();
        }
    }

    public void shareImage(final Activity activity, final UMImage shareImage, final SHARE_MEDIA platform) {
        // Uses the same debounced shareCallback as shareMedia.
        shareImageWithCallback(activity, shareImage, shareCallback, platform);
    }

    public void shareImageWithCallback(final Activity activity, final UMImage shareImage, final ShareCallback callback, final SHARE_MEDIA platform) {
        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The image serves as its own thumbnail.
        shareImage.setThumb(shareImage);
        // Single-platform send like shareMediaWithCallback, with the same code-2008 toast handling
        // on error.
        new ShareAction(activity).setPlatform(platform).withMedia(shareImage).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (callback != null) callback.onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (callback != null) callback.onShareError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (callback != null) callback.onShareCancel();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始的回调
            }
        }).share();
    }

    /**
     * Shares a WeChat mini program card, always to SHARE_MEDIA.WEIXIN; miniProgramId goes to
     * setUserName and miniProgramPath to setPath. There is no callback parameter, so results go to
     * the shareCallback field and arrive as ShareResult events.
     */
    public void shareWebToWeixin(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final String miniProgramPath, final String miniProgramId) {
        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        UMMin miniProgram = new UMMin(url);
        // imageUrl is handed straight to UMImage; unlike shareWebWithCallbackTo, there is no
        // default-icon branch here.
        miniProgram.setThumb(new UMImage(activity, imageUrl));
        miniProgram.setTitle(title);
        miniProgram.setDescription(desc);
        miniProgram.setUserName(miniProgramId);
        miniProgram.setPath(miniProgramPath);

        new ShareAction(activity).withMedia(miniProgram).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (shareCallback != null) shareCallback.onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (shareCallback != null) shareCallback.onShareError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (shareCallback != null) shareCallback.onShareCancel();
            }
        }).share();
    }

    /**
     * Takes the mini program share only when both miniProgramPath and miniProgramId are non-empty;
     * if either is null or empty, such as a path with an empty id, it falls back to shareWeb,
     * which offers WEIXIN and WEIXIN_CIRCLE as a plain web link.
     */
    public void shareWebConditional(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final String miniProgramPath, final String miniProgramId) {

        if (!TextUtils.isEmpty(miniProgramPath) && !TextUtils.isEmpty(miniProgramId)) {
            shareWebToWeixin(activity, title, desc, url, imageUrl, miniProgramPath, miniProgramId);
        } else {
            shareWeb(activity, title, desc, url, imageUrl);
        }
    }

    public void shareWeb(final Activity activity, final String title, final String desc, final String url, final String imageUrl) {
        shareWebWithCallback(activity, title, desc, url, imageUrl, shareCallback);
    }

    public void shareWebWithCallback(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final ShareCallback callback) {
        // Fixes the offered platforms to WEIXIN and WEIXIN_CIRCLE.
        shareWebWithCallbackTo(activity, title, desc, url, imageUrl, callback, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public void shareWebTo(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final SHARE_MEDIA... platforms) {
        shareWebWithCallbackTo(activity, title, desc, url, imageUrl, shareCallback, platforms);
    }

    /**
     * Core web-link share for a set of platforms: setDisplayList limits the panel to the given
     * platforms and open() lets the user pick one, so the listener's platform argument tells which
     * was chosen.
     */
    public void shareWebWithCallbackTo(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final ShareCallback callback, final SHARE_MEDIA... platforms) {

        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        UMImage shareImage;
        // A null or empty imageUrl falls back to the bundled default icon; otherwise the UMImage
        // is built from the URL string.
        if (TextUtils.isEmpty(imageUrl)) {
            shareImage = new UMImage(activity, R.drawable.share_icon_default);
        } else {
            shareImage = new UMImage(activity, imageUrl);
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(shareImage);
        web.setDescription(desc);
        new ShareAction(activity).setDisplayList(platforms).withSubject(title).withText(desc).withMedia(shareImage).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (callback != null) callback.onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (callback != null) callback.onShareError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (callback != null) callback.onShareCancel();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始的回调
            }
        }).open();
    }

    /**
     * Same web share as shareWebWithCallbackTo, but it forwards every SDK event, onStart included,
     * to a raw UMShareListener with the platform and throwable intact. The success and error
     * toasts are still shown here before forwarding.
     */
    public void shareWebWithListener(final Activity activity, final String title, final String desc, final String url, final String imageUrl, final UMShareListener listener, final SHARE_MEDIA... platforms) {

        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        UMImage shareImage;
        if (TextUtils.isEmpty(imageUrl)) {
            shareImage = new UMImage(activity, R.drawable.share_icon_default);
        } else {
            shareImage = new UMImage(activity, imageUrl);
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(shareImage);
        web.setDescription(desc);
        new ShareAction(activity).setDisplayList(platforms).withSubject(title).withText(desc).withMedia(shareImage).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (listener != null) listener.onStart(platform);
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (listener != null) listener.onResult(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (listener != null) listener.onError(platform, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (listener != null) listener.onCancel(platform);
            }
        }).open();
    }

    /**
     * Offers the image on five platforms through shareAllWithCallback, reporting through
     * shareCallback.
     */
    public void shareAll(final Activity activity, final String imageUrl) {
        shareAllWithCallback(activity, imageUrl, shareCallback);
    }

    /**
     * Default callback for every overload without a callback parameter; it posts
     * ShareResult.SUCCESS, ERROR or CANCEL on the default EventBus, so subscribers there receive
     * share outcomes.
     */
    private ShareCallback shareCallback = new ShareCallback() {

        // 1 秒内的重复回调只处理一次
        private static final int DEBOUNCE_MS = 1000;
        // Shared by all three handlers, so any outcome within 1000 ms of the last posted one is
        // dropped whatever its kind. Success posted at t=0, a cancel at t=400 is ignored, and an
        // error at t=1200 is posted since 1200 - 0 is not below 1000. Starting at 0 lets the first
        // call through, and a dropped call leaves lastTime unchanged.
        private long lastTime = 0;

        @Override
        public void onShareSuccess() {
            long now = System.currentTimeMillis();
            if (now - lastTime < DEBOUNCE_MS) return;
            lastTime = System.currentTimeMillis();

            EventBus.getDefault().post(ShareResult.SUCCESS);
        }

        @Override
        public void onShareError() {
            long now = System.currentTimeMillis();
            if (now - lastTime < DEBOUNCE_MS) return;
            lastTime = System.currentTimeMillis();
            EventBus.getDefault().post(ShareResult.ERROR);
        }

        @Override
        public void onShareCancel() {
            long now = System.currentTimeMillis();
            if (now - lastTime < DEBOUNCE_MS) return;
            lastTime = System.currentTimeMillis();
            EventBus.getDefault().post(ShareResult.CANCEL);
        }

    };

    /**
     * The five platforms offered are WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA.
     */
    public void shareAllWithCallback(final Activity activity, final String imageUrl, final ShareCallback callback) {
        shareImageWithCallbackTo(activity, imageUrl, callback, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
    }

    public void shareImageTo(final Activity activity, final String imageUrl, final SHARE_MEDIA... platforms) {
        shareImageWithCallbackTo(activity, imageUrl, shareCallback, platforms);
    }

    public void shareImageWithCallbackTo(final Activity activity, final String imageUrl, final ShareCallback callback, final SHARE_MEDIA... platforms) {

        getInstance().configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        // The URL string goes straight into UMImage with no default-icon check, and the image is
        // its own thumbnail.
        UMImage shareImage = new UMImage(activity, imageUrl);
        shareImage.setThumb(shareImage);
        // Panel share like shareWebWithCallbackTo, but with the image alone and no subject or
        // text.
        new ShareAction(activity).setDisplayList(platforms).withMedia(shareImage).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastHelper.toast("分享成功");
                if (callback != null) callback.onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                if (throwable.getMessage().contains("错误码：2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        ToastHelper.toast("需安装微信后再分享");
                    } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                        ToastHelper.toast("需安装QQ后再分享");
                    }
                } else {
                    ToastHelper.toast("分享失败");
                }

                if (callback != null) callback.onShareError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (callback != null) callback.onShareCancel();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始的回调
            }
        }).open();
    }


    /**
     * 初始化分享
     */
    public void init() {
        // Must run before loginWithWeixin, loginWithQQ or logout, which all dereference shareApi.
        shareApi = UMShareAPI.get(App.getInstance());
        Config.isUmengWx = false;
        initSocialPlatforms();
    }

    /**
     * 初始化社会化平台
     */
    private void initSocialPlatforms() {
        PlatformConfig.setSinaWeibo("", "", "");
        PlatformConfig.setQQZone("", "");
    }

    /**
     * 设置Weixin授权
     */
    private void configureWeixin(String appId, String appSecret) {
        // Called at the top of every share method and of loginWithWeixin; the QQ login path does
        // not call it.
        PlatformConfig.setWeixin(appId, appSecret);
    }

    /**
     * 微信登录
     * <p>
     * 调用前需先调用 SocialShareHelper.getInstance().init() 方法进行三方平台初始化
     *
     * @param activity 宿主 Activity
     * @param callback 回调函数
     */
    public void loginWithWeixin(final Activity activity, final LoginCallback callback) {

        configureWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        // getPlatformInfo delivers the user profile map to onComplete. When the host is a
        // BaseActivity, loading is shown in onStart and hidden in each of onComplete, onError and
        // onCancel.
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.showLoading();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                // login_type is written before the null check, so it reads "weixin" even when info
                // is null and onLoginError follows; logout uses it to pick the platform.
                saveUserPref(activity, "login_type", "weixin");
                if (info != null) {
                    // Builds one key=value line per returned entry for the info log.
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        // 令牌不写入日志
                        String value = key.contains("token") ? "***" : info.get(key).toString();
                        sb.append(key + "=" + value + "\r\n");
                    }
                    Log.i("Login", sb.toString());

                    // Profile fields go to the shared "ubabe" file under weixin_* keys, readable
                    // through PrefsHelper.getString. For an absent key, info.get gives null:
                    // gender + "" stores the text "null", while the other putString calls with
                    // null remove their key.
                    saveUserPref(activity, "weixin_openid", info.get("openid"));
                    saveUserPref(activity, "weixin_unionid", info.get("unionid"));
                    saveUserPref(activity, "weixin_nickname", info.get("screen_name"));
                    saveUserPref(activity, "weixin_sex", info.get("gender") + "");
                    saveUserPref(activity, "weixin_headimgurl", info.get("profile_image_url"));
                    saveUserPref(activity, "weixin_city", info.get("city"));
                    saveUserPref(activity, "weixin_province", info.get("province"));
                    saveUserPref(activity, "weixin_access_token", info.get("access_token"));
                    saveUserPref(activity, "weixin_refresh_token", info.get("refresh_token"));

                    if (callback != null) callback.onLoginSuccess();
                } else {
                    Log.e("Login", "发生错误：info == null");
                    if (callback != null) callback.onLoginError();
                }

                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                Log.e("Login", "发生错误：" + action);
                if (callback != null) callback.onLoginError();
                throwable.printStackTrace();

                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // Cancelling the WeChat login is reported as onLoginError, since LoginCallback has
                // no cancel method.
                if (callback != null) callback.onLoginError();

                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }
        });
    }

    /**
     * 使用 QQ 登录
     * <p>
     * 调用前需先调用 SocialShareHelper.getInstance().init() 方法进行三方平台初始化
     *
     * @param activity 宿主 Activity
     * @param callback 回调函数
     */
    public void loginWithQQ(final Activity activity, final LoginCallback callback) {

        // When the SDK already holds QQ authorization, the OAuth step is skipped and the profile
        // is fetched directly; otherwise doOauthVerify runs first and fetchQqInfo follows on its
        // completion.
        if (shareApi.isAuthorize(activity, SHARE_MEDIA.QQ)) {
            fetchQqInfo(activity, callback);
        } else {
            shareApi.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                    if (activity instanceof BaseActivity) {
                        BaseActivity base = (BaseActivity) activity;
                        base.showLoading();
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                    fetchQqInfo(activity, callback);

                    if (activity instanceof BaseActivity) {
                        BaseActivity base = (BaseActivity) activity;
                        base.hideLoading();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                    ToastHelper.toast("授权错误");
                    if (callback != null) callback.onLoginError();
                    throwable.printStackTrace();

                    if (activity instanceof BaseActivity) {
                        BaseActivity base = (BaseActivity) activity;
                        base.hideLoading();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    // A cancelled authorization only hides the loading indicator; the callback
                    // receives neither success nor error.
                    if (activity instanceof BaseActivity) {
                        BaseActivity base = (BaseActivity) activity;
                        base.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Fetches the QQ profile, stores it under qq_* keys and reports through callback, with the
     * same loading handling as loginWithWeixin.
     */
    private void fetchQqInfo(final Activity activity, final LoginCallback callback) {
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.showLoading();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                // Written before the null check, as in the WeChat path.
                saveUserPref(activity, "login_type", "qq");
                if (info != null) {
                    saveUserPref(activity, "qq_openid", info.get("openid"));
                    saveUserPref(activity, "qq_screen_name", info.get("screen_name"));
                    // gender, city and province are concatenated with "", so an absent value is
                    // stored as the text "null"; openid, screen_name, profile_image_url and
                    // access_token remove their key when absent.
                    saveUserPref(activity, "qq_gender", info.get("gender") + "");
                    saveUserPref(activity, "qq_profile_image_url", info.get("profile_image_url"));
                    saveUserPref(activity, "qq_city", info.get("city") + "");
                    saveUserPref(activity, "qq_province", info.get("province") + "");
                    saveUserPref(activity, "qq_access_token", info.get("access_token"));
                    // The refresh token is not taken from info; this key is overwritten on every
                    // QQ login.
                    saveUserPref(activity, "qq_refresh_token", "");

                    if (callback != null) callback.onLoginSuccess();
                } else {
                    Log.e("Login", "发生错误：" + action);
                    if (callback != null) callback.onLoginError();
                }

                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.e("Login", "发生错误：" + action);
                if (callback != null) callback.onLoginError();
                t.printStackTrace();

                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // As in loginWithQQ, a cancel only hides loading and the callback hears nothing.
                if (activity instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) activity;
                    base.hideLoading();
                }
            }
        });
    }

    /**
     * 注销三方登录
     *
     * @param activity 宿主 Activity
     * @param callback 回调函数
     */
    public void logout(final Activity activity, final LogoutCallback callback) {
        // Picks the platform from the saved login_type: "qq" gives QQ, while "weixin", the empty
        // default from getUserPref or any other value gives WEIXIN.
        String type = getUserPref(activity, "login_type");
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        if ("weixin".equals(type)) platform = SHARE_MEDIA.WEIXIN;
        else if ("qq".equals(type)) platform = SHARE_MEDIA.QQ;

        // Only the SDK authorization is removed; login_type and the weixin_* and qq_* values stay
        // in the preferences file.
        shareApi.deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                if (callback != null) callback.onLogoutSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * 保存用户偏好
     */
    public void saveUserPref(Context context, String key, String value) {
        // Same "ubabe" file that PrefsHelper uses, so values written here are visible through
        // PrefsHelper.getString and the other way round; apply() writes to disk in the background.
        SharedPreferences sp = context.getSharedPreferences("ubabe", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 获取用户偏好
     */
    public String getUserPref(Context context, String key) {
        // Returns "" when the key is absent.
        SharedPreferences sp = context.getSharedPreferences("ubabe", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
