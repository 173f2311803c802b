/*
 * Robolectric tests of the ad-loading layer. AdTaskScheduler runs FakeAd loads with a fixed number
 * in flight and reports each result, then one end. AdCacheManager hands out loaded ads by revenue,
 * and NetworkMonitor calls its listener once the network gains internet. FakeAd shares a counter
 * of loads in progress and logs it at each start, so the highest overlap can be read afterwards.
 */
package com.welsalin.block88;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.applovin.mediation.MaxAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ad.cache.NetworkMonitor;
import ad.cache.NetworkUtils;
import app.ads3.AdCacheManager;
import app.ads3.AdTaskScheduler;
import app.ads3.BaseAd;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    /** An ad whose load ends as it is told, after a short while. */
    static class FakeAd extends BaseAd {
        /**
         * Chooses how the load ends: onAdLoaded when true, onAdLoadFailed with "no fill"
         * otherwise.
         */
        final boolean fills;
        /**
         * Shared by every FakeAd in a run, so its value is the number of loads running at once.
         */
        final AtomicInteger running;
        final List<Integer> peaks;
        /**
         * Returned by isLoaded; the cache test clears it to make an ad the cache must drop.
         */
        boolean loaded = true;

        FakeAd(String slot, boolean fills, double revenue, AtomicInteger running, List<Integer> peaks) {
            slotId = slot;
            this.fills = fills;
            this.running = running;
            this.peaks = peaks;
            // The revenue is reported through maxAd; the cache test gives 2.0 and 0.5 and expects
            // the 2.0 ad first.
            maxAd = () -> revenue;
        }

        @Override
        public void loadAd(AdListener2 listener) {
            // Counting up before the 30 ms sleep records how many loads overlap at this start;
            // with a parallelism of 2 no entry may exceed 2.
            peaks.add(running.incrementAndGet());
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running.decrementAndGet();
            if (fills) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(this, "no fill");
            }
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Starts the scheduler and blocks until onAbort, which every run here ends with. The list is
     * copy-on-write because callbacks may arrive on other threads, and the 10 second wait fails
     * the test rather than hanging it.
     */
    private static List<String> run(AdTaskScheduler scheduler, List<AdTaskScheduler.AdTask> tasks) throws InterruptedException {
        List<String> results = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        scheduler.start(tasks, new AdTaskScheduler.ResultCallback() {
            @Override
            public void onSuccess(BaseAd ad) {
                results.add("loaded " + ad.getSlotId());
            }

            @Override
            public void onFailure(BaseAd ad, String err) {
                results.add("failed " + ad.getSlotId());
            }

            @Override
            public void onAbort(BaseAd ad, String reason) {
                results.add("end");
                end.countDown();
            }
        });
        assertTrue(end.await(10, TimeUnit.SECONDS));
        return results;
    }

    @Test
    public void schedulerRunsTasksWithItsParallelismAndReportsTheEnd() throws InterruptedException {
        AtomicInteger running = new AtomicInteger();
        List<Integer> peaks = new CopyOnWriteArrayList<>();
        List<AdTaskScheduler.AdTask> failing = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            failing.add(new AdTaskScheduler.AdTask(new FakeAd("s" + i, false, 0, running, peaks)));
        }
        // Four failing ads with two slots give four failure lines, then "end": five in all.
        List<String> results = run(new AdTaskScheduler(2), failing);
        assertEquals(5, results.size());
        assertEquals("end", results.get(4));
        assertTrue(Collections.max(peaks) <= 2);

        // the first ad that fills ends the run: the tasks still waiting are dropped
        List<AdTaskScheduler.AdTask> tasks = Arrays.asList(
                new AdTaskScheduler.AdTask(new FakeAd("a", true, 0, running, peaks)),
                new AdTaskScheduler.AdTask(new FakeAd("b", true, 0, running, peaks)),
                new AdTaskScheduler.AdTask(new FakeAd("c", true, 0, running, peaks)));
        // With one slot the order is fixed: "a" fills, so "b" and "c" never load.
        assertEquals(Arrays.asList("loaded a", "end"), run(new AdTaskScheduler(1), tasks));
        assertEquals(Collections.singletonList("end"), run(new AdTaskScheduler(1), Collections.emptyList()));

        // a load that throws counts as a failure, and the next task still runs
        FakeAd throwing = new FakeAd("t", true, 0, running, peaks) {
            @Override
            public void loadAd(AdListener2 listener) {
                throw new IllegalStateException("no activity");
            }
        };
        // The exception becomes "failed t" and the run goes on to "b".
        assertEquals(Arrays.asList("failed t", "loaded b", "end"), run(new AdTaskScheduler(1),
                Arrays.asList(new AdTaskScheduler.AdTask(throwing), new AdTaskScheduler.AdTask(new FakeAd("b", true, 0, running, peaks)))));
    }

    @Test
    public void cachedAdsComeBestFirstWithoutExpiredOnes() {
        AtomicInteger running = new AtomicInteger();
        FakeAd low = new FakeAd("low", true, 0.5, running, new ArrayList<>());
        FakeAd high = new FakeAd("high", true, 2.0, running, new ArrayList<>());
        FakeAd expired = new FakeAd("expired", true, 9.0, running, new ArrayList<>());
        expired.loaded = false;
        AdCacheManager cache = new AdCacheManager();
        cache.getOrCreateCache("inter").getOrCreateEntry("level_end").adQueue.addAll(Arrays.asList(low, expired, high));
        List<?> ads = cache.getList("inter", "level_end");
        // Of low (0.5), expired (9.0, not loaded) and high (2.0), only the loaded two come back,
        // highest revenue first.
        assertEquals(Arrays.asList(high, low), ads);
        // The first call takes the ads out, so a second one finds none.
        assertTrue(cache.getList("inter", "level_end").isEmpty());
        // An unknown cache with a null entry name gives an empty list, not an exception.
        assertTrue(cache.getList("reward", null).isEmpty());
    }

    @Test
    public void networkComingBackIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network starts with no capabilities, so it has no internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        AtomicInteger available = new AtomicInteger();
        NetworkMonitor monitor = new NetworkMonitor(app, available::incrementAndGet);
        assertFalse(NetworkUtils.isInternetAvailable(app));
        assertEquals(0, available.get());
        // Creating the monitor registers exactly one network callback and does not call the
        // listener yet.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        // The test calls onAvailable itself after giving the network internet; the listener then
        // runs once and the callback is unregistered.
        monitor.getNetworkCallback().onAvailable(cm.getActiveNetwork());
        assertEquals(1, available.get());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
