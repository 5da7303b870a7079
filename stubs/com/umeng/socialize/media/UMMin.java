// Stand-in for the share and sign-in service SDK (com.umeng.socialize): a mini program to share.
package com.umeng.socialize.media;

/** A mini program to share: fallback page url, thumbnail, title, description, path and id. */
public class UMMin {
    public final String url;
    public UMImage thumb;
    public String title;
    public String description;
    public String path;
    public String id;

    public UMMin(String url) {
        this.url = url;
    }

    /** Sets the thumbnail. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the page path inside the mini program. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Sets the mini program's id (its user name). */
    public void setUserName(String id) {
        this.id = id;
    }
}
