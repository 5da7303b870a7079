// Stand-in for the share and sign-in service SDK (com.umeng.socialize): listener of a share.
package com.umeng.socialize;

import com.umeng.socialize.c.d;

/** Hears a share: onStart, then one of onResult, onError or onCancel. */
public interface UMShareListener {
    void onStart(d platform);

    void onResult(d platform);

    void onError(d platform, Throwable t);

    void onCancel(d platform);
}
