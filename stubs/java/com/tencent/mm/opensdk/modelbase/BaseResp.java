// Stand-in for the WeChat Open SDK's BaseResp: the answer to a request; the pay stand-in always
// answers ERR_USER_CANCEL (not paid).
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
