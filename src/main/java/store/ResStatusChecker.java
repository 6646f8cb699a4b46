package store;

import api.ResStatus;
import common.ResEntity;
import delivery.DeliveryClient;
import org.jetbrains.annotations.NotNull;

/**
 * Compares a resource's copies on the device with the version the delivery client holds.
 */
public final class ResStatusChecker {

    @NotNull
    private final LocalResStore local;
    @NotNull
    private final DeliveryClient client;
    @NotNull
    private final PresetResStore preset;

    public ResStatusChecker(@NotNull LocalResStore local, @NotNull DeliveryClient client, @NotNull PresetResStore preset) {
        this.local = local;
        this.client = client;
        this.preset = preset;
    }

    /**
     * NONE without a copy; UPDATE_AVAILABLE when the held config is newer than the best copy; else
     * PRESET when the best copy is the shipped one, LATEST when it is the stored one.
     */
    @NotNull
    public ResStatus check(@NotNull String resId) {
        ResEntity stored = local.getRes(resId);
        ResEntity shipped = preset.getRes(resId);
        if (stored == null && shipped == null) {
            return ResStatus.NONE;
        }
        boolean presetBest = shipped != null && (stored == null || shipped.version > stored.version);
        long bestVersion = presetBest ? shipped.version : stored.version;
        if (client.getVersion(resId) > bestVersion) {
            return ResStatus.UPDATE_AVAILABLE;
        }
        return presetBest ? ResStatus.PRESET : ResStatus.LATEST;
    }
}
