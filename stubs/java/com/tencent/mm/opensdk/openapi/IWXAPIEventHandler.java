// Stand-in for the WeChat Open SDK's IWXAPIEventHandler: gets the answer to a payment request
// (the stand-in answers unpaid, always).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
