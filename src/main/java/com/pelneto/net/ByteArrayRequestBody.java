/*
 * Sends a byte array as an OkHttp request body in 8 KB chunks, reporting the running byte count to
 * a listener after each chunk. The length reported to OkHttp is the array length taken at
 * construction.
 */
package com.pelneto.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ByteArrayRequestBody extends RequestBody {

  public interface UploadProgressListener {

    void onProgress(long bytesWritten, long totalBytes);
  }

  private MediaType contentType;
  private byte[] content;
  private long size;
  private UploadProgressListener listener;

  public ByteArrayRequestBody(MediaType contentType,
                              byte[] content,
                              UploadProgressListener listener) {
    this.contentType = contentType;
    this.content = content;
    this.size = content.length;
    this.listener = listener;
  }

  @Override public long contentLength() {
    return size;
  }

  @Override public MediaType contentType() {
    return contentType;
  }

  /**
   * For 20000 bytes the listener gets 8192, 16384, then 20000. The loop runs at least once, so an
   * empty array still reports (0, 0). The listener is called on every pass and must be non-null.
   */
  @Override public void writeTo(BufferedSink outputStream) throws IOException {
    int offset = 0;
    boolean emitEveryLoop = true;
    int chunkSize = 2 << 12;//8K chunks
    while (emitEveryLoop) {
      long byteCount = Math.min(chunkSize, Math.abs(size - offset));
      outputStream.write(content, offset, (int) byteCount);
      offset += byteCount;
      emitEveryLoop = offset < size;
      listener.onProgress(offset, this.contentLength());
    }
  }
}
