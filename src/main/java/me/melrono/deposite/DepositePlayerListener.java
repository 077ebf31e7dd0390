package me.melrono.deposite;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class DepositePlayerListener implements Listener {
	
	// Déclaration de variable
	public Deposite plugin;
	
	public DepositePlayerListener(Deposite _plugin) {
		plugin = _plugin;	
	}
	
	/**
	 * Détecte si un joueur intéragisse
	 * @param _event Important pour connaitre l'évenement qui a eu lieu
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent _event){
		// Only right-clicks on a block reach plugin.interact. Left-clicks, clicks in the air and
		// physical triggers are ignored.
		if(_event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			plugin.interact(_event.getPlayer(), _event.getClickedBlock());
		}
	}
}
