/*
 * Holds what one ANR trace yields. TraceParser fills pid, process name, header timestamp and
 * optionally per-thread stacks, and AnrWatchDog later adds the short and long messages from
 * ActivityManager.
 */
package com.renvivex.crash.anr;

import com.renvivex.core.util.Codec;

import java.util.Map;

/**
 * Information parsed from an ANR trace
 */

public class TraceInfo {

    private long pid;

    private String processName;

    /**
     * Epoch milliseconds parsed from the block header's date and time.
     */
    private long timestamp;

    /**
     * Maps a thread name to {leading lines, stack trace, tid as text}; it stays null unless stacks
     * were parsed.
     */
    private Map<String, String[]> stacks;

    private String shortMsg;

    private String longMsg;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, String[]> getStacks() {
        return stacks;
    }

    public void setStacks(Map<String, String[]> stacks) {
        this.stacks = stacks;
    }

    public String getShortMsg() {
        return shortMsg;
    }

    public void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    public String getLongMsg() {
        return longMsg;
    }

    public void setLongMsg(String longMsg) {
        this.longMsg = longMsg;
    }

    public boolean isValid() {
        // A trace counts as valid only with positive pid, positive timestamp and a process name
        // that Codec.isEmpty does not reject. The stacks and messages are not checked.
        return pid > 0 && timestamp > 0 && !Codec.isEmpty(processName);
    }

    @Override
    public String toString() {
        return "pid:" + pid + " processName:" + processName + " timestamp:" + timestamp;
    }
}
