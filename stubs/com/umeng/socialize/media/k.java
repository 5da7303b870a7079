// Stand-in for the share and sign-in service SDK (com.umeng.socialize): a web page to share.
package com.umeng.socialize.media;

/** A web page to share: url, title, thumbnail and description. */
public class k {
    public final String url;
    public String title;
    public h thumb;
    public String description;

    public k(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the thumbnail. */
    public void a(h thumb) {
        this.thumb = thumb;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }
}
