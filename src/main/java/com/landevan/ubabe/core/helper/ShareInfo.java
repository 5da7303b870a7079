/*
 * Holds a share's icon, title, description and URL, bound to same-named JSON keys by fastjson and
 * defaulting to empty strings.
 */
package com.landevan.ubabe.core.helper;

import com.alibaba.fastjson.annotation.JSONField;

public class ShareInfo {
  @JSONField(name = "icon")
  public String icon = "";

  @JSONField(name = "title")
  public String title = "";

  @JSONField(name = "desc")
  public String desc = "";

  @JSONField(name = "url")
  public String url = "";
}
