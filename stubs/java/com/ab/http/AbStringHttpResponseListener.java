// Stand-in for the AndBase library's AbStringHttpResponseListener: the callbacks of a request
// made through AbHttpUtil, all called on the main thread. Callers override the ones they need
// (some leave out onSuccess), so each has an empty default.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

    /** Before the request goes out. */
    public void onStart() {
    }

    /** A 2xx answer with its body as text. */
    public void onSuccess(int statusCode, String content) {
    }

    /** Any other answer (its status and body) or a failed connection (status 0, body null). */
    public void onFailure(int statusCode, String content, Throwable error) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
