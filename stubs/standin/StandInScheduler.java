// Stand-in for the server's scheduler: tasks run only when the host advances ticks (20 a second).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    private final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 0);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period).getTaskId();
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(t -> t.id == taskId).forEach(Task::cancel);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    /** One server tick: every task that is due runs once; tasks scheduled now first run on a later tick. */
    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            // A period of 0 or less runs the task only once in this stub, unlike Spigot, whose
            // scheduler treats a timer period of 0 as 1 and repeats it every tick.
            if (task.period > 0) task.nextRun = currentTick + task.period;
            else task.cancelled = true;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
