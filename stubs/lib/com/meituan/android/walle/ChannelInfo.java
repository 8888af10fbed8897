package com.meituan.android.walle;

/**
 * Stand-in for the Walle channel reader's ChannelInfo (com.meituan.android.walle, not served by
 * Maven Central): the channel name written into the APK.
 */
public class ChannelInfo {

    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
