// Stand-in for Bukkit's DoubleChest (not the real API): two chest blocks sharing one 54-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
	private final Inventory m_inventory = new Inventory(54, this);

	public Inventory getInventory() {
		return m_inventory;
	}
}
