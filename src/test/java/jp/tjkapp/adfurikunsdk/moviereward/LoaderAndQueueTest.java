/*
 * Checks three lower layers. GlossomAdsDataLoader's GET and POST requests are run against the test
 * server, including POST bodies sent gzipped. GlossomAdsFileBasedQueue is shown to keep queued
 * JSON in a file that a fresh instance reads back. GlossomAdsUtils' SHA-1 helper is compared with
 * the JDK's MessageDigest.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.orange.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LoaderAndQueueTest extends AppTestBase {
    /**
     * The loader answers through a callback, so load hands its one response over through a
     * one-slot blocking queue. Compression 0 sends the body plain and 1 sends it gzipped, as the
     * test below uses them.
     */
    private GlossomAdsResponse load(String path, GlossomAdsLoader.HttpMethod method, String body, int compression) throws Exception {
        BlockingQueue<GlossomAdsResponse> answer = new ArrayBlockingQueue<>(1);
        new GlossomAdsDataLoader(answer::add, server.url() + path, method, body, 5000, 5000, compression).execute();
        // poll gives null after 10 seconds, so a loader that never calls back fails the test at
        // the next dereference.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getReadsTheBodyAndPostSendsItPlainOrGzipped() throws Exception {
        GlossomAdsResponse got = load("adinfo/sample_app.json", GlossomAdsLoader.HttpMethod.GET, null, 0);
        assertTrue(got.isSuccess());
        assertEquals(200, got.getResponseCode());
        assertEquals("sample_app", new JSONObject(got.getData()).getString("app_id"));

        assertTrue(load("events/x", GlossomAdsLoader.HttpMethod.POST, "{\"a\":1}", 0).isSuccess());
        assertTrue(load("events/y", GlossomAdsLoader.HttpMethod.POST, "{\"b\":2}", 1).isSuccess());
        // Both POST bodies read back on the server as the same JSON that was sent, the gzipped one
        // included.
        assertEquals("{\"a\":1}", server.posted.get(0).body);
        assertEquals("/events/y", server.posted.get(1).path);
        assertEquals("{\"b\":2}", server.posted.get(1).body);

        GlossomAdsResponse missing = load("adinfo/none.json", GlossomAdsLoader.HttpMethod.GET, null, 0);
        // A 404 is an unsuccessful response that still carries its status code.
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getResponseCode());
        server.stop();
        // A stopped server still produces a callback, with an unsuccessful response.
        assertFalse(load("adinfo/sample_app.json", GlossomAdsLoader.HttpMethod.GET, null, 0).isSuccess());
    }

    @Test
    public void queuedJsonOutlivesTheQueueInstance() throws Exception {
        // getInstance keeps one queue per name, and clear drops whatever earlier runs left in its
        // file.
        GlossomAdsFileBasedQueue queue = GlossomAdsFileBasedQueue.getInstance("events_test", RuntimeEnvironment.getApplication());
        queue.clear();
        queue.add(new JSONObject().put("n", 1));
        queue.add(new JSONObject().put("n", 2));
        // poll removes the head, {n:1}, and leaves {n:2} as the only entry.
        queue.poll();

        // Emptying the static instances map forces the next getInstance to build a new queue,
        // which has only the file to read entries from.
        setStatic(GlossomAdsFileBasedQueue.class, "instances", null);
        GlossomAdsFileBasedQueue reopened = GlossomAdsFileBasedQueue.getInstance("events_test", RuntimeEnvironment.getApplication());
        // The size is checked only after the main looper's pending tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reopened.size());
        assertEquals(2, reopened.peek().getInt("n"));

        setStatic(GlossomAdsFileBasedQueue.class, "instances", null);
        GlossomAdsFileBasedQueue third = GlossomAdsFileBasedQueue.getInstance("events_test", RuntimeEnvironment.getApplication());
        third.add(new JSONObject().put("n", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // toString joins entries with ", ". The reloaded {n:2} stays ahead of the newly added
        // {n:3}.
        assertEquals("[{\"n\":2}, {\"n\":3}]", third.toString());
    }

    @Test
    public void sha1DigestsEveryUtf8ByteOfTheText() throws Exception {
        // Each kanji takes three UTF-8 bytes. The "%040x" format zero-pads the digest to 40 hex
        // digits, so leading zero bytes still show in the expected text.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("広告".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%040x", new BigInteger(1, digest)), GlossomAdsUtils.INSTANCE.convertToSHA1("広告"));
    }
}
