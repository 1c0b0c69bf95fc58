// Stand-in for the Bukkit API: a command that a plug-in declares; the plug-in itself runs it unless another executor is set.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	
	private final Plugin owner;
	private CommandExecutor executor;
	private TabCompleter completer;
	
	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
		executor = owner;
	}
	
	public Plugin getPlugin() {
		return owner;
	}
	
	public CommandExecutor getExecutor() {
		return executor;
	}
	
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
	
	public TabCompleter getTabCompleter() {
		return completer;
	}
	
	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

}
