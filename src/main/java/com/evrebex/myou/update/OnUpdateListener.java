package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

public interface OnUpdateListener {
    /**
     * @param updateStatus 0 update, 1 none, 3 timeout, 7 ignored version, 10 app key error, 11 server error,
     *                     13 IO error, 14 other error
     * @param update       null on errors and timeouts
     */
    void onUpdateReturned(int updateStatus, Update update);

    /**
     * @param errorCode 2 not on Wi-Fi while updates are Wi-Fi only, 4 no network
     */
    void onUpdateError(int errorCode);
}
