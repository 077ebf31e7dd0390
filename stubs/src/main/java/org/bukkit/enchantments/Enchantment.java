// Stand-in for Bukkit's Enchantment (not the real API): one instance per numeric id.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<Integer, Enchantment> s_byId = new HashMap<>();
	private final int m_id;

	private Enchantment(int _id) {
		m_id = _id;
	}

	public static synchronized Enchantment getById(int _id) {
		return s_byId.computeIfAbsent(_id, Enchantment::new);
	}

	public int getId() {
		return m_id;
	}
}
