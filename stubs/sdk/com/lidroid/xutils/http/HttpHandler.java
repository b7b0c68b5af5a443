// Stand-in for xUtils 2 (com.lidroid.xutils, not served by the registry): handle of a running HttpUtils request.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
