/*
 * Shared helpers for the Robolectric tests. There is one PolicyServer on the port taken from
 * AppConfig.SERVER_URL, created and started on the first call to server() and then reused by every
 * test in the JVM, so its users, requests and latest version carry over from test to test. waitFor
 * and idle drive the main looper so replies posted from okhttp threads get handled. signIn, answer
 * and freshFileProvider set up the stored session, the HTTP client and FileProvider before a
 * screen is opened.
 */
package com.fennoto.policy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fennoto.policy.server.PolicyServer;
import com.fennoto.policy.utils.PrefsStore;
import com.zhy.http.okhttp.OkHttpUtils;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The stand-in server on the port the build reserved (AppConfig.SERVER_URL), and waiting for its replies. */
public final class TestSupport {

    /**
     * Created once and never stopped here; always reach it through server(), which is where it
     * gets created and started.
     */
    private static PolicyServer server;

    private TestSupport() {
    }

    /**
     * synchronized so two callers at once cannot build and start two servers on the same port.
     */
    public static synchronized PolicyServer server() {
        if (server == null) {
            server = new PolicyServer(URI.create(AppConfig.SERVER_URL).getPort());
            server.start();
        }
        return server;
    }

    /** Lets the main looper's clock run on by that many milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: replies come back from okhttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock budget. Each round idles the main looper's clock by 10 ms so
        // posted callbacks run, then sleeps 5 ms so okhttp's worker threads get real time to
        // deliver.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a server session for that seeded phone the way LoginActivity does, and answers its token. */
    public static String signIn(Context context, String mobile) {
        Map<String, Object> session = server().signIn(mobile);
        // These four keys are read back later through PrefsStore.getEncrypted; a key the session
        // lacks is stored as the text "null", since String.valueOf turns null into that text.
        for (String key : new String[]{"token", "channel", "id", "userType"}) {
            PrefsStore.saveEncrypted(context, key, String.valueOf(session.get(key)));
        }
        return (String) session.get("token");
    }

    /**
     * From now on the app's HTTP client answers that API path with HTTP 200 and this body, as a server does
     * that replies {"code", "msg"} without data; MyApplication sets a fresh client for the next test.
     */
    public static void answer(String path, String body) {
        // Builds on the current client, so its earlier settings and interceptors stay. A request
        // whose encodedPath matches exactly, e.g. "/api/app/version", never reaches the network;
        // every other path goes on through proceed.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder().addInterceptor(chain ->
                !chain.request().url().encodedPath().equals(path) ? chain.proceed(chain.request())
                        : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(body, MediaType.get("application/json; charset=utf-8"))).build()).build());
    }

    /** FileProvider keeps its roots in a static cache, but each Robolectric test has its own data dirs. */
    public static void freshFileProvider() {
        try {
            // If the field is missing or cannot be read, the test fails with an AssertionError
            // instead of keeping stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
