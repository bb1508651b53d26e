// Stand-in for xUtils 2's ResponseInfo: the answer of an HttpUtils request; result holds its body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
