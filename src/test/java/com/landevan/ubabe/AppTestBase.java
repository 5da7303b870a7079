/*
 * Base for the app's Robolectric tests, which run the real app against a local ApiServer that is
 * started once per JVM and whose address reaches the app through the "ubabe.server" system
 * property. Before every test it clears singletons that outlive Robolectric's per-test App, resets
 * the SDK test hooks, and waits until the backend config has loaded. The helpers drive the main
 * looper by hand: await() moves the clock in 10 ms steps while background HTTP threads run.
 * awaitRequest(), call() and the login helpers build on await(), and startNext() turns intents the
 * app recorded into running activities.
 */
package com.landevan.ubabe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.landevan.ubabe.core.ActivityStack;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.pay.PayManager;
import com.landevan.ubabe.core.message.MessageManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import platform.http.callback.HttpListener;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API server stand-in, started once in this JVM on a
 * free port that AppConfig reads from the "ubabe.server" property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Per-JVM counter that newPhone() mixes in, so numbers made within one run are distinct.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    /**
     * Shared by every test class in the JVM; tests read its request log, SMS codes and accounts.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // The static survives across test classes, so only the first class starts a server.
        if (server == null) {
            // Port 0 lets the server pick a free port, so parallel or repeated runs don't clash.
            server = ApiServer.start(0);
            // Set in @BeforeClass so the address is in place before any test's App reads it.
            System.setProperty("ubabe.server", server.baseUrl());
        }
    }

    /**
     * The order matters: the singletons are cleared before the screens are finished and the user
     * is logged out, so nothing from the previous test receives this test's events.
     */
    @Before
    public void resetApp() throws Exception {
        // Robolectric makes a new App for each test, while statics live on in the sandbox.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is private, so reflection is the only way to drop the default bus; the next
        // EventBus.getDefault() builds a fresh one without the old test's subscribers.
        bus.setAccessible(true);
        bus.set(null, null);
        Field pay = PayManager.class.getDeclaredField("instance"); // keeps a WeChat handle on an old App
        pay.setAccessible(true);
        pay.set(null, null);
        // Closes screens left open by the previous test so ActivityStack-wide actions, such as the
        // session-expiry logout, only touch this test's screens.
        ActivityStack.finishAll();
        if (AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().logout();
        }
        // Clears red-dot state that MessageManager keeps between tests.
        MessageManager.getInstance().setRedDots(null);
        // Resets the share, login-info, Alipay and WeChat test hooks to one fixed default, so each
        // test sets explicitly any answer it depends on.
        ShareAction.answerForTest(ShareAction.Answer.NOT_INSTALLED);
        UMShareAPI.platformInfoForTest(null);
        PayTask.resultStatusForTest("4000");
        WXAPIFactory.clientForTest(0);
        WXAPIFactory.paidForTest(false);
        // relations is filled from /config/backend when the App starts, so waiting for it means
        // every test begins with the config loaded.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppState.getInstance().relations.isEmpty();
            }
        });
    }

    /** Runs the main looper, moving the clock on, until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) {
        // Wall-clock deadline; the Robolectric clock moves 10 ms per loop and does not count
        // toward it.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before the first step, so a condition that already holds
            // returns without running the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                // Moves the main looper's clock 10 ms and runs what became due, such as posted
                // callbacks and delayed messages.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                // The real sleep gives the HTTP threads time to reach the server and post their
                // answers.
                Thread.sleep(5);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the server has had n requests to the path; answers the last one's params. */
    protected static Map<String, String> awaitRequest(final String path, final int n) {
        // server.requests(path) is the ordered list of parameter maps the server received for that
        // path; n counts from the start of the run, so callers pass a count read beforehand plus
        // one.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(path).size() >= n;
            }
        });
        // One more looper step after the request has been seen, before the parameters are
        // returned.
        idle();
        // Index n - 1 is the nth request, e.g. n = 3 gives the third one even if a fourth has
        // arrived since.
        return server.requests(path).get(n - 1);
    }

    /** Waits, without running the main looper, until the server has had n requests to the path. */
    protected static void awaitServed(String path, int n) throws InterruptedException {
        // Unlike awaitRequest, this never runs the main looper, so answers to the request stay
        // queued and undelivered. A test can then act before the app handles them.
        long end = System.currentTimeMillis() + 10000;
        while (server.requests(path).size() < n) {
            if (System.currentTimeMillis() > end) {
                fail("no request to " + path);
            }
            Thread.sleep(5);
        }
    }

    /**
     * A single 10 ms step of the main looper clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Eight digits after "139": the counter plus a nanoTime-derived block in the ten-thousands.
     * Counter 1 and nanoTime % 1000 = 537 give 5370000 + 1 = 5370001, so the result is
     * "13905370001". Counter values below 10000 stay in the low four digits.
     */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() + (int) (System.nanoTime() % 1000) * 10000);
    }

    /**
     * Takes alternating keys and values; a repeated key keeps its last value, and an odd count
     * throws when reading the missing value.
     */
    protected static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Steps by two so keyValues[i] is a key and keyValues[i + 1] its value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Sends a request through the app's ApiRequest and waits for its answer. */
    protected static void call(String path, Map<String, String> params) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals but must set the flag.
        final boolean[] done = {false};
        // Goes through the app's own ApiRequest, so the session header and server address are the
        // ones the app uses.
        new ApiRequest(path).post(params, new HttpListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        // Only onFinish sets the flag; onSuccess does nothing, so the helper returns whatever the
        // answer was.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Logs a new account in through the app's phone login, without a baby profile. */
    protected static String loginNewAccount() {
        // Logs out first so the new phone is not mixed up with an account left logged in by the
        // test.
        if (AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().logout();
        }
        final String phone = newPhone();
        // Type "1" asks the server for a login code; the server stores it under the phone and
        // smsCode(phone) hands it back.
        call("/sms/send_sms", params("phone", phone, "type", "1"));
        // Null is passed as the first argument, and login completes asynchronously, hence the wait
        // below.
        AccountManager.getInstance().loginWithPhone(null, phone, server.smsCode(phone));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().isLoggedIn();
            }
        });
        return phone;
    }

    /** Logs a new account in and gives it a baby profile, then loads the user info. */
    protected static String loginWithProfile() {
        // A new account has no baby yet; perfectdata gives it one before the user info is fetched.
        String phone = loginNewAccount();
        call("/userinfo/perfectdata", params("babe_name", "小宝", "babe_gender", "1",
                "babe_birthday", "2026-5-1", "relation", "妈妈"));
        // The app's cached user info doesn't change on its own after perfectdata, so it is fetched
        // again. The wait on babeName confirms the fetched profile reached AccountManager.
        AppApi.fetchUserInfo();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小宝".equals(AccountManager.getInstance().getBabeInfo().babeName);
            }
        });
        return phone;
    }

    /**
     * Each call removes and answers the oldest recorded started intent, or null once none are
     * left.
     */
    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen named by the next started intent, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> type) {
        // Intents for other screens are consumed while searching, so a later startNext cannot see
        // them.
        Intent intent = nextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStartedActivity();
        }
        if (intent == null) {
            fail("no " + type.getSimpleName() + " was started");
        }
        // setup() runs create, start, post-create, resume and visible, as Android would when the
        // intent is started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Both overloads assume the id names a TextView or a subclass of it; another view type fails
     * the cast.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the most recent toast shown in this test's Robolectric environment.
     */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
