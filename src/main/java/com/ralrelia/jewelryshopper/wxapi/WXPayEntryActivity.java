package com.ralrelia.jewelryshopper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to a payment: posts event 8 (paid) or 9 (not paid) to the waiting screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, ShopConfiguration.getInstance().getWXAppId4Share());
        mApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        int what = resp.errCode == BaseResp.ErrCode.ERR_OK ? MessageEvent.EVENT_PAY_SUCCESS : MessageEvent.EVENT_PAY_FAIL;
        EventBus.getDefault().post(new MessageEvent(resp.errStr, what));
    }
}
