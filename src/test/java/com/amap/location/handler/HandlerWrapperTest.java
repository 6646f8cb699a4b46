/*
 * Robolectric tests for HandlerWrapper. An OnHandleMessage listener records each delivered message
 * as "what,arg1,arg2,obj", and posted runnables record their own tags in the same list. One test
 * runs on the paused main looper and advances virtual time to check order, delays and removal. The
 * other uses a real HandlerThread and checks that sends and posts return false once its looper has
 * quit.
 */
package com.amap.location.handler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.amap.location.support.handler.OnHandleMessage;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerWrapperTest {
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Fields a send does not set show as 0 and null: sendMessage(1) records "1,0,0,null".
     */
    private final OnHandleMessage listener = (what, arg1, arg2, obj) -> got.add(what + "," + arg1 + "," + arg2 + "," + obj);

    @Test
    public void deliversPostsAndMessagesWithTheirFields() {
        HandlerWrapper h = new HandlerWrapper(Looper.getMainLooper(), listener);
        Runnable removed = () -> got.add("removed ran");
        assertTrue(h.post(() -> got.add("post")));
        assertTrue(h.sendMessage(1));
        assertTrue(h.sendMessage(2, 3, 4));
        assertTrue(h.sendMessage(5, 6, 7, "o"));
        assertTrue(h.sendMessage(8, "p"));
        assertTrue(h.postDelayed(() -> got.add("delayed"), 500));
        assertTrue(h.sendEmptyMessageDelayed(9, 1000));
        assertTrue(h.sendMessageDelayed(10, 1, 2, "q", 2000));
        assertTrue(h.sendMessageDelayed(11, 0, 0, null, 2000));
        assertTrue(h.postDelayed(removed, 100));
        assertTrue(h.hasMessages(11));
        // Removing message 11 and the 100 ms runnable before time advances keeps both out of the
        // expected list.
        h.removeMessages(11);
        h.removeCallbacks(removed);
        assertFalse(h.hasMessages(11));
        assertSame(Looper.getMainLooper(), ((android.os.Handler) h.getAndroidHandlerObject()).getLooper());
        // Three virtual seconds cover the longest delay of 2000 ms; entries arrive in order of due
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("post", "1,0,0,null", "2,3,4,null", "5,6,7,o", "8,0,0,p", "delayed", "9,0,0,null", "10,1,2,q"), got);

        got.clear();
        h.sendMessage(12, "t");
        // A null token removes every pending callback and message, so message 12 never arrives.
        h.removeCallbacksAndMessages(null);
        // This wrapper is built from a lambda instead of a looper and still delivers once the main
        // looper is idled.
        HandlerWrapper onMain = new HandlerWrapper(() -> false, listener);
        onMain.sendMessage(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("13,0,0,null"), got);
    }

    @Test
    public void quitLooperRejectsSendsAndPosts() throws Exception {
        HandlerThread thread = new HandlerThread("loc-test");
        thread.start();
        HandlerLooper looper = new HandlerLooper(thread.getLooper());
        HandlerWrapper h = new HandlerWrapper(looper, listener);
        CountDownLatch ran = new CountDownLatch(1);
        assertTrue(h.sendMessage(1, 2, 3, "x"));
        assertTrue(h.post(ran::countDown));
        // The post is queued after the message on the same looper, so once it has run the message
        // has been delivered.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("1,2,3,x"), got);

        // After quitting and joining the thread, every send and post variant returns false and
        // nothing more reaches the listener.
        looper.quit();
        thread.join(5000);
        assertTrue(looper.isQuit());
        assertFalse(h.sendMessage(2));
        assertFalse(h.sendMessage(3, "y"));
        assertFalse(h.sendMessageDelayed(4, 0, 0, null, 0));
        assertFalse(h.sendEmptyMessageDelayed(5, 0));
        assertFalse(h.post(() -> got.add("post")));
        assertFalse(h.postDelayed(() -> got.add("post"), 0));
        assertEquals(1, got.size());
    }
}
