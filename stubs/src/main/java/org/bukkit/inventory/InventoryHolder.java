// Stand-in for Bukkit's InventoryHolder (not the real API): a chest or double chest that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
