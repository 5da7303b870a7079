// Stand-in for the push SDK (com.igexin.sdk): the service the push channel delivers its events to.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives push events as Intents and hands each to its callback: extra "clientid" (String)
 * to onReceiveClientId, "payload" (byte[]) to onReceiveMessageData, "online" (boolean) to
 * onReceiveOnlineState, "pid" (int) to onReceiveServicePid, "cmd_action" (int) to
 * onReceiveCommandResult. The context given is the service.
 */
public abstract class GTIntentService extends IntentService {

    private static final String EXTRA_CLIENT_ID = "clientid";
    private static final String EXTRA_PAYLOAD = "payload";
    private static final String EXTRA_ONLINE = "online";
    private static final String EXTRA_PID = "pid";
    private static final String EXTRA_CMD_ACTION = "cmd_action";

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /**
     * No push channel runs here, so, unlike the push SDK, no event arrives unless a caller starts
     * this service with an intent carrying these extras.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_ONLINE)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        if (intent.hasExtra(EXTRA_CMD_ACTION)) {
            onReceiveCommandResult(this, new GTCmdMessage(intent.getIntExtra(EXTRA_CMD_ACTION, 0)));
        }
    }
}
