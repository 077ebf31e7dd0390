/*
 * Holds the plugin's message text in French or English, chosen once in the constructor, and hands
 * it out by section name and line index. The constructor fills two parallel lists: m_sections
 * names six sections, and m_texts holds that section's lines at the same position. Both get
 * methods find a name's position in m_sections and read m_texts there. Strings use § colour codes,
 * and the info heading carries %1 and %2 markers that this class leaves unfilled.
 */
package me.melrono.deposite;

import java.util.ArrayList;

public class Translator {
	
	// Déclaration de variable
	private final ArrayList<ArrayList<String>> m_texts;
	/**
	 * Position here is the key into m_texts, so this order must match the order in which the
	 * switch adds lists: help 0, error 1, reload 2, info 3, exec 4, getinfo 5.
	 */
	private final ArrayList<String> m_sections;
	
	/**
	 * A null code becomes "EN". Only "FR" sets numLng to 0 and loads French; any other code,
	 * such as "en" or "DE", keeps 1 and loads English.
	 */
	public Translator(String _lng) {
		// Défini la langue
		if(_lng==null)_lng = "EN";
		// The position of a matching code in lng becomes the switch case number, so the match is
		// exact and case-sensitive, and with no match the value stays at 1.
		int numLng = 1; 
		ArrayList<String> lng = new ArrayList<>();
		lng.add("FR");
		lng.add("EN");
		for (int t = 0; t < lng.size(); t++)
			if(_lng.equals(lng.get(t))) numLng = t;
		
		m_sections = new ArrayList<>();
		m_sections.add("help");
		m_sections.add("error");
		m_sections.add("reload");
		m_sections.add("info");
		m_sections.add("exec");
		m_sections.add("getinfo");
		
		m_texts = new ArrayList<>();
		// Case 0 builds French and default builds English. Each branch must add exactly six lists
		// in the same order as m_sections, or get would read the wrong section or index past the
		// end of m_texts.
		switch(numLng) {
		// FR
			// Help 
			case 0: 
				// 0
				m_texts.add(new ArrayList<String>());
				// Twelve help lines: a heading, then each command's syntax line followed by its
				// description, with show taking two description lines.
				m_texts.get(0).add("§8-------------- §6Deposite §8- §aAide §8--------------");
				m_texts.get(0).add("§6/Deposite <i/c> §ajoueur §8[description complémentaire]");
				m_texts.get(0).add("Sauvegarde l'inventaire ou le coffre choisi pour le joueur");
				m_texts.get(0).add("§6/Deposite <info> §a[joueur] §8[page]");
				m_texts.get(0).add("Récupère des informations sur les dépôts");
				m_texts.get(0).add("§6/Deposite <show> §a[joueur] §8[index]");
				m_texts.get(0).add("Rend l'inventaire directement a l'utilisateur ou");
				m_texts.get(0).add("Prépare le coffre a rendre §7(Sert de vérification)");
				m_texts.get(0).add("§6/Deposite <get> §a[joueur] §8[index]");
				m_texts.get(0).add("Identique a show mais a usage unique");
				m_texts.get(0).add("§6/Deposite <delete> <id/some/all>");
				m_texts.get(0).add("Suprime un élément, les éléments déjà récupérés ou tous les éléments de la BDD");
				// Error
				m_texts.add(new ArrayList<String>());
				// Callers pick these by index 0 to 3, so both languages must keep the same order
				// and count.
				m_texts.get(1).add("§4Vous n'avez pas les droit pour effectuer cette opération.");
				m_texts.get(1).add("§4Le joueur demandé n'existe pas.");
				m_texts.get(1).add("§4Vous êtes une console sans bras.");
				m_texts.get(1).add("§4La sauvegarde a échoué.");
				// Reload
				m_texts.add(new ArrayList<String>());
				m_texts.get(2).add("§8-------------- §6Deposite §8- §aConfiguration §8--------------");
				m_texts.get(2).add("§8Configuration recharger avec succès.");
				// Info
				m_texts.add(new ArrayList<String>());
				m_texts.get(3).add("§8-------------- §6Deposite §8- §aInfo §8--------------"); 
				m_texts.get(3).add("§6Liste des dépots §6[§a%1/%2§6]");
				// Exec
				m_texts.add(new ArrayList<String>());
				// Seven lines at indexes 0 to 6; the trailing numbers mark some of those indexes,
				// and the English branch keeps the same order.
				m_texts.get(4).add("§a[§7Deposite§a] §6 Inventaire sauvegardé"); // 0
				m_texts.get(4).add("§a[§7Deposite§a] §6 Coffre sauvegardé");
				m_texts.get(4).add("§a[§7Deposite§a] §6 Cliquez droit sur le coffre à sauvegarder"); // 2	
				m_texts.get(4).add("§a[§7Deposite§a] §6 Coffre restauré"); // 3
				m_texts.get(4).add("§a[§7Deposite§a] §6 Inventaire restauré");
				m_texts.get(4).add("§a[§7Deposite§a] §6 Cliquez droit sur le coffre à restaurer"); // 5
				m_texts.get(4).add("§a[§7Deposite§a] §6 Elements suprimés de la bdd");
				// GetInfo
				m_texts.add(new ArrayList<String>());
				m_texts.get(5).add("§7Coffre§a"); // 0
				m_texts.get(5).add("§7Inv§a");  // 1
			break;
		
		// Reached for numLng 1 and for any other value, so English is the fallback.
		default:
		// EN
			// Help 
			// 0
			m_texts.add(new ArrayList<String>());
			m_texts.get(0).add("§8-------------- §6Deposite §8- §aHelp §8--------------");
			m_texts.get(0).add("§6/Deposite <i/c> §aplayer §8[more description]");
			m_texts.get(0).add("Save inventory or chest for a player");
			m_texts.get(0).add("§6/Deposite <info> §a[player] §8[page]");
			m_texts.get(0).add("Get information for backup");
			m_texts.get(0).add("§6/Deposite <show> §a[player] §8[index]");
			m_texts.get(0).add("Give inventory to the user or");
			m_texts.get(0).add("Prepare to give the chest §7(Use for verification)");
			m_texts.get(0).add("§6/Deposite <get> §a[player] §8[index]");
			m_texts.get(0).add("Same as before expect that it could be done only one time");
			m_texts.get(0).add("§6/Deposite <delete> <id/some/all>");
			m_texts.get(0).add("Delete an element, already backup elements or all elements from the BDD");
			// Error
			m_texts.add(new ArrayList<String>());
			m_texts.get(1).add("§4You do not have permission to do that.");
			m_texts.get(1).add("§4Wrong player name");
			m_texts.get(1).add("§4You are an armless console.");
			m_texts.get(1).add("§4The save failed.");
			// Reload
			m_texts.add(new ArrayList<String>());
			m_texts.get(2).add("§8-------------- §6Deposite §8- §aConfiguration §8--------------");
			m_texts.get(2).add("§8Successfully reloaded the configuration.");
			// Info
			m_texts.add(new ArrayList<String>());
			m_texts.get(3).add("§8-------------- §6Deposite §8- §aInfo §8--------------"); 
			m_texts.get(3).add("§6Depots list §6[§a%1/%2§6]");
			// Exec
			m_texts.add(new ArrayList<String>());
			m_texts.get(4).add("§a[§7Deposite§a] §6 Inventory save"); // 0
			m_texts.get(4).add("§a[§7Deposite§a] §6 Chest save");
			m_texts.get(4).add("§a[§7Deposite§a] §6 Right click on the chest to save"); // 2	
			m_texts.get(4).add("§a[§7Deposite§a] §6 Chest restored"); // 3
			m_texts.get(4).add("§a[§7Deposite§a] §6 Inventory restored");
			m_texts.get(4).add("§a[§7Deposite§a] §6 Right click on the chest to restore"); // 5
			m_texts.get(4).add("§a[§7Deposite§a] §6 Elements delete from bdd");
			// GetInfo
			m_texts.add(new ArrayList<String>());
			m_texts.get(5).add("§7Chest§a"); // 0
			m_texts.get(5).add("§7Inv§a");  // 1
			break;
		}	
	}
	
	/**
	 * Redemende les mots de la section chosie
	 * @param _section ID de la section voulu
	 * @return Contenue de la section
	 */
	public ArrayList<String> get(String _section){
		// Linear search over the six names, where a null or unknown name matches none. The stored
		// list itself is returned, so changes a caller makes to it show up in later calls.
		for (int t = 0; t < m_sections.size(); t++)
			if(m_sections.get(t).equals(_section))
				return m_texts.get(t);
		// An empty list instead of null lets callers loop over the result without a check.
		return new ArrayList<>();
	}
	
	/**
	 * Redemende le mot de la section et position voulu
	 * @param _section ID de la section voulu
	 * @param _num Position du mot voulu
	 * @return Renvoie le mot
	 */
	public String get(String _section, int _num){
		// This returns "" for an unknown section or an index out of range. For example,
		// get("error", 4) gives "" because there are only four error lines.
		for (int t = 0; t < m_sections.size(); t++)
			if(m_sections.get(t).equals(_section))
				if(m_texts.get(t).size()> _num && _num >= 0)
					return m_texts.get(t).get(_num);
				 else return "";
		// The else pairs with the size check, so once a name matches, that iteration always
		// returns; only an unmatched name reaches this line.
		return "";
	}
}
