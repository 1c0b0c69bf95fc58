// Stand-in for the Bukkit API: tasks queued for a later tick of the server's clock.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	
	private record Task(long due, int id, Runnable runnable) {
	}
	
	private final PriorityQueue<Task> queue = new PriorityQueue<Task>(Comparator.comparingLong(Task::due).thenComparingInt(Task::id));
	private long tick;
	private int lastId;
	
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		return scheduleSyncDelayedTask(plugin, task, 0);
	}
	
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		queue.add(new Task(tick + delay, ++lastId, task));
		return lastId;
	}
	
	/** Runs every queued task in due-tick order, those that they schedule included, advancing the clock. */
	public void runTasks() {
		while (!queue.isEmpty()) {
			Task task = queue.poll();
			tick = task.due();
			task.runnable().run();
		}
	}

}
