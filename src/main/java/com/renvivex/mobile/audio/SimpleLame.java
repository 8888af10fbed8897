package com.renvivex.mobile.audio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * MP3 编码器 (一次一个, 全局状态), 基于纯 Java 的 LAME (de.sciss:jump3r)。
 * init 之后 encode 多次, 最后 flush 取出剩余数据并 close。
 */
public final class SimpleLame {

    private static LameEncoder sEncoder;
    private static int sChannels = 1;

    private SimpleLame() {
    }

    /**
     * @param inSampleRate  PCM 采样率
     * @param outChannel    声道数
     * @param outSampleRate MP3 采样率 (此处与输入相同)
     * @param outBitrate    码率 kbps
     */
    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        close();
        sChannels = outChannel;
        AudioFormat pcm = new AudioFormat(inSampleRate, 16, outChannel, true, false);
        sEncoder = new LameEncoder(pcm, outBitrate,
                outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * 编码 samples 个采样 (每声道), 立体声时右声道为空则与左声道相同。
     *
     * @return 写入 mp3buf 的字节数, 出错为负
     */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (sEncoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * sChannels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < sChannels; c++) {
                short s = c == 1 && bufferRight.length > i ? bufferRight[i] : bufferLeft[i];
                pcm[pos++] = (byte) s;
                pcm[pos++] = (byte) (s >> 8);
            }
        }
        try {
            return sEncoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * @return 写入 mp3buf 的剩余字节数
     */
    public static synchronized int flush(byte[] mp3buf) {
        if (sEncoder == null) {
            return -1;
        }
        return sEncoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (sEncoder != null) {
            sEncoder.close();
            sEncoder = null;
        }
    }
}
