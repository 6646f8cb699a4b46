package testing;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric 4.18 loads no assets folder of a Maven build, so a folder of src/test/assets is packed
 * as an asset-only APK (with directory entries, which Robolectric's listing needs) and added to the
 * app's AssetManager.
 */
public final class TestAssets {
    private TestAssets() {
    }

    public static void add(Context app, String folder) throws Exception {
        File apk = new File(app.getCacheDir(), folder + "-assets.apk");
        Path root = Paths.get("src/test/assets");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
                Stream<Path> paths = Files.walk(root.resolve(folder))) {
            for (Path p : (Iterable<Path>) paths.sorted()::iterator) {
                boolean dir = Files.isDirectory(p);
                zip.putNextEntry(new ZipEntry("assets/" + root.relativize(p).toString().replace('\\', '/') + (dir ? "/" : "")));
                if (!dir) {
                    Files.copy(p, zip);
                }
                zip.closeEntry();
            }
        }
        ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
    }
}
