/*
 * Drives a fetched client's coverage reporting against ServerFixture. It checks which events reach
 * the server and what stays in the per-resource JSON record in the client's key-value store. flush
 * clears the fixture's events, flushes Tracker and returns event names in order, so each check
 * covers only what was reported since the last flush. Rewriting the record's pullTime makes days
 * appear to have passed.
 */
package coverage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galderel.GaldeRel;
import galderel.GaldeRelImpl;
import galderel.ServerFixture;
import store.KeyValueStore;
import util.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoverageReporterTest {
    @Rule
    public final ServerFixture hub = new ServerFixture();

    @Test
    public void stagesAreReportedOncePerTaskVersionAndDay() throws Exception {
        GaldeRelImpl c = hub.fetchedClient();
        // This is the store the reporter writes to, named from the app id, user and online; the
        // test reads and rewrites its res_covered_ entries.
        KeyValueStore storage = GaldeRel.INSTANCE.getLoaderConfig()
                .createStorage("coverity_" + c.appInfo.getAppId() + "_user-1_online");
        c.reportTaskStatus("res1", "t1", 2);
        c.reportTaskFailure("res1", "t1", 2);
        c.reportTaskResult("res1", "t1", 2);
        // On first report, status, failure and result each send a stage event followed by its -s
        // event.
        assertEquals(Arrays.asList("rn-pull", "rn-pull-s", "rn-download", "rn-download-s", "rn-load", "rn-load-s"), flush());
        Map<String, String> event = hub.events.get(0);
        assertEquals("t1", event.get("task_id"));
        assertEquals("2", event.get("res_ver"));
        assertEquals("0", event.get("cost"));
        assertEquals("0", event.get("errCode"));
        JSONObject record = new JSONObject(storage.getString("res_covered_res1", ""));
        assertEquals("t1", record.getString("downloadTaskId"));
        assertEquals(2, record.getInt("loadVer"));

        // Same task and version the same day: nothing; two days later: only the -s event, and the time moves on.
        c.reportTaskStatus("res1", "t1", 2);
        assertEquals(new ArrayList<String>(), flush());
        // Two days back: the same task and version then sends only rn-pull-s and moves pullTime
        // forward.
        long old = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        storage.putString("res_covered_res1", record.put("pullTime", old).toString());
        c.reportTaskStatus("res1", "t1", 2);
        assertEquals(Arrays.asList("rn-pull-s"), flush());
        assertTrue(new JSONObject(storage.getString("res_covered_res1", "")).getLong("pullTime") > old);
        c.reportTaskStatus("res1", "t1", 3);
        // Version 3 is new, so both pull events are sent again.
        assertEquals(Arrays.asList("rn-pull", "rn-pull-s"), flush());

        // An empty task id with version 0 clears the whole record and sends nothing.
        c.reportTaskResult("res1", "", 0);
        assertEquals(new ArrayList<String>(), flush());
        record = new JSONObject(storage.getString("res_covered_res1", ""));
        // The cleared record keeps its fields, reset to an empty string and zero.
        assertEquals("", record.getString("pullTaskId"));
        assertEquals(0, record.getInt("downloadVer"));
        assertEquals(0, record.getLong("loadTime"));
    }

    /**
     * Clearing first means only events sent by this flush are returned.
     */
    private List<String> flush() {
        hub.events.clear();
        Tracker.INSTANCE.flush();
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : hub.events) {
            names.add(e.get("event"));
        }
        return names;
    }
}
