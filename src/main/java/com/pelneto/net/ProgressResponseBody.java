/*
 * Wraps a response body so every read from source() reports download progress: bytes read so far,
 * this body's length, an overall length and whether the stream ended. The overall length is 0
 * until parseContentRange is called, which takes it from the Content-Range header for partial
 * downloads.
 */
package com.pelneto.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

  private final ResponseBody body;
  private final DownloadProgressListener listener;
  /**
   * Created once and reused, so repeated source() calls share one stream and one running count.
   */
  private BufferedSource bufferedSource;
  private long totalLength;

  public ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
    this.body = body;
    this.listener = listener;
  }

  private Source wrapSource(Source source) {
    return new ForwardingSource(source) {
      long totalBytesRead = 0L;

      @Override public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A read of -1 marks the end of the stream; it adds nothing but still reports, with done
        // set to true.
        totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
        listener.onProgress(
            totalBytesRead, contentLength(), getTotalLength(), (bytesRead == -1));
        return bytesRead;
      }
    };
  }

  @Override public long contentLength() {
    return body.contentLength();
  }

  @Override public MediaType contentType() {
    return body.contentType();
  }

  @Override public BufferedSource source() {
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(wrapSource(body.source()));
    }
    return bufferedSource;
  }

  public long getTotalLength() {
    return totalLength;
  }

  /**
   * For "bytes 1000-1999/5000" the part after "/" gives 5000. With no headers, no header value, no
   * "/" or an unparsable total such as "*", the body's own length set first is kept.
   */
  public void parseContentRange(Headers headers) {
    totalLength = contentLength();
    if (headers == null) return;
    String range = headers.get("Content-Range");
    if (TextUtils.isEmpty(range)) return;
    String rangeParts[] = range.split("/");
    if (rangeParts == null || rangeParts.length < 2) return;
    try {
      String totalSizeStr = rangeParts[1];
      totalLength = Long.parseLong(totalSizeStr);
    } catch (Exception e) {
      //ignored, we fall back to contentLength
    }
  }

  public interface DownloadProgressListener {

    void onProgress(long bytesRead, long contentLength, long totalContentLength, boolean done);
  }
}
