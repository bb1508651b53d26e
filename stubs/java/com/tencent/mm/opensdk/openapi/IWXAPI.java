// Stand-in for the WeChat Open SDK's IWXAPI (pay only; see WXAPIFactory: it answers unpaid,
// always).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Names the handler that gets the answers to this API's requests. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(PayReq req);
}
