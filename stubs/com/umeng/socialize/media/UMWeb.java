// Stand-in for the share and sign-in service SDK (com.umeng.socialize): a web page to share.
package com.umeng.socialize.media;

/** A web page to share: url, title, thumbnail and description. */
public class UMWeb {
    public final String url;
    public String title;
    public UMImage thumb;
    public String description;

    public UMWeb(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the thumbnail. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
    }
}
