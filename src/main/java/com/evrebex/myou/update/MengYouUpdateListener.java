/*
 * Default OnUpdateListener whose two callbacks only write a log line, so subclasses override just
 * what they need; the agent sends check results to onUpdateReturned as status codes and
 * connectivity failures to onUpdateError.
 */
package com.evrebex.myou.update;

import com.evrebex.util.LogUtil;
import com.evrebex.myou.update.model.Update;

public abstract class MengYouUpdateListener implements OnUpdateListener{
    /**
     * 返回更新状态和更新对象, 出错或超时时update为空
     *
     * @param updateStatus 返回的更新状态
     * @param update  更新实体类
     */
    @Override
    public void onUpdateReturned(int updateStatus,Update update) {
        LogUtil.i("onUpdateReturned() updateStatus="+updateStatus
                +" update="+(update == null ? "" : update.toString()));
    }

    /**
     * 返回错误代码
     * */
    @Override
    public void onUpdateError(int errorCode){
        LogUtil.i("Network is unavailable");
    }
}
