/*
 * Each test starts the plugin on freshly dropped tables and types command lines through run(). It
 * then checks the exact replies sent to the console or the acting player, and the dep_ rows read
 * back with rows(). Expected texts come from the English Translator, not literals. The helpers
 * saveAliceInventory and saveCarlChest build the saves that later tests refer to by id. Ids count
 * from 1 in the order the saves were made, as the dpinfo checks show.
 */
package me.melrono.deposite;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The commands and the chest click, each typed as staff would, through the stand-in server's console. */
class CommandsTest extends ServerTestBase {

	/**
	 * JUnit runs the base class's dropTables before this method, so the plugin always creates its
	 * tables on an empty database; Eve joins with no permission and serves as the refused sender.
	 */
	@BeforeEach
	void startServer() throws Exception {
		start(DATABASE);
		run("join Eve");
	}

	/** Alice's inventory: an enchanted sword with damage, and wool with a data byte and lore but no enchantment. */
	private List<String> saveAliceInventory() {
		run("join Alice deposite.inventory");
		// give takes the target, item id, amount, then an optional damage and data byte; enchant
		// and lore below address these two stacks by slot, 0 and 1.
		run("give Alice 276 1 5");
		run("give Alice 35 3 0 14");
		run("enchant Alice 0 16 3");
		run("lore Alice 1 Red wool");
		// The description is the rest of the line after the player name; the stored description
		// ends with a space, as the row checks expect.
		return run("as Alice dpi Alice before reset");
	}

	private void saveCarlChest() {
		run("join Bob deposite.chest");
		run("chest box");
		run("give box 1 10");
		// dpc alone writes nothing; the save is made by the right click on the chest that follows.
		run("as Bob dpc Carl tools");
		run("click Bob box");
	}

	@Test
	void help() {
		assertEquals(EN.get("help"), run("dp"));
	}

	@Test
	void reloadReadsTheConfigurationAgain() throws Exception {
		assertEquals(asList(EN.get("error", 0)), run("as Eve dp reload"));
		// The database block is kept and only the language changes, so a French reply after reload
		// shows that the file was read again.
		writeConfig(DATABASE + "settings:\n  lng: FR\n");
		Translator fr = new Translator("FR");
		assertEquals(asList(fr.get("reload", 0), fr.get("reload", 1)), run("dp reload"));
		assertEquals(fr.get("help"), run("dp"));
	}

	@Test
	void saveInventoryStoresEveryStack() throws Exception {
		assertEquals(asList(EN.get("exec", 0)), saveAliceInventory());
		// Type 0 marks a player inventory and valider 1 a save not yet given back, as the get
		// tests show when it drops to 0.
		assertEquals(asList("Alice|0|1|before reset "), rows("SELECT joueur, typeinventaire, valider, description FROM dep_inventaire"));
		assertEquals(asList("276|1|5|0", "35|3|0|14"), rows("SELECT materiel, amount, damage, data FROM dep_itemstack ORDER BY iditemstack"));
		assertEquals(asList("16|3"), rows("SELECT idenchantement, levelenchantement FROM dep_enchantement"));
		assertEquals(asList("Red wool"), rows("SELECT value FROM dep_lore"));
		assertEquals(asList(EN.get("error", 1)), run("as Alice dpi Nobody"));
		assertEquals(asList(EN.get("error", 0)), run("as Eve dpi Alice"));
		// A description too long for its column, then a lore line too long for its own: no
		// longer told as saved.
		assertEquals(asList(EN.get("error", 3)), run("dpi Alice " + String.join("", nCopies(256, "x"))));
		// The oversized lore goes on Alice's slot 0 stack, so the save that follows fails on that
		// line alone.
		run("lore Alice 0 " + String.join("", nCopies(65536, "y")));
		assertEquals(asList(EN.get("error", 3)), run("dpi Alice lost lore"));
	}

	@Test
	void saveChestStoresTheNextRightClickedChest() throws Exception {
		run("join Bob deposite.chest");
		run("chest box");
		// A non-chest block, used to show that clicking it leaves the pending chest save in place.
		run("block rock STONE");
		run("give box 1 10");
		// From the console dpc gets error 2, while Eve, who has no permission, gets error 0.
		assertEquals(asList(EN.get("error", 2)), run("dpc Carl"));
		assertEquals(asList(EN.get("error", 0)), run("as Eve dpc Carl"));
		// A click before any dpc sends nothing and saves nothing.
		assertTrue(run("click Bob box").isEmpty());
		assertEquals(asList(EN.get("exec", 2)), run("as Bob dpc Carl tools"));
		// A left click on the chest and a click on stone both send nothing; the pending save is
		// still used by the right click on box that follows.
		assertTrue(run("click Bob box left").isEmpty());
		assertTrue(run("click Bob rock").isEmpty());
		assertTrue(rows("SELECT * FROM dep_inventaire").isEmpty());
		assertEquals(asList(EN.get("exec", 1)), run("click Bob box"));
		assertEquals(asList("Carl|1|tools "), rows("SELECT joueur, typeinventaire, description FROM dep_inventaire"));
		assertEquals(asList("1|10"), rows("SELECT materiel, amount FROM dep_itemstack"));
	}

