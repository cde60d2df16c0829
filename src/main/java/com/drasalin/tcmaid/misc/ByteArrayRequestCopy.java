/*
 * Volley request that returns the raw response body as a byte array, with caching turned off and
 * form parameters given at construction. parseNetworkResponse runs first, storing the response
 * headers in a public field and wrapping the bytes. Volley then passes the bytes to
 * deliverResponse, which forwards them through deliverBytes to the listener.
 */
package com.drasalin.tcmaid.misc;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

class ByteArrayRequestCopy extends Request<byte[]>
{
    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;
    public Map<String, String> responseHeaders;

    protected void deliverResponse(byte[] response)
    {
        deliverBytes(response);
    }

    public ByteArrayRequestCopy(int method, String url, Response.Listener<byte[]> responseListener, Response.ErrorListener errorlistener, HashMap<String, String> hashmap)
    {
        super(method, url, errorlistener);
        setShouldCache(false);
        listener = responseListener;
        params = hashmap;
    }

    protected Map<String, String> getParams()
    {
        return params;
    }

    protected void deliverBytes(byte[] bytes)
    {
        listener.onResponse(bytes);
    }

    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse)
    {
        // The headers are kept so a caller can read them after delivery. Each parse replaces the
        // previous map.
        responseHeaders=networkResponse.headers;
        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
}
