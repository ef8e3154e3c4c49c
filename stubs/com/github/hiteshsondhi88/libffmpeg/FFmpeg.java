// Replacement for the FFmpeg wrapper library (not served here): it runs the machine's ffmpeg
// binary (Debian's package ffmpeg) with the given arguments on a thread of its own and reports
// to the handlers on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /**
     * The context is ignored here, whereas the library keeps it to find the binary it installs in
     * the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports success when the binary runs, failure when it can't be started or fails. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This stub never throws FFmpegNotSupportedException, unlike the library, which throws it
        // when no bundled binary fits the device's CPU.
        new Thread(new Runnable() {
            public void run() {
                boolean works;
                try {
                    works = runBinary(Arrays.asList(BINARY, "-version"), null) == 0;
                } catch (IOException | InterruptedException e) {
                    works = false;
                }
                final boolean loaded = works;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (loaded) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                List<String> command = new ArrayList<>();
                command.add(BINARY);
                command.addAll(Arrays.asList(cmd));
                final StringBuilder output = new StringBuilder();
                int exit;
                try {
                    exit = runBinary(command, new LineListener() {
                        public void onLine(final String line) {
                            output.append(line).append('\n');
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    handler.onProgress(line);
                                }
                            });
                        }
                    });
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exit = -1;
                }
                final boolean success = exit == 0;
                mainHandler.post(new Runnable() {
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private interface LineListener {
        void onLine(String line);
    }

    private int runBinary(List<String> command, LineListener listener) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            if (listener != null) {
                listener.onLine(line);
            }
        }
        return process.waitFor();
    }
}
