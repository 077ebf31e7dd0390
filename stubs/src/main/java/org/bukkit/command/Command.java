// Stand-in for Bukkit's Command (not the real API): one plugin.yml command entry.
package org.bukkit.command;

public class Command {
	private final String m_name;

	public Command(String _name) {
		m_name = _name;
	}

	public String getName() {
		return m_name;
	}
}
