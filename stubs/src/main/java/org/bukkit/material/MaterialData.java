// Stand-in for Bukkit's MaterialData (not the real API): a material with its data byte.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
	private final Material m_type;
	private final byte m_data;

	public MaterialData(Material _type, byte _data) {
		m_type = _type;
		m_data = _data;
	}

	public byte getData() {
		return m_data;
	}
}
