/*
 * Test recorder for a batch load. Each onProgress call appends a {finished, total, average} triple
 * to a thread-safe list. onFinished stores the outcome and its two maps, counts the call and
 * releases a one-shot latch. await() polls that latch while idling the Robolectric main looper, so
 * callbacks posted to the main thread get to run. It then idles a few more rounds to prove
 * onFinished arrived exactly once.
 */
package app.batch;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import api.BatchCallback;
import api.LoadError;
import api.ResEntrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Records a batch's callbacks: progress as {finished, total, average}, then the finish. */
public final class BatchRec implements BatchCallback {
    /**
     * Copy-on-write, so callbacks on another thread can append while the test thread reads;
     * finished and total are widened to float to share the array with the average.
     */
    public final List<float[]> progress = new CopyOnWriteArrayList<>();
    public final AtomicInteger finishes = new AtomicInteger();
    /**
     * Only the first onFinished changes it, since later countDowns leave it at zero; finishes is
     * what detects a repeat.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile boolean allSuccess;
    public volatile Map<String, ResEntrance> results;
    public volatile Map<String, LoadError> errors;

    @Override
    public void onProgress(int finished, int total, float average) {
        progress.add(new float[]{finished, total, average});
    }

    @Override
    public void onFinished(boolean allSuccess, Map<String, ResEntrance> results, Map<String, LoadError> errors) {
        this.allSuccess = allSuccess;
        this.results = results;
        this.errors = errors;
        finishes.incrementAndGet();
        done.countDown();
    }

    /** Waits for the finish (idling the main looper), then idles a little more to catch a second one. */
    public BatchRec await() throws InterruptedException {
        // Up to 1000 waits of 10 ms, about ten seconds in all; each failed wait runs queued
        // main-looper tasks, which is where onFinished may be delivered.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("finished", 0, done.getCount());
        // Five more 10 ms sleeps, each with an idle, give a duplicate onFinished time to arrive
        // before the count is checked.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("one onFinished", 1, finishes.get());
        return this;
    }
}
