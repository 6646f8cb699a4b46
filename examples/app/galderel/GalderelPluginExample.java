/*
 * Drives GalderelPlugin end to end under Robolectric. It writes resource files into a temporary
 * directory, serves them with ConfigServer, attaches the plugin to a LocalBinaryMessenger and
 * sends each channel the message the Dart side would. Every send encodes the arguments with the
 * codec of the API the channel belongs to, waits for the reply while idling the main looper, and
 * prints the decoded result or error. The calls run in the order the plugin needs: center init,
 * then initGalderel, then resource calls, because the plugin's client() throws until initGalderel
 * has stored a client.
 */
package app.galderel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import configserver.ConfigServer;
import kotlin.io.FilesKt;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** The Flutter engine's part: attaches the plugin, sends it the Dart side's messages and prints each decoded reply. */
@RunWith(RobolectricTestRunner.class)
public class GalderelPluginExample {
    /**
     * Channel prefixes of the two host APIs; send picks the codec by the prefix a channel starts
     * with and prints only the part after the last dot.
     */
    private static final String CENTER = "dev.flutter.pigeon.GalderelCenterHostAction.";
    private static final String HOST = "dev.flutter.pigeon.GalderelHostAction.";

    /**
     * One messenger is shared by the binding and every send, so send reaches the handlers that
     * onAttachedToEngine registers.
     */
    private final LocalBinaryMessenger messenger = new LocalBinaryMessenger();

    @Test
    public void run() throws Exception {
        // Temporary root of the published files; the finally block deletes it even when a send
        // throws.
        File root = Files.createTempDirectory("galderel-example").toFile();
        // Published before any load so there is a version to fetch; publish lays files out as
        // id/version/id.txt.
        publish(root, "banner", 1, "banner v1");
        // try-with-resources closes the server after the post-detach call and before the directory
        // is deleted.
        try (ConfigServer server = ConfigServer.start(root)) {
            System.out.println("config server at " + server.getBaseUrl());
            GalderelPlugin plugin = new GalderelPlugin();
            FlutterPluginBinding binding = new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
            plugin.onAttachedToEngine(binding);

            // The custom server URL points the SDK at the local server; isDebugPackage and
            // customParams pass through into ResHubParams.
            send(CENTER + "initGalderelCenter", new GalderelMessages.GalderelParams.GalderelParamsBuilder()
                    .withDeviceId("device-1").withAppVersion("1.0.0").withCustomServerUrl(server.getBaseUrl())
                    .withIsDebugPackage(true).withCustomParams(Collections.singletonMap("channel", "beta")).build());
            // Creates the client that every HOST call below needs; without it, the plugin answers
            // those calls with an error.
            send(CENTER + "initGalderel", "example-app", "example-key", "online");
            send(HOST + "load", "banner");
            send(HOST + "get", "banner");
            // getLatest returns a config only when the status is LATEST or PRESET, so this prints
            // null in any other state.
            send(HOST + "getLatest", "banner");

            // Writes version 2 beside version 1 while the server runs, so the calls below can see
            // a version newer than the device holds.
            publish(root, "banner", 2, "banner v2");
            System.out.println("published banner v2");
            // With force false, the plugin takes the load path, not loadLatest.
            send(HOST + "loadLatestWithOption", "banner", false);
            send(HOST + "loadLatest", "banner");
            send(HOST + "getFetchedResConfig", "banner");
            // No file is published under this id, so this shows the failure reply's code and
            // message.
            send(HOST + "load", "missing");

            // Sent as cost and error code; the plugin narrows the error code to int before
            // tracking the event.
            send(HOST + "reportBusinessEvent", "example_event", 120, 0, Collections.singletonMap("page", "home"), true);
            ShadowLog.getLogsForTag("GalderelPlugin").forEach(l -> System.out.println("  log: " + l.msg));

            // Sets both channel handlers to null on the messenger.
            plugin.onDetachedFromEngine(binding);
            System.out.println("detached");
            // With no handler left, any reply stays null, and send prints the no-handler text
            // after its wait loop ends.
            send(HOST + "get", "banner");
        } finally {
            FilesKt.deleteRecursively(root);
        }
    }

    /** Encodes args as the Dart side does, sends them, waits for the reply (idling the main looper) and prints it. */
    private void send(String channel, Object... args) throws InterruptedException {
        MessageCodec<Object> codec = channel.startsWith(CENTER)
                ? GalderelMessages.GalderelCenterHostApiCodec.INSTANCE : GalderelMessages.GalderelHostApiCodec.INSTANCE;
        AtomicReference<Object> reply = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        messenger.send(channel, codec.encodeMessage(new ArrayList<>(Arrays.asList(args))), r -> {
            reply.set(codec.decodeMessage(r));
            done.countDown();
        });
        // Each round waits up to 10 ms and then runs the main looper's pending tasks, where load
        // replies are posted. After 1000 rounds, about 10 seconds, it stops with a null reply.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A reply map holds either an error entry, whose message is shown, or a result entry,
        // shown through describe.
        Object value = reply.get() == null ? "no reply (no handler)" : reply.get();
        Map<?, ?> wrapped = value instanceof Map ? (Map<?, ?>) value : null;
        if (wrapped != null) {
            value = wrapped.containsKey("error") ? "error " + ((Map<?, ?>) wrapped.get("error")).get("message")
                    : describe(wrapped.get("result"));
        }
        ArrayList<Object> shown = new ArrayList<>();
        for (Object arg : args) {
            shown.add(describe(arg));
        }
        // For example, HOST + "get" with arg banner prints get[banner] followed by the arrow and
        // the outcome.
        System.out.println(channel.substring(channel.lastIndexOf('.') + 1) + shown + " -> " + value);
    }

    /** The map of a message class, the value itself otherwise. */
    private static Object describe(Object value) {
        if (value instanceof GalderelMessages.GalderelParams) {
            return ((GalderelMessages.GalderelParams) value).toMap();
        } else if (value instanceof GalderelMessages.ResultWrapper) {
            return ((GalderelMessages.ResultWrapper) value).toMap();
        } else if (value instanceof GalderelMessages.ResConfig) {
            return ((GalderelMessages.ResConfig) value).toMap();
        }
        return value;
    }

    /**
     * Writes content to root/id/version/id.txt, for example banner/2/banner.txt, creating the
     * folders first; an existing file is overwritten.
     */
    private static void publish(File root, String id, long version, String content) throws Exception {
        File file = new File(root, id + "/" + version + "/" + id + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
