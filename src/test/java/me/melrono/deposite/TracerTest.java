/*
 * Drives Tracer directly with no server. The first Tracer's param drops the WARNING line, and a
 * second Tracer appends to the same file. The test then compares the file, the console's received
 * list and each player's list.
 */
package me.melrono.deposite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TracerTest {
	@TempDir
	File m_folder;

	@Test
	void tracesMaskedLevelsToFileConsoleAndPermittedPlayerKeepingEarlierLines() throws Exception {
		String path = new File(m_folder, "logs/deposite.log").getPath();
		CommandSender console = new CommandSender("CONSOLE", null);
		Player staff = new Player("Staff", Arrays.asList("deposite.trace"));
		Player guest = new Player("Guest", Collections.<String>emptyList());
		// Param 2 sets only bit 1 << 1, the SEVERE ordinal, so WARNING, ordinal 0, is masked out.
		Tracer tracer = new Tracer(path, console, 2, "deposite.trace");
		tracer.log(Tracer.eNiveau.WARNING, "masked", staff);
		tracer.log(Tracer.eNiveau.SEVERE, "first", staff);
		tracer.log(Tracer.eNiveau.SEVERE, "second", guest);
		tracer.close();
		// Param 15 sets bits 0 to 3, so WARNING now passes, and the file opened in append mode
		// keeps the two earlier lines.
		tracer = new Tracer(path, console, 15, "deposite.trace");
		tracer.log(Tracer.eNiveau.WARNING, "third", null);
		tracer.close();

		List<String> lines = Files.readAllLines(new File(path).toPath());
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[SEVERE\\] first \\(Staff\\)"), lines.get(0));
		assertTrue(lines.get(1).endsWith("[SEVERE] second (Guest)"));
		assertTrue(lines.get(2).endsWith("[WARNING] third"));
		// The console gets every traced line; only Staff, holding the permission, also gets its
		// own line, while Guest and the null player get none.
		assertEquals(lines, console.m_received);
		assertEquals(lines.subList(0, 1), staff.m_received);
		assertTrue(guest.m_received.isEmpty());
	}
}
