// Stand-in for Bukkit's PlayerInteractEvent (not the real API): a player clicked a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent {
	private final Player m_player;
	private final Action m_action;
	private final Block m_block;

	public PlayerInteractEvent(Player _player, Action _action, Block _block) {
		m_player = _player;
		m_action = _action;
		m_block = _block;
	}

	public Player getPlayer() {
		return m_player;
	}

	public Action getAction() {
		return m_action;
	}

	public Block getClickedBlock() {
		return m_block;
	}
}
