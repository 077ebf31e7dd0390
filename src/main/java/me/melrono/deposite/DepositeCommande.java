/*
 * Bundles a player with a target name, description, integer type, inventory index, remove flag and
 * list of item stacks in public fields that the constructor sets once.
 */
package me.melrono.deposite;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DepositeCommande {
	
	// Le joueur qui tape une commande
	public Player m_player;
	// Déclaration de variable
	public String m_playerCible;
	public String m_desc;
	public int m_type;
	public ArrayList<ItemStack> m_inv;
	public int m_idInv;
	public boolean m_remove;
	
	/**
	 * The item list comes last in the argument list and is stored by reference, not copied.
	 */
	public DepositeCommande(Player _player, String _playerCible, String _desc, int type, int _idInv, boolean _remove, ArrayList<ItemStack> inv) {
		m_player = _player;
		m_playerCible = _playerCible;
		m_desc = _desc;
		m_type = type;
		m_inv = inv;
		m_idInv = _idInv;
		m_remove = _remove;
	}
}
