// Stand-in server (stubs/): the scheduler of a Minecraft server, counted in ticks.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks run on the thread that calls tick(), the server's main thread. Tasks handed in from any
 * thread wait in a queue until the next tick.
 */
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final Queue<Task> incoming = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    long getCurrentTick() {
        return currentTick;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1 here, so the task repeats every tick. CraftBukkit's
        // scheduler instead treats any negative period as a task that runs once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /**
     * A delay under one tick runs the task at the next tick.
     */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        // Nothing checks that the plug-in is enabled, unlike Bukkit, which throws
        // IllegalPluginAccessException for a disabled one.
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, currentTick + Math.max(1, delay), period);
        incoming.add(task);
        return task;
    }

    void tick() {
        currentTick++;
        for (Task task; (task = incoming.poll()) != null; ) tasks.add(task);
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (task.cancelled) {
                it.remove();
                continue;
            }
            if (task.nextRun > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException | Error e) {
                server.report("Task #" + task.id + " for " + task.owner.getName() + " generated an exception", e);
            }
            if (task.period < 0) it.remove();
            else task.nextRun += task.period;
        }
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
