/*
 * Receives results from the WeChat open SDK: the launching intent goes to handleIntent, which
 * calls back onReq or onResp, and only a successful login hands its auth code to ListenerManager.
 */
package com.prirovio.bee.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.prirovio.bee.Constants;
import com.prirovio.bee.manager.ListenerManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享的回调：登录成功后把code交给ListenerManager
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.APP_ID, false).handleIntent(getIntent(), this);
        // Finished at once, since the activity only relays the intent and shows nothing.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The type check makes the SendAuth.Resp cast below hold; failed, cancelled and other
        // responses are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ListenerManager.getInstance().sendData(((SendAuth.Resp) resp).code);
        }
    }
}
