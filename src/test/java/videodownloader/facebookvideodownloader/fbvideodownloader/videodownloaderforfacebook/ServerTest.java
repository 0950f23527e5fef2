/*
 * Base class for tests that need HTTP. Before each test it starts a server on a fresh temp folder
 * and routes plain HTTP through it as a proxy; after each test it stops the server. serve writes
 * files that the server then returns, serveConfig writes a config document, and await polls the
 * main looper for results posted from background threads.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.ConfigServer;

/**
 * Runs the stubs/ server on the port that config_server_url names, also as the HTTP proxy, so
 * that Facebook links reach the pages the test serves.
 */
public abstract class ServerTest {

    /**
     * One server per test, replaced in each startServer.
     */
    private HttpServer server;
    private Path folder;

    @Before
    public void startServer() throws IOException {
        // A new folder per test, so files served in one test are not seen in the next.
        folder = Files.createTempDirectory("served");
        server = ConfigServer.start(8089, folder);
        // These JVM-wide properties send later plain-HTTP connections, such as Jsoup's page fetch,
        // to the local server; they stay set after the test ends.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8089");
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Writes body at path under the served folder, creating parent folders; writing the same path
     * again replaces its content.
     */
    protected void serve(String path, String body) throws IOException {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, body);
    }

    /**
     * A minimal page whose only meta tag is og:video; DownloadUtils.createFileName turns its
     * content into clip.mp4.
     */
    protected static final String PAGE = "<html><head><meta property=\"og:video\" content=\"http://video.example/v/clip.mp4?x=1\"></head></html>";

    /**
     * Builds the data-object shape that ConfigResponse expects, with publisherId fixed and the
     * other two values spliced in as given.
     */
    protected void serveConfig(String adsEnabled, String adNetwork) throws IOException {
        serve("YOUR_CONFIG_ID", "{\"data\":{\"publisherId\":\"pub-1\",\"adsEnabled\":\"" + adsEnabled + "\",\"adNetwork\":\"" + adNetwork + "\"}}");
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checked once before any sleep, so a condition that already holds returns without
        // waiting.
        boolean reached = done.getAsBoolean();
        // At most 200 rounds of 50 ms each, about 10 s in all.
        for (int i = 0; i < 200 && !reached; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            // Idling runs whatever background threads have posted to the main looper, such as
            // DownloadPopup's enqueue.
            shadowOf(Looper.getMainLooper()).idle();
            reached = done.getAsBoolean();
        }
        // Fails the test if the condition never held.
        assertTrue(reached);
    }
}
