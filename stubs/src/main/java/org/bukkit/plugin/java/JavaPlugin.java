// Stand-in for Bukkit's JavaPlugin (not the real API): the server, data folder, config.yml and enabled state of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server m_server;
	private File m_dataFolder;
	private FileConfiguration m_config;
	private boolean m_enabled;

	/** Called by the server once, before the plug-in is enabled. */
	public final void init(Server _server, File _dataFolder) {
		m_server = _server;
		m_dataFolder = _dataFolder;
	}

	public Server getServer() {
		return m_server;
	}

	public File getDataFolder() {
		return m_dataFolder;
	}

	/** Reads config.yml the first time, then keeps it until reloadConfig. */
	public FileConfiguration getConfig() {
		if (m_config == null) reloadConfig();
		return m_config;
	}

	public void reloadConfig() {
		m_config = new FileConfiguration(new File(m_dataFolder, "config.yml"));
	}

	public void saveConfig() {
		getConfig().save();
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	/** Enabling calls onEnable, disabling calls onDisable, each only on a change. */
	public final void setEnabled(boolean _enabled) {
		if (m_enabled == _enabled) return;
		m_enabled = _enabled;
		if (_enabled) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender _sender, Command _command, String _label, String[] _args) {
		return false;
	}
}
