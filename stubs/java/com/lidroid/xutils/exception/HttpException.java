// Stand-in for xUtils 2's HttpException: why an HttpUtils request failed (an HTTP status
// outside 2xx, or the I/O error that stopped it).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
