/*
 * A Volley request that asks for gzip in its headers. parseNetworkResponse runs on Volley's
 * network thread: it unzips the body only when Content-Encoding says gzip, then decodes it with
 * the header's charset, or UTF-8 when none is given. deliverResponse hands the text to the
 * listener on Volley's delivery thread.
 */
package com.dorlelor.adsdk.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A request for text that asks for a gzipped answer and unzips it.
 */
public class GZipRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public GZipRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map, so this request sends only this header and none from the base class.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            InputStream in = new ByteArrayInputStream(response.data);
            // Bodies with any other encoding, or none, are read as raw bytes.
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            // parseCacheHeaders lets Volley cache the text according to the response's cache
            // headers.
            return Response.success(out.toString(charset),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A corrupt gzip body or an unknown charset, both IOExceptions, becomes a ParseError,
            // which Volley routes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
