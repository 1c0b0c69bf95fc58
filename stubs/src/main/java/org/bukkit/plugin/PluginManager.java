// Stand-in for the Bukkit API: the loaded plug-ins, which of them are enabled, and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	
	private record Handler(Plugin plugin, Listener listener, Method method) {
	}
	
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	
	public void addPlugin(JavaPlugin plugin) {
		plugins.add(plugin);
	}
	
	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}
	
	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}
	
	public boolean isPluginEnabled(String name) {
		return enabled.contains(getPlugin(name));
	}
	
	public void enablePlugin(Plugin plugin) {
		if (enabled.add(plugin)) {
			System.out.println("[Server] Enabling " + plugin.getName());
			((JavaPlugin) plugin).onEnable();
		}
	}
	
	public void disablePlugin(Plugin plugin) {
		if (enabled.remove(plugin)) {
			System.out.println("[Server] Disabling " + plugin.getName());
			((JavaPlugin) plugin).onDisable();
			// Only the plug-in's event handlers are dropped in this stub, while Bukkit also
			// cancels the plug-in's scheduled tasks on disable.
			handlers.removeIf(handler -> handler.plugin() == plugin);
		}
	}
	
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are scanned in this stub, while Bukkit
		// also registers the listener class's own non-public handler methods.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.method().getAnnotation(EventHandler.class).priority()));
	}
	
	/** Hands the event to every handler whose parameter takes it, in priority order, skipping those that ignore it once cancelled. */
	public void callEvent(Object event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			boolean skip = handler.method().getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled();
			if (!skip && handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
