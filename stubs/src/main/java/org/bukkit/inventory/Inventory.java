// Stand-in for Bukkit's Inventory (not the real API): fixed slots, each stack added to the first empty one.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
	private final ItemStack[] m_slots;
	private final InventoryHolder m_holder;

	public Inventory(int _size, InventoryHolder _holder) {
		m_slots = new ItemStack[_size];
		m_holder = _holder;
	}

	public InventoryHolder getHolder() {
		return m_holder;
	}

	public ItemStack[] getContents() {
		return m_slots.clone();
	}

	public void clear() {
		Arrays.fill(m_slots, null);
	}

	/** Returns, by argument index, the stacks that found no empty slot. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... _items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int t = 0; t < _items.length; t++) {
			int slot = Arrays.asList(m_slots).indexOf(null);
			if (slot < 0) left.put(t, _items[t]);
			else m_slots[slot] = _items[t];
		}
		return left;
	}
}
