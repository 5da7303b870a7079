package com.landevan.ubabe.core.helper.api;

/**
 * 用户信息变化事件
 */
public class UserInfoChangedEvent {
}
