// Stand-in for the share and sign-in service SDK (com.umeng.socialize): a mini program to share.
package com.umeng.socialize.media;

/** A mini program to share: fallback page url, thumbnail, title, description, path and id. */
public class i {
    public final String url;
    public h thumb;
    public String title;
    public String description;
    public String path;
    public String id;

    public i(String url) {
        this.url = url;
    }

    /** Sets the thumbnail. */
    public void a(h thumb) {
        this.thumb = thumb;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }

    /** Sets the page path inside the mini program. */
    public void c(String path) {
        this.path = path;
    }

    /** Sets the mini program's id. */
    public void d(String id) {
        this.id = id;
    }
}
