/*
 * Turns links with the ubabe scheme into app actions. route parses the URI, looks up a private
 * static method named by the authority that takes a Context and a Map, and calls it with the
 * decoded query parameters. Each handler starts an activity, shows a toast or starts a payment;
 * most start activities with new-task and clear-top flags, so a context that is not an activity
 * also works. Any failure, including an unknown name, logs a warning and shows the
 * unsupported-action toast. route is synchronized and records the last handled authority in shared
 * static state.
 */
package com.landevan.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.landevan.ubabe.classdetail.ClassDetailActivity;
import com.landevan.ubabe.classlist.ClassListActivity;
import com.landevan.ubabe.classlist.ToyDiscoveryActivity;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.pay.PayManager;
import com.landevan.ubabe.daka.daka.DakaActivity;
import com.landevan.ubabe.daka.detail.DakaDetailActivity;
import com.landevan.ubabe.daka.list.DakaListActivity;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.ConfirmProfileActivity;
import com.landevan.ubabe.login.EditProfileActivity;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.mine.InviteHomeMemberActivity;
import com.landevan.ubabe.mine.MessageActivity;
import com.landevan.ubabe.mine.PersonalProfileActivity;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import zhongan.com.sonny.R;

public class Router {
    private Router() {
    }

    /**
     * Authority of the last link handled without error; confirmProfile reads it to avoid opening
     * its screen twice in a row.
     */
    private static String lastAuthority;

    /**
     * Marks each handler with a release string.
     */
    @Target(ElementType.METHOD)
    public @interface Since {
        String version() default "";
    }

