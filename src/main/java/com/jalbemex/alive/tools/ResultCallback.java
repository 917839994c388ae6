package com.jalbemex.alive.tools;

/**
 * Result of an image step. code tells what value is: the thumbnail savers pass a local file path
 * (BitmapSaver with code 0), StorageUploader passes a download URL with code 1.
 */
public interface ResultCallback {
    void onResult(int code, String value);
}
