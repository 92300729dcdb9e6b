// Stand-in for the okhttputils library's StringCallback: only the members this app calls.
// Java on purpose: the app overrides these with both String and String? (Call and Call?) parameters,
// which only a Java (platform-typed) declaration accepts.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** The body of a 2xx answer, on the main thread. */
    public abstract void onResponse(String response, int id);

    /** A failed request or a non-2xx answer, on the main thread. */
    public abstract void onError(Call call, Exception e, int id);
}
