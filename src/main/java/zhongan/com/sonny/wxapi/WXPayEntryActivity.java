package zhongan.com.sonny.wxapi;

import android.os.Bundle;

import com.landevan.ubabe.core.App;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.pay.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat pay callback: WeChat opens this screen by its name under the app's package with the
 * outcome of a payment that PayManager handed over. The outcome is posted as a PayResult, then
 * the screen finishes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only errCode 0 counts as success, like Alipay's "9000"; any other code becomes FAIL
        // carrying that code.
        if (resp.errCode == 0) {
            Router.toast(App.getInstance(), "支付成功。");
            EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.WECHAT_PAY,
                    PayResult.PayStatus.SUCCESS));
            AppApi.fetchFrontendConfig();
        } else {
            EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.WECHAT_PAY,
                    PayResult.PayStatus.FAIL, resp.errCode + ""));
        }
    }
}
