/*
 * A JUnit rule that gives each Robolectric test its own ContentServer and points ServerConfig.host
 * at it. At the end of each test it waits for the app to go quiet, then stops the server and
 * destroys the image loader. waitUntil polls a condition while moving the main looper on, and
 * settle waits on quiet, which checks ThreadPoolManager's pool, unnamed threads and the looper.
 */
package com.pelmedex.impression;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.impression.net.ServerConfig;
import com.pelmedex.impression.net.ThreadPoolManager;
import com.pelmedex.impression.server.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the content server replacement on 127.0.0.1 for each test and points the app at it; the
 * helpers drive the main looper while the app's background threads answer.
 */
public class ContentServerRule extends ExternalResource {

    /**
     * Public, and reassigned by serveCopy, so read it again after a switch instead of keeping an
     * earlier reference.
     */
    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start(0);
        // Set before the test body runs, so the app's first request already goes to this server.
        ServerConfig.host = server.baseUrl();
    }

    @Override
    protected void after() {
        // What the app still runs ends before the server stops and the next test starts.
        settle();
        server.stop();
        // The loader is a process-wide singleton: the next test's App initialises it again with
        // that test's cache folder.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main looper, moving its clock on, until condition holds; fails after 10 s.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, independent of the looper clock that idleFor moves
        // on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round moves looper time on by 20 ms and then sleeps 20 ms of real time so that
            // background threads can answer. The condition is checked after the looper has run.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** A change to the copied data files. */
    public interface Edit {
        void apply(Path data) throws Exception;
    }

    /**
     * Moves the app to a new server that serves a copy of the data files as edit leaves them, and
     * returns the copy's folder.
     */
    public Path serveCopy(Edit edit) throws Exception {
        // A relative path, resolved against the working directory of the test run.
        Path from = Paths.get("stubs/server/data");
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a folder before its contents, so each folder is created before its
            // files are copied. The root is skipped because data already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(from)) {
                    Files.copy(file, data.resolve(from.relativize(file).toString()));
                }
            }
        }
        edit.apply(data);
        // The old server stops first, and host is updated so that later requests reach the copy.
        server.stop();
        server = ContentServer.start(0, data.toFile());
        ServerConfig.host = server.baseUrl();
        return data;
    }

    /**
     * Runs the main looper until the app's requests and background threads have finished and what
     * they handed to the main looper has run.
     */
    public static void settle() {
        try {
            waitUntil(ContentServerRule::quiet);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean quiet() throws Exception {
        // Reads ThreadPoolManager's private service field by reflection to see its executor's
        // queue and running tasks.
        Field service = ThreadPoolManager.class.getDeclaredField("service");
        service.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) service.get(ThreadPoolManager.getInstance());
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return false;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads created without a name get default names beginning with Thread-, so any live
            // one counts as unfinished app work.
            if (thread.getName().startsWith("Thread-")) {
                return false;
            }
        }
        // Checked last, after the background work is done. isIdle is true when no main-looper
        // message is due now.
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Lets the main looper's clock run on by millis, running what falls due.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Switches the device's network on or off, as the app reads it through NetUtil.
     */
    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo when true. When false there is no active network, which
        // reads as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Starts the activity that from asked for, as the host would, and returns it resumed.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName());
        }
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
