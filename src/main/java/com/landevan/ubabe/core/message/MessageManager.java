package com.landevan.ubabe.core.message;

import com.landevan.ubabe.core.helper.api.FrontendConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the red dots from the frontend config and tells whether any is unread.
 */
public class MessageManager {

    // region Singleton

    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private MessageManager() {
    }

    // endregion

    private final List<FrontendConfig.RedDot> redDots = new ArrayList<>();

    public final UnreadTracker unreadTracker = new UnreadTracker();

    /**
     * Replaces the stored dots, loading each one's last click time first, and posts a
     * MessageEvent. A null list clears them.
     */
    public void setRedDots(List<FrontendConfig.RedDot> dots) {
        redDots.clear();
        if (dots != null) {
            for (FrontendConfig.RedDot dot : dots) {
                if (dot != null) {
                    redDots.add(dot.loadLastClickTime());
                }
            }
        }
        EventBus.getDefault().post(new MessageEvent());
    }

    /**
     * Unread state over the stored dots.
     */
    public class UnreadTracker {

        /**
         * True when any stored dot is unread.
         */
        public boolean hasUnread() {
            for (FrontendConfig.RedDot dot : redDots) {
                if (dot.isUnread()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Marks every stored dot read; each dot stores its timestamp and posts a MessageEvent.
         */
        public void markAllRead() {
            for (FrontendConfig.RedDot dot : new ArrayList<>(redDots)) {
                dot.markRead();
            }
        }
    }
}
