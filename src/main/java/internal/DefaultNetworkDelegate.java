/*
 * Performs text HTTP requests and file downloads over HttpURLConnection, using the timeouts fixed
 * at construction. request sends an optional UTF-8 JSON body and returns the response body as a
 * string, an empty string for 304 or 204, and null for other codes outside 2xx or for I/O errors.
 * download streams into a .tmp sibling and then moves it into place, reporting progress as it
 * goes. Both methods share open for connection setup and copy for the byte loop.
 */
package internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import common.Logger;
import delegate.DownloadDelegate;
import delegate.NetworkDelegate;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Requests and downloads with HttpURLConnection. Timeouts in milliseconds (default 10 s each).
 */
public final class DefaultNetworkDelegate implements NetworkDelegate, DownloadDelegate {
    private static final String TAG = "DefaultNetworkDelegate";
    private static final int DEFAULT_TIMEOUT = 10000;

    private final int connectTimeout;
    private final int readTimeout;

    public DefaultNetworkDelegate(@NotNull Context context, int connectTimeout, int readTimeout) {
        // The context is checked for null but not kept.
        Intrinsics.checkNotNullParameter(context, "context");
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Kotlin default constructor: mask 2 gives the default connect timeout, 4 the default read timeout.
     */
    public DefaultNetworkDelegate(Context context, int connectTimeout, int readTimeout, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 ignores both passed values and gives 10000 ms for connect and read; mask
        // 0 uses them as given.
        this(context, (mask & 2) != 0 ? DEFAULT_TIMEOUT : connectTimeout, (mask & 4) != 0 ? DEFAULT_TIMEOUT : readTimeout);
    }

    @Override
    @Nullable
    public String request(@NotNull String method, @NotNull String url, @Nullable String body) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(url, "url");
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod(method);
            if (body != null) {
                // setDoOutput must come before getOutputStream; with no body nothing is written
                // and only the method is sent.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // 304 and 204 carry no body, so they count as success with empty text, which callers
            // can tell apart from a null failure.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED || code == HttpURLConnection.HTTP_NO_CONTENT) {
                return "";
            }
            // Only 2xx codes other than 204 get past this check and have their body read.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                Logger.e(TAG, method + " " + url + " answered " + code);
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                // A total of -1 and no listener make copy read to the end of the stream without
                // reporting progress.
                copy(in, bytes, -1, null);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, method + " " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public boolean download(@NotNull String url, @NotNull String destPath, @Nullable Progress listener) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(destPath, "destPath");
        File dest = new File(destPath);
        // Writing to a .tmp sibling means a partial download never shows up at destPath.
        File tmp = new File(destPath + ".tmp");
        HttpURLConnection conn = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked; if the folder is missing, FileOutputStream
                // throws and the catch returns false.
                parent.mkdirs();
            }
            conn = open(url);
            int code = conn.getResponseCode();
            // Only exactly 200 counts; 206 or any other 2xx code returns false.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "download " + url + " answered " + code);
                return false;
            }
            // This is -1 when the server sends no length, and then copy reports nothing until the
            // final 1.
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out, total, listener);
            }
            // An existing file is deleted first because renameTo may not replace it; a failed
            // delete or rename returns false.
            if ((dest.exists() && !dest.delete()) || !tmp.renameTo(dest)) {
                Logger.e(TAG, "download " + url + ": cannot move to " + destPath);
                return false;
            }
            if (listener != null) {
                // Sent after the rename, so 1 means the file is in place, even when the length was
                // unknown.
                listener.onProgress(1f);
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "download " + url + " failed", e);
            return false;
        } finally {
            // Removes a leftover tmp file after a failure; after a successful rename no tmp file
            // remains, and delete just returns false.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        // Turning off caches means every request and download goes to the server.
        conn.setUseCaches(false);
        return conn;
    }

    /** Copies in to out; with a known total, tells the listener the share done after each chunk. */
    private static void copy(InputStream in, OutputStream out, long total, @Nullable Progress listener) throws IOException {
        // Reads in 8 KiB chunks; progress is reported after each one.
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (listener != null && total > 0) {
                // Example: with a total of 20000, chunks of 8192 report 0.4096, 0.8192 and then
                // 1.0; min keeps the value at 1 when more bytes arrive than announced.
                listener.onProgress(Math.min(1f, (float) done / total));
            }
        }
    }
}
