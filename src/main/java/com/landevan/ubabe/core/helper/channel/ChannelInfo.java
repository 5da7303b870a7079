/*
 * Pairs the channel name with the remaining key/value extras; the constructor stores both
 * references as given and does not copy the map.
 */
package com.landevan.ubabe.core.helper.channel;

import java.util.Map;

public class ChannelInfo {

    private final String channel;
    /**
     * When built by ChannelReader, this holds every payload key except "channel".
     */
    private final Map<String, String> extras;

    public ChannelInfo(final String channel, final Map<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
