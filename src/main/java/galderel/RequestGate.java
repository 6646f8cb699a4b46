package galderel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.LoadError;
import common.ResEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets one request per resource and kind run at a time; the ones refused meanwhile hear the running
 * one's result.
 */
public final class RequestGate {

    public static final RequestGate INSTANCE = new RequestGate();

    private final HashMap<String, ResRequest> running = new HashMap<>();
    private final HashMap<String, List<ResRequest>> waiting = new HashMap<>();

    private RequestGate() {
    }

    /**
     * True when req may run; false when it waits for the running one. A held request downloads nothing
     * itself, so its batch does not wait for it before releasing its downloads.
     */
    public boolean allow(@NotNull ResRequest req) {
        synchronized (this) {
            String key = req.gateKey();
            if (!running.containsKey(key)) {
                running.put(key, req);
                return true;
            }
            List<ResRequest> list = waiting.get(key);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(key, list);
            }
            list.add(req);
        }
        req.markBatchDone();
        return false;
    }

    /** Called by a finishing request; does nothing for one the gate did not let run. */
    void finish(@NotNull ResRequest req, boolean success, @Nullable ResEntity res, @NotNull LoadError error) {
        List<ResRequest> held;
        synchronized (this) {
            String key = req.gateKey();
            if (running.get(key) != req) {
                return;
            }
            running.remove(key);
            held = waiting.remove(key);
        }
        if (held != null) {
            for (ResRequest other : held) {
                other.finishFromGate(success, res, error);
            }
        }
    }
}
