// Stand-in for Bukkit's Block (not the real API): a placed block, its material and, for a chest, its Chest state.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final Material m_type;
	private final Object m_state;

	public Block(Material _type, Object _state) {
		m_type = _type;
		m_state = _state;
	}

	public Material getType() {
		return m_type;
	}

	public Object getState() {
		return m_state;
	}
}
