/*
 * Inherits the parent's onCreate, so pay results reach onResp here; a failed payment reports its
 * errCode, and a paid one asks the server for the order's status.
 */
package com.prirovio.bee.wxapi;

import com.prirovio.bee.Constants;
import com.prirovio.bee.listener.HttpGetCallBack;
import com.prirovio.bee.manager.ListenerManager;
import com.prirovio.bee.utils.HttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;

import okhttp3.Response;

/**
 * 微信支付的回调：成功后向后台查询该订单的支付状态，失败或取消时返回errCode
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // The code as text, so -2 is sent as "-2".
            ListenerManager.getInstance().sendPayResult(String.valueOf(resp.errCode));
            return;
        }
        HttpUtils.HttpGet(Constants.PAY_STATUS + "?tradeId=" + Constants.tradeId, new HttpGetCallBack() {
            @Override
            public void httpCallBack(Response response) throws IOException {
                // Runs on OkHttp's thread after the activity has already finished; the body text
                // is passed on unchanged.
                ListenerManager.getInstance().sendPayResult(response.body().string());
            }
        });
    }
}
