/*
 * Receives callbacks from the push SDK's intent service, and most of them only log. A new client
 * id is stored in AppConfig.pushClientId and then reported through AppApi.bindPush. A transmitted
 * message first brings HomeActivity up when the app's package isn't the top task. Its payload is
 * then parsed as JSON, and the "schema" field goes to RouteLauncher.route.
 */
package com.landevan.ubabe.core.helper.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.helper.RouteLauncher;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.home.HomeActivity;

import java.util.List;

public class IgIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // NEW_TASK is needed to start an activity from this non-activity context. CLEAR_TOP reuses
        // an existing HomeActivity and clears the activities above it.
        if (!isAppInForeground(context)) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        String msgStr = new String(msg.getPayload());
        Log.e("getui", "onReceiveMessageData, payload=" + msgStr);
        String schema = JSON.parseObject(msgStr).getString("schema");
        RouteLauncher.route(context, schema);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("getui", "onReceiveClientId -> clientid = " + clientid);
        // Keep this order: AppConfig.pushClientId holds the new id before AppApi.bindPush() runs.
        AppConfig.pushClientId = clientid;
        AppApi.bindPush();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("getui", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("getui", "onReceiveCommandResult -> cmdMessage = " + cmdMessage);
    }

    public boolean isAppInForeground(Context context) {
        //判断APP是否在前台显示
        //包名
        String packageName = context.getPackageName();
        //返回当前及最近应用程序的任务信息的列表
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is fetched. Its top activity's component string must
        // contain the package name, as ComponentInfo{pkg/pkg.home.HomeActivity} contains pkg, for
        // the app to count as in the foreground.
        List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(1);
        String runningTopActivity = "";
        if (recentTasks != null && recentTasks.size() > 0) {
            runningTopActivity = recentTasks.get(0).topActivity.toString();
        }
        //判断当前运行的Activity是否属于本应用（表示APP正在前台）
        return runningTopActivity == null ? false : runningTopActivity.contains(packageName);
    }
}
