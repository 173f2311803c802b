/*
 * Collects ads for one placement in a priority queue whose head is the highest-revenue ad. takeAds
 * discards entries that report not loaded, hands the rest to the caller and leaves the queue
 * empty.
 */
package app.ads3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class AdQueue {
    public static final String TAG = "Y";
    public final Queue<BaseAd> adQueue = new PriorityQueue<BaseAd>(15, new RevenueComparator());
    public final String placement;

    public AdQueue(String placement) {
        this.placement = placement;
    }

    public synchronized List takeAds() {
        Iterator<BaseAd> iterator = adQueue.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isLoaded()) {
                iterator.remove();
            }
        }
        // The copy follows the heap's internal order, so only its first element is the
        // highest-revenue ad; the list is not fully sorted.
        List<BaseAd> allAds = new ArrayList<BaseAd>(adQueue);
        adQueue.clear();
        AdLog.debugWithTag(TAG, placement + " get " + allAds.size() + ", " + adQueue.size() + " left");
        return allAds;
    }

    public static class RevenueComparator implements Comparator<BaseAd> {
        @Override
        public int compare(BaseAd adR, BaseAd adL) {
            // Revenue is scaled by 1000, truncated to int and reversed so higher revenue comes
            // first: 1.2 against 0.5 gives 1200 - 500 = 700, which puts 1.2 ahead. Revenues within
            // 0.001 of each other can tie.
            return (int) (adL.getMaxAd().getRevenue() * 1000) - (int) (adR.getMaxAd().getRevenue() * 1000);
        }
    }
}