    /**
     * A null or empty URL and any scheme other than ubabe are ignored silently, without the toast.
     * The public h5 and toast overloads take a String, so route never reaches them; links use the
     * Map overloads. Example: authority videoPlay with query videoId=7&lessonId=3 calls videoPlay
     * with {videoId=7, lessonId=3}.
     */
    public synchronized static void route(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            URI uri = new URI(url);
            if (!"ubabe".equals(uri.getScheme())) {
                return;
            }

            // The authority names the private handler method below, looked up by reflection
            Router.class.getDeclaredMethod(uri.getAuthority(), Context.class, Map.class).invoke(Router.class, context, getQuery(uri));
            // Set only after the handler returns, so a failed link leaves the previous value in
            // place.
            lastAuthority = uri.getAuthority();
        } catch (Exception e) {
            // A malformed URI, a missing handler and an exception thrown inside a handler all end
            // up here.
            Log.w("Router", "cannot route " + url, e);
            unsupported(context);
        }
    }

    /**
     * Splits the raw query on & and each pair on the first =, and decodes only the value as UTF-8,
     * so a plus becomes a space. A pair without = maps to an empty value, and a repeated key keeps
     * its last value. Example: a=1&b=x%20y&c gives {a=1, b=x y, c=}. Without a query the map is
     * empty, so handlers get null for every parameter.
     */
    public static Map<String, String> getQuery(URI uri) {
        Map<String, String> params = new HashMap<>();
        String query = uri.getRawQuery();

        if (query != null) {
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                String[] keyValue = pair.split("=", 2);
                try {
                    params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return params;
    }

    /**
     * Reached from the catch block in route; the context must be able to resolve the app's string
     * resource.
     */
    @Since(version = "1.2.1")
    private static void unsupported(Context context) {
        toast(context, context.getString(R.string.unsupported_action));
    }

    @Since(version = "1.2.1")
    public static void toast(Context context, String text) {
        // A null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles links whose text parameter holds the message.
     */
    @Since(version = "1.2.1")
    private static void toast(Context context, Map<String, String> params) {
        toast(context, params.get("text"));
    }

    /**
     * Opens the web screen with the URL in the url extra; a null URL is passed on as it is.
     */
    @Since(version = "1.2.1")
    public static void h5(Context context, String url) {
        Intent intent = new Intent(context, WebshellActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Since(version = "1.2.1")
    private static void h5(Context context, Map<String, String> params) {
        h5(context, params.get("url"));
    }

    /**
     * Logs the current account out before opening the login screen, whatever the parameters are.
     */
    @Since(version = "1.2.1")
    private static void login(Context context, Map<String, String> params) {
        AccountManager.getInstance().logout();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void createProfile(Context context, Map<String, String> params) {
        // Any of these values may be null when absent; only an isInvited value of 1 sets the flag
        // to 1.
        String isInvited = params.get("isInvited");
        String babeName = params.get("babeName");
        String gender = params.get("gender");
        String birthday = params.get("birthday");

        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("IS_INVITED", "1".equals(isInvited) ? 1 : 0);
        intent.putExtra("BABE_NAME", babeName);
        intent.putExtra("GENDER", gender);
        intent.putExtra("BIRTHDAY", birthday);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void confirmProfile(Context context, Map<String, String> params) {
        // Skips the launch when the previous successful link was also confirmProfile, so two such
        // links in a row open one screen; any other link routed in between allows it again.
        if ("confirmProfile".equals(lastAuthority)) {
            return;
        }

        Intent intent = new Intent(context, ConfirmProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void lessonList(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, ClassListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void toyLessonList(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, ToyDiscoveryActivity.class);
        // The lessonId parameter is passed on unchanged, or as null when absent.
        intent.putExtra("lessonId", params.get("lessonId"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void videoPlay(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, ClassDetailActivity.class);
        // The link's camel-case parameters are stored under the snake-case extras video_id and
        // lesson_id.
        intent.putExtra("video_id", params.get("videoId"));
        intent.putExtra("lesson_id", params.get("lessonId"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void home(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // When called from an activity, that activity is finished after the home screen is
        // started.
        if (Activity.class.isInstance(context)) {
            ((Activity) context).finish();
        }
    }

    @Since(version = "1.2.1")
    private static void inviteFamily(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, InviteHomeMemberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void personalCenter(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void messages(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.2.1")
    private static void payPage(Context context, Map<String, String> params) {
        // Without a lesson id the pay page opens as it is; otherwise the id is URL-encoded into a
        // lesson_id query. Example: lesson 12 gives the pay page URL followed by ?lesson_id=12.
        String lessonId = params.get("lessonId");
        if (TextUtils.isEmpty(lessonId)) {
            h5(context, AppConfig.getPayPageUrl());
        } else {
            try {
                h5(context, AppConfig.getPayPageUrl() + "?lesson_id=" + URLEncoder.encode(lessonId, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Since(version = "1.2.1")
    private static void unifiedorder(Context context, Map<String, String> params) {
        // Payment needs a BaseActivity, so a call with any other context does nothing.
        if (!BaseActivity.class.isInstance(context)) {
            return;
        }
        BaseActivity activity = (BaseActivity) context;
        String type = params.get("type");
        String goodsId = params.get("goodsId");

        // Type 1 calls payWithWechat and type 2 calls payWithAlipay; any other type, or none, does
        // nothing, and goodsId may be null.
        if ("1".equals(type)) {
            PayManager.getInstance().payWithWechat(activity, goodsId);
        } else if ("2".equals(type)) {
            PayManager.getInstance().payWithAlipay(activity, goodsId);
        }
    }

    @Since(version = "1.3.0")
    private static void tweetAddPage(Context context, Map<String, String> params) {
        // The handlers from 1.3.0 read snake-case parameters such as video_id and tweet_id and
        // pass them on under camel-case extras.
        String videoId = params.get("video_id");
        Intent intent = new Intent(context, DakaActivity.class);
        intent.putExtra("videoId", videoId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.3.0")
    private static void tweetDetailPage(Context context, Map<String, String> params) {
        String tweetId = params.get("tweet_id");
        Intent intent = new Intent(context, DakaDetailActivity.class);
        intent.putExtra("tweetId", tweetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Since(version = "1.3.0")
    private static void tweetGroupList(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, DakaListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
