/*
 * A handler lists the H5 command types it accepts and processes matching command objects or action
 * strings.
 */
package com.renvivex.mobile.h5.bridge;

import org.json.JSONObject;

import java.util.List;

/**
 * 处理 H5 命令 {"type":N,"extras":{}} 的处理器
 */
public interface CommandHandler {

    void handleCommand(JSONObject commandObject);

    void handleAction(String action);

    List<Integer> getSupportTypes();

    boolean isSupportType(int type);
}
