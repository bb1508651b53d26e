// Stand-in for the WeChat Open SDK's pay API, a billing service that is not rebuilt here: it
// answers unpaid, always. sendReq hands the request's answer (BaseResp.ErrCode.ERR_USER_CANCEL,
// "未支付") on the main thread to the handler given to handleIntent; nothing is ever paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new UnpaidApi();
    }

    private static class UnpaidApi implements IWXAPI {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private IWXAPIEventHandler eventHandler;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            eventHandler = handler;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            final IWXAPIEventHandler handler = eventHandler;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseResp resp = new BaseResp();
                    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    resp.errStr = "未支付";
                    if (handler != null) {
                        handler.onResp(resp);
                    }
                }
            });
            return true;
        }
    }
}
