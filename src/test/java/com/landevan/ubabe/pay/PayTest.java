package com.landevan.ubabe.pay;

import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.pay.PayResult;
import com.landevan.ubabe.home.HomeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import zhongan.com.sonny.R;
import zhongan.com.sonny.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    /**
     * Collects every PayResult posted after it is registered; the list is a CopyOnWriteArrayList
     * so the test can read it while events are still being added.
     */
    public static class Results {
        public final List<PayResult> list = new CopyOnWriteArrayList<>();

        public void onEventMainThread(PayResult result) {
            list.add(result);
        }
    }

    // J28: the pay page's links: WeChat without a client can't pay; Alipay answers unpaid, then paid
    @Test
    public void payPageLinksPay() throws Exception {
        loginWithProfile();
        WebView web = openPayPage();
        List<String> links = payLinks();
        // Link 0 orders with type 1 (WeChat) and link 1 with type 2 (Alipay), as the order
        // requests below show.
        assertEquals("ubabe://unifiedorder?type=2&goodsId=1", links.get(1));

        // No WeChat client is set in this test, so the WeChat link still orders but cannot pay.
        tap(web, links.get(0));
        awaitToast("无法支付");
        assertEquals("1", awaitMine("/payapp/unifiedorder", 1).get("type"));
        tap(web, links.get(1));
        // PayTask answers 4000 here, which is shown as a failure with its code.
        awaitToast("支付失败，错误码：4000");
        assertEquals("2", awaitMine("/payapp/unifiedorder", 2).get("type"));

        int frontend = mine("/config/frontend").size();
        // With 9000 the same link is answered as paid, and that success also refetches
        // /config/frontend.
        PayTask.resultStatusForTest("9000");
        tap(web, links.get(1));
        awaitToast("支付成功。");
        awaitMine("/config/frontend", frontend + 1);
    }

    // J28: WeChat answers paid through its callback screen, which reloads home, class list and config
    @Test
    public void wechatPaidAnswerReloadsHomeClassListAndConfig() throws Exception {
        loginWithProfile();
        WebView web = openPayPage();
        Results results = new Results();
        EventBus.getDefault().register(results);
        int index = mine("/ubabe/index").size();
        int lists = mine("/lesson/initLists").size();
        int frontend = mine("/config/frontend").size();

        // clientForTest sets a client reporting that API; paidForTest makes its answer paid.
        WXAPIFactory.clientForTest(570425345);
        WXAPIFactory.paidForTest(true);
        // payWithWechat returns the callback screen, which finishes once it has handled the
        // answer.
        assertTrue(payWithWechat(web).isFinishing());
        awaitToast("支付成功。");
        assertEquals(PayResult.PayPlatform.WECHAT_PAY, results.list.get(0).platform);
        assertEquals(PayResult.PayStatus.SUCCESS, results.list.get(0).status);
        // Each reload is awaited on its own, so the order in which they arrive doesn't matter.
        awaitMine("/ubabe/index", index + 1);
        awaitMine("/config/frontend", frontend + 1);
        awaitMine("/lesson/initLists", lists + 1);
    }

    // Alipay order string: fixed key order, sign last, values URL-encoded; 6001 fails without a toast
    @Test
    public void alipayOrderStringAndCancel() throws Exception {
        loginWithProfile();
        Results results = new Results();
        EventBus.getDefault().register(results);
        PayTask.resultStatusForTest("6001");
        // Routed from a WebshellActivity with no page, since only the order string and the result
        // are checked.
        Router.route(Robolectric.buildActivity(WebshellActivity.class).setup().get(), "ubabe://unifiedorder?type=2&goodsId=3");
        awaitSize(results.list, 1);

        PayResult result = results.list.get(0);
        assertEquals(PayResult.PayStatus.FAIL, result.status);
        assertEquals("6001", result.code);
        assertNull(latestToast());
        String[] pairs = PayTask.lastOrderInfo.split("&");
        // The regex turns every "=value&" into "=", leaving only the keys in order; this proves
        // the key order and that sign comes last.
        assertEquals("app_id=biz_content=charset=method=notify_url=sign_type=timestamp=version=sign=",
                PayTask.lastOrderInfo.replaceAll("=[^&]*&?", "="));
        assertEquals("app_id=2000000000000001", pairs[0]);
        // biz_content is URL-encoded JSON that begins with out_trade_no.
        assertTrue(pairs[1], pairs[1].startsWith("biz_content=%7B%22out_trade_no%22%3A%22"));
        assertTrue(URLDecoder.decode(pairs[1], "utf-8").contains("\"subject\":\"彩虹叠叠杯\""));
        // The notify url is the server base with ':' and '/' percent-encoded; checking pairs[4]
        // also proves it is the fifth key.
        assertEquals("notify_url=" + server.baseUrl().replace(":", "%3A").replace("/", "%2F") + "%2Fpayapp%2Fnotify", pairs[4]);
    }

    // WeChat: a client from API 570425345 on gets the server's order; its default answer is unpaid
    @Test
    public void wechatClientGetsTheOrderAndAnswersUnpaid() throws Exception {
        loginWithProfile();
        WebView web = openPayPage();
        Results results = new Results();
        EventBus.getDefault().register(results);
        int toasts = ShadowToast.shownToastCount();

        WXAPIFactory.clientForTest(570425345);
        payWithWechat(web);
        // The last request sent to the client is the PayReq built from the server's order.
        PayReq req = (PayReq) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
        assertEquals("wx0000000000000001", req.appId);
        assertEquals("1000000001", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(PayResult.PayPlatform.WECHAT_PAY, results.list.get(0).platform);
        assertEquals(PayResult.PayStatus.FAIL, results.list.get(0).status);
        // Without paidForTest the client answers "-2", posted as a FAIL.
        assertEquals("-2", results.list.get(0).code);
        // The toast count is unchanged, so this failure shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Opens the pay page from the home's course tab, as a user does; answers its WebView. */
    private static WebView openPayPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_course).performClick();
        // The course tab loads the class list; waiting for the first such request lets it finish
        // before the pay page is routed.
        awaitMine("/lesson/initLists", 1);
        Router.route(home, "ubabe://payPage");
        WebView web = (WebView) startNext(WebshellActivity.class).findViewById(R.id.web_view);
        // Robolectric's WebView only records the url it was asked to load.
        assertEquals(AppConfig.getPayPageUrl(), shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The pay page's app links, WeChat first: Robolectric's WebView loads no page, so it is read here. */
    private static List<String> payLinks() throws Exception {
        Matcher link = Pattern.compile("href=\"(ubabe://[^\"]+)\"").matcher(
                new Scanner(new URL(AppConfig.getPayPageUrl()).openStream(), "UTF-8").useDelimiter("\\A").next());
        List<String> links = new ArrayList<>();
        while (link.find()) {
            // HTML writes & in attributes as &amp;; it is undone so the link matches what a tap
            // hands the app.
            links.add(link.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    /** Follows a link of the page as a tap would. */
    private static void tap(WebView web, String link) {
        // true means the app took the link itself instead of loading it in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    /** Taps the page's WeChat link; answers the pay callback screen that WeChat opens, started as Android would. */
    private static WXPayEntryActivity payWithWechat(WebView web) throws Exception {
        // The WeChat request is awaited against this baseline before the callback screen is
        // started.
        int sent = WXAPIFactory.SENT_REQUESTS.size();
        tap(web, payLinks().get(0));
        awaitSize(WXAPIFactory.SENT_REQUESTS, sent + 1);
        return startNext(WXPayEntryActivity.class);
    }

    /** This account's requests to the path. */
    private static List<Map<String, String>> mine(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> params : server.requests(path)) {
            // The server records each request's authorization as _authorization; requests of other
            // logins are dropped.
            if (AccountManager.getInstance().getAuthorization().equals(params.get("_authorization"))) {
                list.add(params);
            }
        }
        return list;
    }

    private static Map<String, String> awaitMine(final String path, final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine(path).size() >= n;
            }
        });
        // n counts from one, so the n-th request is at index n - 1, and later ones are ignored.
        return mine(path).get(n - 1);
    }

    private static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text
                // doesn't end the wait.
                return text.equals(latestToast());
            }
        });
    }

    private static void awaitSize(final List<?> list, final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least n, so extra entries also end the wait.
                return list.size() >= n;
            }
        });
    }
}
