/*
 * Wraps each response body so that every read from it is counted and reported to one
 * ProgressListener. Type and length pass through from the original body, and the response is
 * rebuilt with the wrapper so that callers read through it.
 */
package com.zallabex.zmnmodule.network.wget;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Counts the bytes of each response body as it is read and tells the listener.
 */
public class ProgressInterceptor implements Interceptor {
    private final ProgressListener progressListener;

    public ProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        final ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        ResponseBody counted = new ResponseBody() {
            private BufferedSource source;

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                // Built once and then reused, so repeated source() calls share one running total
                // instead of starting again at 0.
                if (source == null) {
                    source = Okio.buffer(new ForwardingSource(body.source()) {
                        long total = 0;

                        @Override
                        public long read(Buffer sink, long byteCount) throws IOException {
                            long read = super.read(sink, byteCount);
                            // The end-of-stream -1 adds nothing. For example, reads of 8192 and
                            // 100 bytes and then -1 report 8192, 8292 and 8292, with done true
                            // only on the last.
                            total += read != -1 ? read : 0;
                            // Called on every read, so the listener runs on the reading thread;
                            // contentLength is -1 when the server sends no length.
                            progressListener.onProgress(total, body.contentLength(), read == -1);
                            return read;
                        }
                    });
                }
                return source;
            }
        };
        return response.newBuilder().body(counted).build();
    }
}
