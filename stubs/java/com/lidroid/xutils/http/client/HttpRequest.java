// Stand-in for xUtils 2's HttpRequest: holds the HttpMethod names an HttpUtils request takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
