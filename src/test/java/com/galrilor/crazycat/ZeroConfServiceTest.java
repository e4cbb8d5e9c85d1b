/*
 * Tests ZeroConfService end to end over real multicast DNS. A Phone without a market or status
 * server runs the service, and an extra JmDNS instance advertises an unrelated HTTP service. A
 * ResultReceiver collects every discovery result into a queue. Register and discover, sent as
 * intents, must give exactly one result, carrying the game's port; after unregister, a new
 * discovery must give none.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.galrilor.crazycat.host.Phone;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZeroConfServiceTest {
    private Phone phone;
    /**
     * A second mDNS responder; tearDown checks it for null because the test may fail before
     * JmDNS.create runs.
     */
    private JmDNS other;

    @After
    public void tearDown() throws Exception {
        this.phone.shutdown();
        if (this.other != null) {
            this.other.close();
        }
    }

    /** Multicast DNS on this machine: jmdns answers its own queries through the host's multicast loopback. */
    @Test
    public void registeredGameIsDiscoveredUntilUnregisteredAndOnlyCrazyCatServicesAreReported() throws Exception {
        this.phone = new Phone(null, false);
        this.other = JmDNS.create();
        this.other.registerService(ServiceInfo.create("_http._tcp.local.", "Printer", 4445, "path=/"));
        final BlockingQueue<Bundle> found = new LinkedBlockingQueue<>();
        // With a null handler, the service's send calls onReceiveResult on the service's own
        // thread; the result code is folded into the bundle, and the blocking queue hands the
        // bundle to the test thread.
        final ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                resultData.putInt("code", resultCode);
                found.add(resultData);
            }
        };

        // Both go through the manifest's actions; the service handles them in order on its worker thread.
        start(new Intent(ZeroConfService.INTENT_REGISTER_GAME_SERVICE));
        start(new Intent(ZeroConfService.INTENT_DISCOVER_GAME_SERVICE)
                .putExtra(ZeroConfService.EXTRA_REQUEST_RECEIVER, receiver));
        assertTrue(this.phone.isServiceRunning(ZeroConfService.class));

        // jmdns lists for about 6 s; results for one listing are sent together.
        final Bundle game = found.poll(30, TimeUnit.SECONDS);
        assertNotNull("no CrazyCat service discovered", game);
        assertEquals(200, game.getInt("code"));
        // 4444 is the port the game registers; the printer advertised on 4445 must never arrive.
        assertEquals(4444, game.getInt("serverPort"));
        // The reported address must belong to one of this machine's network interfaces.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(game.getString("serverIp"))));
        // No second bundle comes: the printer is filtered out, and one listing gives one callback.
        assertNull(found.poll(1, TimeUnit.SECONDS));

        // Unregistered, it is no longer found (unregistering and the next listing end well within 20 s).
        start(new Intent(ZeroConfService.INTENT_UNREGISTER_GAME_SERVICE));
        start(new Intent(ZeroConfService.INTENT_DISCOVER_GAME_SERVICE)
                .putExtra(ZeroConfService.EXTRA_REQUEST_RECEIVER, receiver));
        assertNull(found.poll(20, TimeUnit.SECONDS));
    }

    private void start(final Intent intent) {
        // setPackage makes the intent resolve to the app's own service; one 50 ms step lets Phone
        // create the service and deliver onStartCommand.
        this.phone.app.startService(intent.setPackage(this.phone.app.getPackageName()));
        this.phone.advance(0.05f);
    }
}
