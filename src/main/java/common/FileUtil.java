package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File helpers of the SDK.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file or folder (recursively); a blank path does nothing. True when nothing is left. */
    public static boolean deleteFile(@Nullable String path) {
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean deleteRecursively(@NotNull File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Hex (lower case) MD5 of the file, null when it cannot be read. */
    @Nullable
    public static String md5(@NotNull File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
