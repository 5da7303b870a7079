package com.landevan.ubabe.core.helper.channel;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {

    public static final String CHANNEL_KEY = "channel";

    private ChannelReader() {
    }

    /**
     * Reads the installed APK at getPackageCodePath(). defaultChannel is used only when no channel
     * data is found, so a payload without a "channel" key yields null.
     */
    public static String getChannel(Context context, String defaultChannel) {
        ChannelInfo channelInfo = ChannelReader.readChannelInfo(new File(context.getPackageCodePath()));
        if (channelInfo != null)
            return channelInfo.getChannel();

        return defaultChannel;
    }

    public static ChannelInfo readChannelInfo(File apkFile) {
        Map<String, String> rawChannelMap = readChannelMap(apkFile);

        if (rawChannelMap == null)
            return null;

        // Removing the key leaves extras with only the other entries. channel is null when the key
        // is absent.
        String channel = rawChannelMap.get(CHANNEL_KEY);
        rawChannelMap.remove(CHANNEL_KEY);
        return new ChannelInfo(channel, rawChannelMap);
    }

    /**
     * Reads channel data from an APK file.
     *
     * @param apkFile an APK file.
     * @return the channel data or {@code null} if it wasn't found.
     */
    public static Map<String, String> readChannelMap(File apkFile) {
        try {
            String contents = readChannelPayload(apkFile);
            if (contents == null) {
                return null;
            }
            // A payload such as {"channel":"a","x":"1"} becomes a two-entry map. {} gives an empty
            // map, not null.
            JSONObject rawChannelMap = new JSONObject(contents);
            Iterator<String> rawChannelKeys = rawChannelMap.keys();
            Map<String, String> channelMap = new HashMap<>();
            while (rawChannelKeys.hasNext()) {
                String key = rawChannelKeys.next().toString();
                channelMap.put(key, rawChannelMap.getString(key));
            }
            return channelMap;
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON processing failed.
            return null;
        }
    }

    /**
     * Reads channel payload from an APK file.
     *
     * @param apkFile an APK file.
     * @return the channel payload or {@code null} if it wasn't found.
     */
    public static String readChannelPayload(File apkFile) {
        // 1903654775 is the ID of the block that holds the channel payload
        return ApkSigningBlockReader.readBlockAsString(apkFile, 1903654775);
    }
}
