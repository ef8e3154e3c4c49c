// Part of the replacement for the FFmpeg wrapper library (not served here): hears loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Unlike the library's handler, this one has no onStart or onFinish.
 */
public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
