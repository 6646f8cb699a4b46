package callback;

import org.jetbrains.annotations.Nullable;

/**
 * Answer to DeliveryClient.reportQrCode: whether the server accepted the content, and its message.
 */
public interface QrCodeCallback {
    void onResult(boolean success, @Nullable String message);
}
