// Stand-in for the WeChat Open SDK's PayReq: the order the app's server made, handed to the pay
// stand-in (which answers unpaid, always).
package com.tencent.mm.opensdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
