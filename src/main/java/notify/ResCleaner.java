package notify;

import java.io.File;

import common.FileUtil;
import galderel.GaldeRel;
import store.LocalResStore;

/**
 * Deletes every file the SDK downloaded or extracted, for all clients.
 */
public final class ResCleaner {

    public static final ResCleaner INSTANCE = new ResCleaner();

    private ResCleaner() {
    }

    public void clearAll() {
        File root = new File(GaldeRel.INSTANCE.getContext().getFilesDir(), LocalResStore.ROOT_DIR);
        FileUtil.deleteRecursively(root);
    }
}
