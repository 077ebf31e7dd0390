// Stand-in for Bukkit's ItemMeta (not the real API): an item's enchantments and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
	private final Map<Enchantment, Integer> m_enchants = new LinkedHashMap<>();
	private List<String> m_lore;

	public boolean hasEnchants() {
		return !m_enchants.isEmpty();
	}

	/**
	 * Returns the live map, which ItemStack.addEnchantment writes into, whereas Bukkit returns an
	 * unmodifiable copy.
	 */
	public Map<Enchantment, Integer> getEnchants() {
		return m_enchants;
	}

	public boolean hasLore() {
		return m_lore != null && !m_lore.isEmpty();
	}

	public List<String> getLore() {
		return m_lore == null ? null : new ArrayList<>(m_lore);
	}

	public void setLore(List<String> _lore) {
		m_lore = _lore == null ? null : new ArrayList<>(_lore);
	}

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.m_enchants.putAll(m_enchants);
		copy.setLore(m_lore);
		return copy;
	}
}
