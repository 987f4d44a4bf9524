package arrivals;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.BooleanSupplier;

import busserver.BusServer;
import es.melvono.busmadridclassic.apk.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the bus service stand-in on the port of the app's bus_api_base_url setting, with its clock
 * set to a Wednesday morning in Madrid.
 */
public class BusServerRule {

    static final ZonedDateTime NOW = ZonedDateTime.of(2025, 3, 12, 10, 0, 0, 0, ZoneId.of("Europe/Madrid"));

    BusServer server;

    void start() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.bus_api_base_url);
        server = BusServer.start(URI.create(base).getPort());
        server.clock = Clock.fixed(NOW.toInstant(), NOW.getZone());
    }

    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void advance(Duration by) {
        server.clock = Clock.offset(server.clock, by);
    }

    /** Runs the main looper until the background work has posted what makes done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(20);
        }
    }
}
