/*
 * Robolectric tests that drive GalderelPlugin only through its message channels, with a
 * LocalBinaryMessenger carrying messages in-process. The plugin registers its handlers on attach.
 * Each test encodes an argument list with the generated codec and decodes the reply map, which
 * holds either a "result" or an "error" entry that result() and errorCode() pull apart. A
 * ServerFixture rule serves published resources, and init points GaldeRel and its client at that
 * server before loads, gets and event reports are checked.
 */
package app.galderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.galderel.GalderelMessages.GalderelParams;
import app.galderel.GalderelMessages.ResConfig;
import app.galderel.GalderelMessages.ResultWrapper;
import common.FileUtil;
import galderel.GaldeRel;
import galderel.ResRequest;
import galderel.ServerFixture;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** The plugin answers GalderelMessages' channels, called as the Flutter engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class GalderelPluginTest {
    /**
     * Channel name prefixes with the method name appended; call() chooses the codec by which
     * prefix a channel starts with.
     */
    private static final String CENTER = "dev.flutter.pigeon.GalderelCenterHostAction.";
    private static final String HOST = "dev.flutter.pigeon.GalderelHostAction.";
    private static final MessageCodec<Object> CENTER_CODEC = GalderelMessages.GalderelCenterHostApiCodec.INSTANCE;
    private static final MessageCodec<Object> HOST_CODEC = GalderelMessages.GalderelHostApiCodec.INSTANCE;

    @Rule
    public ServerFixture fx = new ServerFixture();
    /**
     * Handlers the plugin registers on attach receive what call() sends here; once they are
     * removed, a send decodes to a null reply, as detachRemovesHandlers expects.
     */
    private final LocalBinaryMessenger messenger = new LocalBinaryMessenger();
    private final GalderelPlugin plugin = new GalderelPlugin();
    private FlutterPluginBinding binding;

    /**
     * Runs before each test, so every test starts with a fresh plugin attached to a fresh
     * messenger.
     */
    @Before
    public void attach() {
        binding = new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        plugin.onAttachedToEngine(binding);
    }

    /** Sends args on the channel and waits (idling the main looper) for the decoded reply map. */
    private Map<String, Object> call(String channel, Object... args) throws InterruptedException {
        // The two channel groups have separate codec instances; a message has to be encoded with
        // the codec its handler decodes with.
        MessageCodec<Object> codec = channel.startsWith(CENTER) ? CENTER_CODEC : HOST_CODEC;
        AtomicReference<Object> reply = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The arguments travel as one encoded list; the reply callback decodes the answer and
        // releases the latch.
        messenger.send(channel, codec.encodeMessage(new ArrayList<>(Arrays.asList(args))), r -> {
            reply.set(codec.decodeMessage(r));
            done.countDown();
        });
        // Waits up to 1000 × 10 ms, running main-looper tasks between waits so handlers and
        // replies posted there can execute.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(channel, 0, done.getCount());
        // A "result" entry on success or an "error" entry on failure; null when no handler
        // answered.
        return (Map<String, Object>) reply.get();
    }

    private Object result(String channel, Object... args) throws InterruptedException {
        Map<String, Object> reply = call(channel, args);
        // Fails the test when the handler replied with an error, showing the whole reply map in
        // the message.
        assertFalse(channel + " " + reply, reply.containsKey("error"));
        return reply.get("result");
    }

    private String errorCode(String channel, Object... args) throws InterruptedException {
        // The error entry is itself a map; its "code" is compared below with exception class names
        // such as NullPointerException.
        return (String) ((Map<?, ?>) call(channel, args).get("error")).get("code");
    }

    /** Initialises through the channels; with resId, waits until the client's first fetch brought its config. */
    private void init(String resId) throws InterruptedException {
        // These params point the client at the fixture server; the custom "channel" param is later
        // checked against what the server received.
        GalderelParams params = new GalderelParams.GalderelParamsBuilder().withDeviceId("dev-1").withAppVersion("2.0")
                .withCustomServerUrl(fx.server.getBaseUrl()).withIsDebugPackage(true)
                .withCustomParams(Collections.singletonMap("channel", "beta")).build();
        assertNull(result(CENTER + "initGalderelCenter", params));
        // Sent after the centre init, with the fixture's app id; a null result means the call
        // succeeded.
        assertNull(result(CENTER + "initGalderel", ServerFixture.appId(), "key", GaldeRel.ONLINE));
        // Polls up to 500 × 10 ms until the client's fetched config for resId exists; a null resId
        // skips the loop entirely.
        for (int i = 0; resId != null && i < 500 && result(HOST + "getFetchedResConfig", resId) == null; i++) {
            Thread.sleep(10);
        }
    }

    private ResultWrapper load(String method, Object... args) throws InterruptedException {
        return (ResultWrapper) result(HOST + method, args);
    }

    @Test
    public void initSetsUpGaldeRelAndClient() throws Exception {
        // Null arguments come back as error replies carrying the exception name, rather than
        // failing the channel.
        assertEquals("NullPointerException", errorCode(CENTER + "initGalderelCenter", (Object) null));
        assertEquals("NullPointerException", errorCode(CENTER + "initGalderel", "app", null, GaldeRel.ONLINE));
        init(null);
        assertEquals("dev-1", GaldeRel.INSTANCE.getParams().getUserId());
        assertEquals("2.0", GaldeRel.INSTANCE.getParams().getVersionName());
        assertTrue(GaldeRel.INSTANCE.getParams().isDebug());
        // The client's first config request is sent asynchronously, so this polls until the server
        // has recorded its params.
        for (int i = 0; i < 500 && fx.server.getLastParams().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("dev-1", fx.server.getLastConfigRequest().getString("userId"));
        assertEquals("beta", fx.server.getLastParams().get("channel"));
    }

    @Test
    public void loadsReplyResultWrapper() throws Exception {
        // Loading before any init answers with an IllegalStateException error.
        assertEquals("IllegalStateException", errorCode(HOST + "load", "res1"));
        // The properties text supplies the taskId and fileExtra that the loaded ResConfig must
        // report.
        fx.publish("res1", 1, "content of res1", "taskId=12\nfileExtra=extra\n");
        init("res1");
        ResConfig res = load("load", "res1").getResModel();
        File served = new File(fx.root, "res1/1/res1.txt");
        assertEquals("res1", res.getResId());
        assertEquals(1L, (long) res.getResVersion());
        assertEquals(served.length(), (long) res.getResSize());
        assertEquals(FileUtil.md5(served), res.getResMd5());
        assertEquals("12", res.getTaskId());
        assertEquals("extra", res.getFileExtra());
        // For this resource the origin path is the same as the local path.
        assertEquals(res.getLocalPath(), res.getOriginLocalPath());
        assertEquals("content of res1", new String(Files.readAllBytes(new File(res.getLocalPath()).toPath())));
        // An unknown id gives a failed wrapper rather than an error reply: no model, the
        // unknown-id code and a message naming the id.
        ResultWrapper missing = load("load", "nope");
        assertFalse(missing.getIsSuccess());
        assertNull(missing.getResModel());
        assertEquals(ResRequest.ERROR_UNKNOWN_ID, (long) missing.getError().getCode());
        assertTrue(missing.getError().getMsg(), missing.getError().getMsg().contains("nope"));
    }

    @Test
    public void latestLoadsAskTheServer() throws Exception {
        fx.publish("res1", 1, "v1", null);
        init("res1");
        assertEquals(1L, (long) load("load", "res1").getResModel().getResVersion());
        fx.publish("res1", 2, "v2", null);
        // With false, the option returns the cached version 1 even though version 2 is published;
        // loadLatest fetches version 2, and with true the option reaches version 3.
        assertEquals(1L, (long) load("loadLatestWithOption", "res1", false).getResModel().getResVersion());
        assertEquals(2L, (long) load("loadLatest", "res1").getResModel().getResVersion());
        fx.publish("res1", 3, "v3", null);
        assertEquals(3L, (long) load("loadLatestWithOption", "res1", true).getResModel().getResVersion());
    }

    @Test
    public void getsAnswerLocalLatestAndFetchedCopies() throws Exception {
        fx.publish("res1", 1, "v1", null);
        init("res1");
        ResConfig fetched = (ResConfig) result(HOST + "getFetchedResConfig", "res1");
        assertEquals(1L, (long) fetched.getResVersion());
        // A fetched config is metadata only, so its local path stays empty until a load downloads
        // the file.
        assertEquals("", fetched.getLocalPath());
        assertNull(result(HOST + "getFetchedResConfig", "nope"));
        // get and getLatest return nothing before the first load.
        assertNull(result(HOST + "get", "res1"));
        assertNull(result(HOST + "getLatest", "res1"));
        assertTrue(load("load", "res1").getIsSuccess());
        assertTrue(new File(((ResConfig) result(HOST + "get", "res1")).getLocalPath()).isFile());
        assertEquals(1L, (long) ((ResConfig) result(HOST + "getLatest", "res1")).getResVersion());
        fx.publish("res1", 2, "v2", null);
        fx.publish("res2", 1, "other", null);
        assertTrue(load("load", "res2").getIsSuccess()); // fetches the configs again
        assertEquals(2L, (long) ((ResConfig) result(HOST + "getFetchedResConfig", "res1")).getResVersion());
        // After the refetch, res1's fetched config is at version 2 while get still returns the
        // downloaded version 1. getLatest returns null because version 2 has no local copy.
        assertEquals(1L, (long) ((ResConfig) result(HOST + "get", "res1")).getResVersion());
        assertNull(result(HOST + "getLatest", "res1"));
    }

    @Test
    public void businessEventReachesReportDelegate() throws Exception {
        init(null);
        // The first event, sent with false, is not logged yet; once the second is sent with true,
        // both appear.
        assertNull(result(HOST + "reportBusinessEvent", "held", 1, 0, Collections.emptyMap(), false));
        assertFalse(logged("report held "));
        assertNull(result(HOST + "reportBusinessEvent", "biz", 120, 3, Collections.singletonMap("k", "v"), true));
        assertTrue(logged("report held "));
        assertTrue(logged("report biz ", "cost=120", "errCode=3", "k=v"));
    }

    /** True when one info line of the plugin's report delegate holds every text. */
    private static boolean logged(String... texts) {
        // Scans Robolectric's captured log for the plugin's tag; every text has to occur in the
        // same INFO line.
        return ShadowLog.getLogsForTag("GalderelPlugin").stream()
                .anyMatch(l -> l.type == Log.INFO && Arrays.stream(texts).allMatch(l.msg::contains));
    }

    @Test
    public void detachRemovesHandlers() throws Exception {
        // Detaches first, so every centre and host method below should find no handler.
        plugin.onDetachedFromEngine(binding);
        for (String method : new String[]{"initGalderelCenter", "initGalderel"}) {
            // The argument is a placeholder because nothing decodes it; the null reply shows the
            // channel is unhandled.
            assertNull(call(CENTER + method, "x"));
        }
        for (String method : new String[]{"reportBusinessEvent", "loadLatestWithOption", "loadLatest", "load",
                "getFetchedResConfig", "get", "getLatest"}) {
            assertNull(call(HOST + method, "x"));
        }
    }
}
