/*
 * Runs a batch of ad loads with at most a fixed number in flight, and stops handing out new work
 * at the first success. Tasks wait in a shared queue. dispatchNext takes a semaphore permit for
 * each task and hands the task, after a stagger delay, to a cached thread pool, wrapped in a
 * ResultForwarder around the caller's callback. Each forwarder returns its permit once, counts its
 * task as finished and refills free slots, while the first success clears the queue. When finished
 * tasks equal submitted ones and the queue is empty, onAbort on the caller's callback fires once
 * as the completion signal; start sets that callback and resets the counters, and submitTasks only
 * adds to the current run.
 */
package app.ads3;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AdTaskScheduler {

    /**
     * Tasks not yet dispatched: only dispatchNext removes them one at a time, and
     * cancelPendingTasks or reset clears them all.
     */
    private final Queue<AdTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set by the first success, after which no task is dispatched and submitTasks ignores new
     * tasks until start resets it.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Dispatch order number that drives the stagger delay; only reset sets it back to zero, so
     * tasks added later by submitTasks continue the count.
     */
    private final AtomicInteger startCounter = new AtomicInteger(0);

    private final long staggerDelayMs = 200;
    /**
     * Guards the completion signal so that onAbort fires at most once per start.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);


    /**
     * activeCount is the number of tasks submitted in this run minus those dropped by
     * cancellation, and finishedCount is the number that reported a result; the run is over when
     * the two are equal and the queue is empty.
     */
    private final AtomicInteger activeCount = new AtomicInteger(0);
    private final AtomicInteger finishedCount = new AtomicInteger(0);


    public interface ResultCallback {
        void onSuccess(BaseAd ad);

        void onFailure(BaseAd ad, String err);

        void onAbort(BaseAd ad, String reason);
    }

    private ResultCallback resultCallback;
    private final Semaphore permits;

    public AdTaskScheduler(int maxConcurrent) {
        // A fair semaphore hands permits to blocked acquirers in arrival order, and maxConcurrent
        // caps how many tasks sit between dispatch and result.
        this.permits = new Semaphore(maxConcurrent, true);
    }

    public static class AdTask {
        private final BaseAd ad;

        public AdTask(BaseAd ad) {
            this.ad = ad;
        }

        /**
         * Starts the ad's load and maps its loaded and failed callbacks onto the given callback,
         * which may then fire later on whichever thread the ad reports from.
         */
        public void run(final ResultCallback callback) {
            AdLog.debug("Task run " + ad);
            try {
                ad.loadAd(new BaseAd.AdListener2() {
                    @Override
                    public void onAdLoaded(BaseAd ad1) {
                        AdLog.debug("Task onAdLoaded " + ad1.getSlotId() + " run Layers " + ad1.getSortOrder());
                        callback.onSuccess(ad1);
                    }

                    @Override
                    public void onAdLoadFailed(BaseAd ad1, String error) {
                        AdLog.debug("Task onAdLoadFailed " + ad1.getSlotId() + " Layers " + ad1.getSortOrder());
                        callback.onFailure(ad1, error);
                    }
                });

            } catch (Throwable ex) {
                AdLog.debug(ex.getMessage());
                // A load that throws ends as a failure, which frees its permit and counts it done.
                callback.onFailure(ad, ex.getMessage());
            }
        }

    }

    // 提交任务列表但不初始化 resultCallback/重置状态
    public void submitTasks(List<AdTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        if (cancelled.get()) { // 如果已被取消
            return;
        }

        taskQueue.addAll(tasks);
        // Counting here makes activeCount include every queued task, so completion waits until all
        // of them have reported.
        activeCount.addAndGet(tasks.size());

        // 立即尝试占满信号量
        dispatchAvailable();
    }

    public void start(List<AdTask> tasks, ResultCallback callback) {
        // Stored before reset and dispatch, so every forwarder built in this run wraps this
        // callback.
        resultCallback = callback;
        reset(); // 只提供清理与重置（无 callback 参数）
        if (tasks == null || tasks.isEmpty()) {
            // With an empty list both counters are zero and the queue is empty, so onAbort(null,
            // "Task is empty") fires at once.
            checkCompletion(null, "Task is empty");
            return;
        }

        submitTasks(tasks);
    }

    private void reset() {
        completed.set(false);
        cancelled.set(false);

        startCounter.set(0);
        taskQueue.clear();
        activeCount.set(0);
        finishedCount.set(0);
    }

    /**
     * 转发器：
     * <p>
     * 作用：包在真正的 resultCallback 外层，用于：
     * <p>
     * 释放并发许可
     * <p>
     * 原子化 success/failure（防并发回调重复）
     * <p>
     * 首个成功时取消剩余排队任务
     * <p>
     * 未取消时触发 onComplete（即 dispatchWhilePermits()）补发任务
     */
    private class ResultForwarder implements ResultCallback {
        private final ResultCallback next;
        private final AtomicBoolean done = new AtomicBoolean();
        private final Runnable onComplete; // 任务真正结束时才调 dispatchWhilePermits()

        ResultForwarder(ResultCallback next, Runnable onComplete) {
            this.next = next;
            this.onComplete = onComplete;
        }

        @Override
        public void onSuccess(BaseAd ad) {
            // done lets only the first of success or failure through, so a second report for the
            // same task, such as a late load after a timeout failure, is ignored and the permit is
            // released only once.
            if (done.compareAndSet(false, true)) {
                next.onSuccess(ad);
                // 取消剩余任务
                boolean alreadyCancelled = cancelled.compareAndSet(false, true);
                if (alreadyCancelled) {
                    cancelPendingTasks(ad);
                }
                // Example with 5 submitted, 2 running and 3 queued: the first success drops active
                // to 2 while finished is still 0, onTaskDone then makes finished 1, and the other
                // running task's result brings it to 2 and signals completion.
                permits.release();
                onTaskDone(ad, null);

                // After the first success the flag is true, so no refill runs; any later success
                // reaches dispatchWhilePermits, which returns at once because cancelled is set.
                if (!alreadyCancelled) {
                    onComplete.run();  // 只有在没有首选回调时才补槽位
                }

            }
        }

        @Override
        public void onFailure(BaseAd ad, String err) {
            if (done.compareAndSet(false, true)) {
                next.onFailure(ad, err);
                permits.release();      // 只释放一次
                onTaskDone(ad, err);
                // A failure always tries to fill its freed slot with the next queued task.
                onComplete.run();
            }
        }

        @Override
        public void onAbort(BaseAd ad, String err) {
            // 全部完成的回调直接发给 resultCallback，这里不转发
        }
    }


    private void cancelPendingTasks(BaseAd ad) {
        int count = taskQueue.size();
        taskQueue.clear();

        // 被取消的任务不会再到下游完成/失败回调，所以要把它们从 active 里扣掉
        activeCount.addAndGet(-count);

        // 如果扣掉以后恰好所有 active 都完成了，补一下一次性完成
        if (activeCount.get() == finishedCount.get()) {
            checkCompletion(ad, "cancel Pending Tasks");
        }
    }

    /**
     * Synchronized together with completed.getAndSet so that concurrent finishers cannot both fire
     * onAbort; it passes the ad and message of the task that closed the run, and the message is
     * null when that task succeeded.
     */
    private synchronized void checkCompletion(BaseAd ad, String message) {
        AdLog.debug("Checking completion - Active: " + activeCount.get() +
                ", Completed: " + finishedCount.get() +
                ", Queue: " + taskQueue.size());

        if (activeCount.get() == finishedCount.get() &&
                taskQueue.isEmpty() &&
                !completed.getAndSet(true)) {

            AdLog.debug("All tasks completed, triggering callback");
            this.resultCallback.onAbort(ad, message);
        }
    }

    private void dispatchAvailable() {
        // 只负责按当前可用许可占满信号量一次
        int canAcquire = permits.availablePermits();
        for (int i = 0; i < canAcquire; i++) {
            if (!dispatchNext()) break;
        }
    }

    /**
     * 任务结束后按当前可用许可补发排队任务，保持并发窗口占满
     */
    private void dispatchWhilePermits() {
        if (cancelled.get()) {
            return;
        }
        // 把并发窗口重新占满
        int maxDispatch = Math.min(permits.availablePermits(), taskQueue.size());
        for (int i = 0; i < maxDispatch; i++) {
            if (!dispatchNext()) {
                break;
            }
        }
    }


    private void onTaskDone(BaseAd ad, String err) {
        finishedCount.incrementAndGet(); // 一次完成
        // 终态判定：所有已启动的任务完成 + 没有 pending
        if (activeCount.get() == finishedCount.get()) {
            checkCompletion(ad, err);
        }
    }

    /**
     * 关键点：
     * <p>
     * permits.acquire()：并发控制，阻塞获取令牌。
     * <p>
     * int idx = startCounter.getAndIncrement()：拿到“排队号”。
     * <p>
     * delay = (idx >= 1) ? idx * staggerDelayMs : 0：交错逻辑。
     * <p>
     * 第一条任务立即执行；
     * <p>
     * 第二条延迟 tau，第三条延迟 2*tau……
     * <p>
     * 注意：它只是“把任务提交到 executor”的时刻交错，并不会让任务内部（真正联网）的响应变慢。下一次该拿令牌时，就继续拿，并发窗口仍保持最大。
     */
    private boolean dispatchNext() {
        if (cancelled.get() || taskQueue.isEmpty()) {
            return false;
        }
        try {
            // 在派发前申请令牌，保证并发窗口
            permits.acquire();

            final AdTask task = taskQueue.poll();
            // Another thread may take the last task between the isEmpty check and this poll, so
            // the permit is handed back instead of being held for nothing.
            if (task == null) {
                permits.release();
                return false;
            }

            final int idx = startCounter.getAndIncrement();
            // The delay grows with dispatch order, not with concurrency: at 200 ms, indexes 0 to 3
            // start after 0, 200, 400 and 600 ms, and a refill at index 5 waits 1000 ms even
            // though it already holds its permit.
            long delay = (idx >= 1) ? idx * staggerDelayMs : 0;
            Runnable submitJob = () -> {
                try {
                    // resultCallback is read when the job runs, so the forwarder wraps whatever
                    // start set last.
                    task.run(new ResultForwarder(resultCallback, this::dispatchWhilePermits)); // 真正执行（内部可能阻塞）

                } catch (Throwable e) {
                    // 如果下游 loadAd(...) 抛出未捕获异常，避免令牌泄漏
                    AdLog.debug("Task execution error: " + e.getMessage());
                    // Releases the permit, counts the task done and refills directly, doing here
                    // what the forwarder would have done.
                    permits.release();
                    onTaskDone(task.ad, "Task execution error");
                    dispatchWhilePermits();
                }
            };

            if (delay > 0) {
                // The scheduler thread only hands the job to the pool, so a slow load never delays
                // the start of another.
                scheduler.schedule(() -> executor.execute(submitJob), delay, TimeUnit.MILLISECONDS);
            } else {
                executor.execute(submitJob);
            }

            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag; because acquire failed before poll, the task stays in
            // the queue.
            Thread.currentThread().interrupt();
            return false;
        }
    }


}
