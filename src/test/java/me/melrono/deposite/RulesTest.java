/*
 * Each test starts its own plugin so its config can differ. Paging is judged by the header line
 * and the count of lines after the two headers.
 */
package me.melrono.deposite;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The paging of the listings, double chests and the language fallback. */
class RulesTest extends ServerTestBase {

	@Test
	void listingsShowAtMostLignesSavesAPageAndReachEverySave() throws Exception {
		start(DATABASE);
		// With no save at all, a listing still reports page 1 of 1 with no entries.
		assertPage("dpinfo", 1, 1, 0);
		run("join Alice");
		for (int t = 0; t < 12; t++)
			run("dpi Alice");
		for (String listing : new String[] { "dpinfo ", "dpinfo Alice ", "dpcheck ", "dpcheck Alice " }) {
			// Twelve saves at five a page make pages of 5, 5 and 2. The argument counts from 0 and
			// the header from 1; a page past the end shows the last page, a negative one the
			// first.
			assertPage(listing + "0", 1, 3, 5);
			assertPage(listing + "1", 2, 3, 5);
			assertPage(listing + "2", 3, 3, 2);
			assertPage(listing + "9", 3, 3, 2);
			assertPage(listing + "-1", 1, 3, 5);
		}
		run("dpd 1");
		run("dpd 2");
		// Deleting ids 1 and 2 leaves ten saves, so page index 2 is past the end and falls back to
		// page 2 of 2.
		assertPage("dpinfo 2", 2, 2, 5);
	}

	private void assertPage(String _command, int _page, int _pages, int _saves) {
		List<String> lines = run(_command);
		assertEquals("§6Depots list §6[§a" + _page + "/" + _pages + "§6]", lines.get(1), _command);
		assertEquals(_saves, lines.size() - 2, _command);
	}

	@Test
	void doubleChestIsSavedAsTypeTwoAndRestoredIntoADoubleChest() throws Exception {
		start(DATABASE);
		run("join Bob deposite.chest deposite.get");
		run("chest a b");
		run("give a 1 5");
		run("give b 4 7");
		run("as Bob dpc Carl");
		run("click Bob b");
		// Both halves share one inventory, so clicking b saves the pair as type 2, shown as
		// Chest*2.
		assertEquals(asList("2"), rows("SELECT typeinventaire FROM dep_inventaire"));
		String line = run("dpinfo").get(2);
		assertTrue(line.startsWith("§b#1 ") && line.contains(" §aCarl (§7Chest§a*2): "), line);
		run("chest c d");
		assertEquals(asList(EN.get("exec", 5)), run("as Bob dpg 1"));
		assertEquals(asList(EN.get("exec", 3)), run("click Bob c"));
		// Clicking c restores into the inventory that c shares with d, so the stacks show up when
		// d is read.
		assertEquals(asList("0: 1 x5 damage 0 data 0", "1: 4 x7 damage 0 data 0"), run("inv d"));
	}

	@Test
	void anyLanguageButFrGivesEnglish() throws Exception {
		// Lowercase en is not FR, so English texts are used.
		start(DATABASE + "settings:\n  lng: en\n");
		assertEquals(EN.get("help"), run("dp"));
	}
}
