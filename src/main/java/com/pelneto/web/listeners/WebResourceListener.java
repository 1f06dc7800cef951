/*
 * Reports each downloaded image by its path alone, with no request id.
 */
package com.pelneto.web.listeners;

public interface WebResourceListener {
    void onImageDownloaded(String imagePath);
}
