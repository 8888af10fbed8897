/*
 * Public entry point for reporting monitor records. Each send overload checks its arguments and
 * passes one record or a list to MonitorHelper, which queues the upload on a worker thread. Both
 * overloads log any exception and swallow it, so reporting never throws to the caller.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.myou.monitor.model.BasicMonitorEntity;

import java.util.ArrayList;

/**
 * 监控信息入口
 */

public class MengYouMonitor {

    /**
     * 直接发送监控信息
     *
     * @param context       context
     * @param monitorEntity 监控信息
     */
    public static void send(Context context, BasicMonitorEntity monitorEntity) {
        // A null context or record is logged and dropped, and nothing is queued.
        if (context == null || monitorEntity == null) {
            LogUtil.e("参数为null");
            return;
        }
        try {
            MonitorHelper.sendMonitorEntitiesToServer(context, monitorEntity);
        } catch (Exception e) {
            LogUtil.e("调用接口监控时send接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 直接发送监控列表信息
     *
     * @param context            context
     * @param monitorEntityList 监控信息
     */
    public static void send(Context context, ArrayList<BasicMonitorEntity> monitorEntityList) {
        // An empty list is rejected along with null arguments, so no upload is queued without
        // records.
        if (context == null || monitorEntityList == null || monitorEntityList.size() == 0) {
            LogUtil.e("参数为空");
            return;
        }
        try {
            MonitorHelper.sendMonitorEntitiesToServer(context, monitorEntityList);
        } catch (Exception e) {
            LogUtil.e("调用接口监控时send接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }
}
