// Stand-in for Bukkit's Player (not the real API): a named sender with its permissions and a 36-slot inventory.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final PlayerInventory m_inventory = new PlayerInventory();

	public Player(String _name, Collection<String> _permissions) {
		super(_name, _permissions);
	}

	public PlayerInventory getInventory() {
		return m_inventory;
	}
}
