/*
 * Lists the three ways a share can end: success, error or cancel.
 */
package com.landevan.ubabe.core.event;

/**
 * Outcome of a share, posted on EventBus by the share helper.
 */
public enum ShareResult {
    SUCCESS,
    ERROR,
    CANCEL
}
