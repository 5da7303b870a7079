package com.landevan.ubabe.core.message;

/**
 * Posted on EventBus whenever the red dots change (new dots or a dot marked read). It carries
 * nothing; subscribers ask MessageManager's unreadTracker.
 */
public class MessageEvent {
}