	@Test
	void infoListsValidSaves() {
		saveAliceInventory();
		saveCarlChest();
		List<String> all = run("dpinfo");
		// The two header lines come first; each entry holds the id, the date, the owner, Inv or
		// Chest, and the description.
		assertEquals(asList(EN.get("info", 0), "§6Depots list §6[§a1/1§6]"), all.subList(0, 2));
		assertTrue(all.get(2).matches("§b#1 §e\\d{4}-\\d\\d-\\d\\d §aAlice \\(§7Inv§a\\): §7before reset "), all.get(2));
		assertTrue(all.get(3).matches("§b#2 §e\\S+ §aCarl \\(§7Chest§a\\): §7tools "), all.get(3));
		// Filtered by owner, only Carl's save follows the headers, and it keeps its global id 2.
		List<String> carl = run("dpinfo Carl");
		assertEquals(3, carl.size());
		assertTrue(carl.get(2).startsWith("§b#2 "));
	}

	@Test
	void checkListsInvalidatedSavesInGrey() {
		saveAliceInventory();
		saveAliceInventory();
		run("join Staff deposite.get");
		run("as Staff dpg 1");
		// After dpg 1 gives the first save back, dpcheck still lists it, with a grey id and date,
		// while the valid one keeps the aqua id and yellow date.
		List<String> check = run("dpcheck");
		assertEquals(4, check.size());
		assertTrue(check.get(2).startsWith("§7#1 §7"), check.get(2));
		assertTrue(check.get(3).startsWith("§b#2 §e"), check.get(3));
	}

	@Test
	void getGivesASaveBackOnce() throws Exception {
		saveAliceInventory();
		saveCarlChest();
		run("join Staff deposite.get deposite.getother");
		run("give Staff 3 64");
		// Without an argument dpg sends Staff nothing.
		assertTrue(run("as Staff dpg").isEmpty());
		assertEquals(asList(EN.get("exec", 4)), run("as Staff dpg 1"));
		// The 64 stack given to Staff first is gone, so dpg replaces the inventory instead of
		// adding to it.
		assertEquals(asList("0: 276 x1 damage 5 data 0 ench 16:3", "1: 35 x3 damage 0 data 14 lore \"Red wool\""), run("inv Staff"));
		// Repeating dpg on the same id sends nothing, since that save is no longer valid.
		assertTrue(run("as Staff dpg 1").isEmpty());
		// By player name dpg picks Carl's chest save and waits for a chest click to restore into.
		assertEquals(asList(EN.get("exec", 5)), run("as Staff dpg Carl"));
		run("chest other");
		run("give other 4 1");
		assertEquals(asList(EN.get("exec", 3)), run("click Staff other"));
		// The item put in the other chest beforehand is gone, so a chest restore replaces its
		// contents too.
		assertEquals(asList("0: 1 x10 damage 0 data 0"), run("inv other"));
		assertEquals(asList("0", "0"), rows("SELECT valider FROM dep_inventaire"));
		// Both saves are now given back, so dpinfo sends only its two header lines.
		assertEquals(2, run("dpinfo").size());
	}

	@Test
	void showGivesASaveBackAndKeepsItValid() throws Exception {
		saveAliceInventory();
		run("join Staff deposite.get");
		// dps restores like dpg but leaves valider at 1, so it works twice, and the inventory
		// still holds just the two saved stacks afterwards.
		assertEquals(asList(EN.get("exec", 4)), run("as Staff dps 1"));
		assertEquals(asList(EN.get("exec", 4)), run("as Staff dps 1"));
		assertEquals(2, run("inv Staff").size());
		assertEquals(asList("1"), rows("SELECT valider FROM dep_inventaire"));
	}

	@Test
	void deleteRemovesSavesWithTheirRows() throws Exception {
		saveAliceInventory();
		saveAliceInventory();
		saveAliceInventory();
		run("join Staff deposite.get deposite.delete");
		run("as Staff dpg 1");
		// Staff holds deposite.delete, yet dpd some sends Staff nothing, while the same line from
		// the console answers exec 6.
		assertTrue(run("as Staff dpd some").isEmpty());
		assertEquals(asList(EN.get("exec", 6)), run("dpd some"));
		assertEquals(asList(EN.get("exec", 6)), run("as Staff dpd 2"));
		// Of three saves only id 1 had been given back; after dpd some and dpd 2, id 3 alone
		// remains, so some removed the given-back save.
		assertEquals(asList("3"), rows("SELECT idinventaire FROM dep_inventaire"));
		String counts = "SELECT (SELECT COUNT(*) FROM dep_itemstack), (SELECT COUNT(*) FROM dep_enchantement), (SELECT COUNT(*) FROM dep_lore)";
		assertEquals(asList("2|1|1"), rows(counts));
		assertEquals(asList(EN.get("exec", 6)), run("dpd all"));
		assertEquals(asList("0|0|0|0"), rows(counts + ", (SELECT COUNT(*) FROM dep_inventaire)"));
	}
}
