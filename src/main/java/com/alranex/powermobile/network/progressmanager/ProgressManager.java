/*
 * Reports OkHttp upload progress per URL. The network interceptor installed by with looks up
 * listeners for the request's URL. When there are listeners and a body, it swaps in a body that
 * counts bytes as OkHttp writes them. Each change of whole percent, and any IOException from the
 * call, is posted to every listener through a main-looper Handler. Registration and lookup are
 * synchronized, and the interceptor iterates its own copy of the list.
 */
package com.alranex.powermobile.network.progressmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alranex.powermobile.network.progressmanager.body.ProgressInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Reports upload progress: the request body of any request whose URL has listeners is counted as
 * it is written, and the listeners hear of it on the main thread.
 */
public class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    private final Map<String, List<ProgressListener>> requestListeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ProgressManager getInstance() {
        return instance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> {
            Request request = chain.request();
            List<ProgressListener> listeners = listeners(request.url().toString());
            if (listeners.isEmpty() || request.body() == null) {
                return chain.proceed(request);
            }
            // This timestamp is both the id passed to onError and the start time from which
            // ProgressInfo measures speed.
            long id = SystemClock.elapsedRealtime();
            try {
                return chain.proceed(request.newBuilder()
                        .method(request.method(), new ProgressRequestBody(request.body(), listeners, id)).build());
            } catch (IOException e) {
                // Each listener hears of the failure on the main thread, and rethrowing keeps the
                // call failing for its caller.
                for (ProgressListener listener : listeners) {
                    handler.post(() -> listener.onError(id, e));
                }
                throw e;
            }
        });
    }

    public synchronized void addRequestListener(String url, ProgressListener listener) {
        HttpUrl parsed = HttpUrl.parse(url);
        String key = parsed == null ? url : parsed.toString();
        List<ProgressListener> listeners = requestListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            requestListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    private synchronized List<ProgressListener> listeners(String url) {
        List<ProgressListener> listeners = requestListeners.get(url);
        // Returns a copy, so the interceptor can iterate while other threads add listeners; a URL
        // with no listeners yields an empty list.
        return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
    }

    private class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final List<ProgressListener> listeners;
        private final long start;

        ProgressRequestBody(RequestBody delegate, List<ProgressListener> listeners, long start) {
            this.delegate = delegate;
            this.listeners = listeners;
            this.start = start;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; when the delegate reports -1 for an unknown length,
            // ProgressInfo gives 0 percent throughout.
            long contentLength = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int percent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    ProgressInfo info = new ProgressInfo(written, contentLength, SystemClock.elapsedRealtime() - start);
                    // Only a change of whole percent is posted, and the first write always posts
                    // because percent starts at -1. For example, a 200-byte body written one byte
                    // at a time posts 101 times, once per percent, not 200 times.
                    if (info.getPercent() != percent) {
                        percent = info.getPercent();
                        for (ProgressListener listener : listeners) {
                            handler.post(() -> listener.onProgress(info));
                        }
                    }
                }
            });
            delegate.writeTo(counting);
            // The buffered wrapper holds back its last bytes until flushed, so without this step
            // the tail would not reach the real sink and the final percent would not be posted.
            counting.flush();
        }
    }
}
