/*
 * Forwards a link to Router.route, which runs the matching handler.
 */
package com.landevan.ubabe.core.helper;

import android.content.Context;

public class RouteLauncher {
  public static void route(Context context, String url) {
    Router.route(context, url);
  }
}
