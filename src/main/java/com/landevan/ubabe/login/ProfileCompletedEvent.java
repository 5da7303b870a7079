/*
 * Empty EventBus marker that both profile screens post after a successful submit.
 */
package com.landevan.ubabe.login;

public class ProfileCompletedEvent {
}
