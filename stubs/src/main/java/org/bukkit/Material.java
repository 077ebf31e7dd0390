// Stand-in for Bukkit's Material (not the real API): only the materials the stand-in server and Deposite name, with their ids.
package org.bukkit;

public enum Material {
	STONE(1), CHEST(54);

	private final int m_id;

	Material(int _id) {
		m_id = _id;
	}

	public int getId() {
		return m_id;
	}

	public static Material getMaterial(int _id) {
		for (Material material : values())
			if (material.m_id == _id) return material;
		return null;
	}
}
