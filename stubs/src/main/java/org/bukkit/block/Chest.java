// Stand-in for Bukkit's Chest state (not the real API): 27 slots of its own, or the 54 it shares with its DoubleChest.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest implements InventoryHolder {
	private final Inventory m_inventory;

	public Chest(DoubleChest _double) {
		m_inventory = _double != null ? _double.getInventory() : new Inventory(27, this);
	}

	public Inventory getInventory() {
		return m_inventory;
	}
}
