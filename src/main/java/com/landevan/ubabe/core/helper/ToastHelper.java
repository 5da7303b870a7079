/*
 * Shows a short toast through Router, using the App instance as context.
 */
package com.landevan.ubabe.core.helper;

import com.landevan.ubabe.core.App;

public class ToastHelper {
  public static void toast(String text) {
    Router.toast(App.getInstance(), text);
  }
}
