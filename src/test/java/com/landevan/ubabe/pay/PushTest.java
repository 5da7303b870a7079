/*
 * Drives the push service directly under Robolectric. One test checks that a received client id
 * ends up stored as the account's apns_token on the API server, and that a message's schema starts
 * screens. The other test fakes the running-task list to check the foreground test, and that no
 * home screen is started while the app is in front.
 */
package com.landevan.ubabe.pay;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.push.IgIntentService;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.mine.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own freshly created
     * service.
     */
    private final IgIntentService service = Robolectric.buildIntentService(IgIntentService.class).create().get();

    private void receive(String json) {
        // As the push stand-in's onHandleIntent hands a "payload" extra over.
        service.onReceiveMessageData(service, new GTTransmitMessage(json.getBytes()));
    }

    private static String nextScreen() {
        Intent intent = nextStartedActivity();
        // Null once no started activity is left, which the foreground test relies on.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // J30: the client id is bound with /push/bind; a message's schema opens, home first in the background
    @Test
    public void bindsClientIdAndRoutesMessages() {
        loginWithProfile();
        final String auth = AccountManager.getInstance().getAuthorization();
        // Prefixing the authorization makes the client id unique to this login, so the check below
        // matches only the token sent by this call.
        service.onReceiveClientId(service, "cid-" + auth);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("cid-" + auth).equals(server.account(auth).getString("apns_token"));
            }
        });

        receive("{\"schema\":\"ubabe://messages\"}");
        assertEquals(MessageActivity.class.getName(), nextScreen());
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    // Foreground check: only our package's top activity counts as in front
    @Test
    public void foregroundStartsNoHome() {
        // No task has been set yet, so the service must not see the app as in front.
        assertFalse(service.isAppInForeground(service));
        setTopActivity(new ComponentName("other.app", "other.app.Main"));
        assertFalse(service.isAppInForeground(service));

        setTopActivity(new ComponentName(service.getPackageName(), HomeActivity.class.getName()));
        assertTrue(service.isAppInForeground(service));
        receive("{\"schema\":\"ubabe://messages\"}");
        assertEquals(MessageActivity.class.getName(), nextScreen());
        // With the app in front, only the message screen opens and nothing follows it.
        assertNull(nextScreen());
    }

    private void setTopActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // The shadow then returns this single task as the activity manager's running tasks.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
