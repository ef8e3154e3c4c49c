// Part of the replacement for the FFmpeg wrapper library (not served here).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
