/*
 * Builds a request for each verb, runs it on a shared cached thread pool and reports the outcome
 * through ResponseCallback. client instead returns a dynamic proxy of an annotated interface,
 * backed by ProxyHttpClient. The headers applier and request wrapper are static and shared by all
 * requests. Setting them therefore affects every later send, including requests already queued but
 * not yet run.
 */
package com.fendavan.sdk.http;

import android.util.Log;

import com.fendavan.sdk.http.request.PostRequest;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP layer. Every request runs on a worker thread: the request wrapper decides when it
 * goes out, the headers applier adds the token and session just before it is sent, and the
 * callback gets success for a 2xx status and failure otherwise (code 0 when no reply arrived).
 */
public class RokoHttp {
    private static final String TAG = RokoHttp.class.getSimpleName();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so queued requests run in
     * parallel with no fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Null until setHeadersApplier is called; until then execute adds no headers of its own.
     */
    private static RokoHeadersApplier headersApplier;
    private static DefaultRequestWrapper requestWrapper = new DefaultRequestWrapper();

    /**
     * Sends the request as soon as it is handed on; subclasses may hold it back first.
     */
    public static class DefaultRequestWrapper {
        /**
         * Runs the request on the current pool thread. An override must call runnable for the
         * request to be sent and its callback run, and each call sends it again.
         */
        public void wrap(Request request, Runnable runnable) {
            runnable.run();
        }
    }

    public static void setHeadersApplier(RokoHeadersApplier applier) {
        headersApplier = applier;
    }

    public static void setRequestWrapper(DefaultRequestWrapper wrapper) {
        requestWrapper = wrapper;
    }

    @SuppressWarnings("unchecked")
    public static <T> T client(String baseUrl, Class<T> api) {
        // Every call of an interface method goes to a ProxyHttpClient holding this base URL.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class[]{api}, new ProxyHttpClient(baseUrl));
    }

    public static void GET(String url, ResponseCallback callback) {
        GET(url, null, callback);
    }

    public static void GET(String url, Map<String, String> headers, ResponseCallback callback) {
        // GET and DELETE go out as a PostRequest with no content type and no body.
        send(new PostRequest(url, RequestMethod.GET, headers), callback);
    }

    public static void POST(String url, Map<String, String> headers, String body) {
        // With a null callback the reply is still read, but it is not reported.
        POST(url, headers, body, null);
    }

    public static void POST(String url, Map<String, String> headers, String body, ResponseCallback callback) {
        POST(url, headers, body, callback, true);
    }

    /**
     * With wrapped false the request skips the request wrapper.
     */
    public static void POST(String url, Map<String, String> headers, String body, ResponseCallback callback, boolean wrapped) {
        send(new PostRequest(url, RequestMethod.POST, headers, ContentType.APPLICATION_JSON, body), callback, wrapped);
    }

    public static void PUT(String url, Map<String, String> headers, String body, ResponseCallback callback) {
        send(new PostRequest(url, RequestMethod.PUT, headers, ContentType.APPLICATION_JSON, body), callback);
    }

    public static void DELETE(String url, Map<String, String> headers, ResponseCallback callback) {
        send(new PostRequest(url, RequestMethod.DELETE, headers), callback);
    }

    public static void send(Request request, ResponseCallback callback) {
        send(request, callback, true);
    }

    /**
     * Returns at once, because both wrapping and sending happen on a pool thread. A wrapper may
     * therefore block without holding up the caller.
     */
    private static void send(final Request request, final ResponseCallback callback, final boolean wrapped) {
        final Runnable perform = new Runnable() {
            @Override
            public void run() {
                execute(request, callback);
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (wrapped) {
                    requestWrapper.wrap(request, perform);
                } else {
                    perform.run();
                }
            }
        });
    }

    private static void execute(Request request, ResponseCallback callback) {
        if (headersApplier != null) {
            // Applied on the worker thread just before sending, so it reads the settings as they
            // are at that moment. It runs before the header loop, so its headers go out along with
            // the caller's.
            headersApplier.apply(request);
        }
        Response response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            // Allows 15 s to connect and 30 s to read. A timeout throws an IOException, which ends
            // the request as code 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request instanceof PostRequest) {
                PostRequest post = (PostRequest) request;
                if (post.contentType != null) {
                    connection.setRequestProperty("Content-Type", post.contentType.getContentTypeString());
                }
                // A body is written only for POST and PUT; for GET and DELETE it is ignored.
                if (post.body != null && request.method != RequestMethod.GET && request.method != RequestMethod.DELETE) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(post.body.getBytes("UTF-8"));
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Below 400 the body is read from the input stream, otherwise from the error stream,
            // which may be null. This way 4xx and 5xx replies keep their body for failure.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new Response(code, in == null ? null : read(in));
            connection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, request.method + " " + request.url + " failed: " + e);
            // Any I/O failure, such as an unknown host or a timeout, becomes code 0 with no body,
            // which the check below sends to failure.
            response = new Response(0, null);
        }
        if (callback == null) {
            return;
        }
        // Example: 204 goes to success, while 304 and 404 go to failure.
        if (response.code >= 200 && response.code < 300) {
            callback.success(response);
        } else {
            callback.failure(response);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // An empty body comes back as null rather than an empty string.
        return out.size() == 0 ? null : out.toString("UTF-8");
    }
}
