// Stand-in for Bukkit's CommandSender (not the real API): prints and keeps what it is sent, so tests can read it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class CommandSender {
	private final String m_name;
	// null: every permission (the console)
	private final Set<String> m_permissions;
	public final List<String> m_received = new ArrayList<>();

	public CommandSender(String _name, Collection<String> _permissions) {
		m_name = _name;
		m_permissions = _permissions == null ? null : new HashSet<>(_permissions);
	}

	public String getName() {
		return m_name;
	}

	public boolean hasPermission(String _permission) {
		return m_permissions == null || m_permissions.contains(_permission);
	}

	public void sendMessage(String _message) {
		m_received.add(_message);
		System.out.println(this instanceof Player ? "[" + m_name + "] " + _message : _message);
	}
}
