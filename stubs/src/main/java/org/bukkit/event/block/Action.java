// Stand-in for Bukkit's Action (not the real API): the clicks the stand-in server fires.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK
}
