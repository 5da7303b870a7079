// Stand-in for the share and sign-in service SDK (com.umeng.socialize): builds and sends one share.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Collects what to share and sends it: share() to the one platform set, open() through the
 * chooser of the display list (here the chooser takes its first platform). No client app is
 * installed on this machine, so by default the listener hears onStart then onError with
 * "错误码：2008". Only a test's own answerForTest call gives another answer. The listener is
 * called at once on the calling thread. Every share sent is kept in lastShare.
 */
public class ShareAction {

    /** How a share ends. */
    public enum Answer {
        /** The platform's app is missing (the default here). */
        NOT_INSTALLED,
        /** The share went through. */
        SUCCESS,
        /** The user backed out. */
        CANCEL,
        /** The share failed for another reason (e.g. the network). */
        FAILED
    }

    /** What one share sent. */
    public static class Share {
        public SHARE_MEDIA platform;
        public List<SHARE_MEDIA> displayList;
        public String subject;
        public String text;
        public String title;
        public String description;
        public String url;
        public String imageUrl;
        public UMImage image;
        public String miniProgramPath;
        public String miniProgramId;
    }

    /** The last share sent, or null. */
    public static volatile Share lastShare;

    private static volatile Answer answer = Answer.NOT_INSTALLED;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private List<SHARE_MEDIA> displayList = Collections.emptyList();
    private String subject;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMMin miniProgram;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** Test-only: sets how every later share ends (NOT_INSTALLED restores the default). */
    public static void answerForTest(Answer value) {
        answer = value == null ? Answer.NOT_INSTALLED : value;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms == null ? Collections.<SHARE_MEDIA>emptyList() : new ArrayList<>(Arrays.asList(platforms));
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMMin miniProgram) {
        this.miniProgram = miniProgram;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Sends to the platform set with setPlatform. */
    public void share() {
        send(platform);
    }

    /** Opens the chooser of the display list; an empty list is a cancelled chooser. */
    public void open() {
        if (displayList.isEmpty()) {
            if (listener != null) {
                listener.onCancel(null);
            }
            return;
        }
        send(displayList.get(0));
    }

    private void send(SHARE_MEDIA target) {
        lastShare = record(target);
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        switch (answer) {
            case SUCCESS:
                listener.onResult(target);
                break;
            case CANCEL:
                listener.onCancel(target);
                break;
            case FAILED:
                listener.onError(target, new Throwable("分享失败 网络错误"));
                break;
            default:
                listener.onError(target, new Throwable("分享失败 错误码：2008 没有安装应用"));
                break;
        }
    }

    private Share record(SHARE_MEDIA target) {
        Share s = new Share();
        s.platform = target;
        s.displayList = displayList;
        s.subject = subject;
        s.text = text;
        s.image = image;
        UMImage thumb = null;
        if (miniProgram != null) {
            s.title = miniProgram.title;
            s.description = miniProgram.description;
            s.url = miniProgram.url;
            s.miniProgramPath = miniProgram.path;
            s.miniProgramId = miniProgram.id;
            thumb = miniProgram.thumb;
        } else if (web != null) {
            s.title = web.title;
            s.description = web.description;
            s.url = web.url;
            thumb = web.thumb;
        }
        if (s.title == null) {
            s.title = subject;
        }
        if (s.text == null) {
            s.text = s.description;
        }
        UMImage shown = thumb != null ? thumb : image;
        s.imageUrl = shown != null ? shown.url : null;
        return s;
    }
}
