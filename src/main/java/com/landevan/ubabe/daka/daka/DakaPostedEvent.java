/*
 * Empty event posted on the default EventBus after a post is created.
 */
package com.landevan.ubabe.daka.daka;

public class DakaPostedEvent {
}
