/*
 * Runs delayed tasks on one background thread and keeps at most one pending task per key, since
 * scheduling under a key cancels the task still held for it. For example, scheduling key q with a
 * 300 ms delay and again 100 ms later cancels the first, so only the second runs, at about 400 ms.
 */
package app.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class TaskScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final ConcurrentHashMap pendingTasks = new ConcurrentHashMap();

    public void schedule(final Object key, final Runnable task, long delay, TimeUnit unit) {
        // The task needs its own Future to clear its map entry, but that Future exists only after
        // schedule returns, so it is handed in through this reference.
        final AtomicReference self = new AtomicReference();
        self.set(executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    Object own = self.get();
                    if (own != null) {
                        // The two-argument remove deletes the entry only if it still maps to this
                        // task's Future, so a newer task under the same key stays registered.
                        pendingTasks.remove(key, own);
                    }
                }
            }
        }, delay, unit));
        Future previous = (Future) pendingTasks.put(key, self.get());
        if (previous != null) {
            // cancel(true) also interrupts the previous task if it has already started.
            previous.cancel(true);
        }
    }
}
