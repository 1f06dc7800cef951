/*
 * Wraps another request body to report upload progress. Length and media type pass through
 * unchanged, and the wrapped body writes through a counting sink that reports the cumulative byte
 * count after each write.
 */
package com.pelneto.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
  public interface ProgressListener {
    void onProgress(long sentBytes, long totalBytes);
  }

  private RequestBody body;
  private ProgressListener progressListener;

  public ProgressRequestBody(RequestBody body, ProgressListener listener) {
    this.body = body;
    progressListener = listener;
  }

  @Override public long contentLength() throws IOException {
    return body.contentLength();
  }

  @Override public MediaType contentType() {
    return body.contentType();
  }

  @Override public void writeTo(BufferedSink sink) throws IOException {
    BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
    body.writeTo(bufferedSink);
    // Flushing pushes the last buffered bytes through the counting sink before returning; without
    // it the tail would be neither sent nor reported.
    bufferedSink.flush();
  }

  private final class CountingSink extends ForwardingSink {
    /**
     * A new sink is made for each writeTo call, so a body that is sent again counts from zero.
     */
    private long bytesWritten;
    public CountingSink(Sink delegate) {
      super(delegate);
    }
    @Override public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);
      bytesWritten += byteCount;
      progressListener.onProgress(bytesWritten, contentLength());
    }
  }
}
