// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's class, no runTask, runTaskLater, isCancelled or getTaskId here.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() throws IllegalStateException {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) throws IllegalStateException {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }
}
