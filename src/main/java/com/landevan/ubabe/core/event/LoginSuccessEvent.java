package com.landevan.ubabe.core.event;

/**
 * Posted on EventBus once a login has stored the account's authorization.
 */
public class LoginSuccessEvent {
}
