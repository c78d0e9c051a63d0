/*
 * Queues submitted tasks and hands them to the wrapped executor one at a time. Each task is
 * wrapped so that, when it finishes or throws, it starts the next queued task. The lock guards
 * both the queue and the active task. Active is non-null from the moment a task is handed off
 * until it ends with an empty queue.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Simple wrapper over an Executor which will execute tasks serially.
 */
public final class SerialExecutor implements Executor {

    public final Executor2 executor;
    public final Object lock = new Object();
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public SerialExecutor(Executor2 executor) {
        this.executor = executor;
    }

    public final void scheduleNext() {
        synchronized (lock) {
            active = tasks.poll();
            if (active != null) {
                // Runs while holding the lock. If the wrapped executor runs the task inline, the
                // reentrant monitor lets that task's own scheduleNext call proceed on the same
                // thread.
                executor.execute(active);
            }
        }
    }

    @Override
    public final void execute(final Runnable r) {
        synchronized (lock) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // In finally, so a task that throws still starts the next one and the
                        // queue never stalls.
                        scheduleNext();
                    }
                }
            });
            // Only a task submitted while nothing is running starts the chain; later tasks wait
            // for the running task's scheduleNext.
            if (active == null) {
                scheduleNext();
            }
        }
    }
}
