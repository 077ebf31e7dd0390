// Stand-in for Bukkit's ItemStack (not the real API): type id, amount, damage, data byte and a meta for enchantments and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private final int m_typeId;
	private final int m_amount;
	private final short m_damage;
	private MaterialData m_data;
	private ItemMeta m_meta;

	public ItemStack(int _typeId, int _amount, short _damage) {
		m_typeId = _typeId;
		m_amount = _amount;
		m_damage = _damage;
		m_data = new MaterialData(getType(), (byte) 0);
	}

	public int getTypeId() {
		return m_typeId;
	}

	public Material getType() {
		return Material.getMaterial(m_typeId);
	}

	public int getAmount() {
		return m_amount;
	}

	public short getDurability() {
		return m_damage;
	}

	public MaterialData getData() {
		return m_data;
	}

	public void setData(MaterialData _data) {
		m_data = _data;
	}

	/**
	 * Unlike Bukkit, which throws IllegalArgumentException when the enchantment cannot apply to
	 * the item or the level is out of range, this stub accepts any pair.
	 */
	public void addEnchantment(Enchantment _enchantment, int _level) {
		if (m_meta == null) m_meta = new ItemMeta();
		m_meta.getEnchants().put(_enchantment, _level);
	}

	public boolean hasItemMeta() {
		return m_meta != null && (m_meta.hasEnchants() || m_meta.hasLore());
	}

	public ItemMeta getItemMeta() {
		return m_meta == null ? new ItemMeta() : m_meta.clone();
	}

	public void setItemMeta(ItemMeta _meta) {
		m_meta = _meta == null ? null : _meta.clone();
	}
}
