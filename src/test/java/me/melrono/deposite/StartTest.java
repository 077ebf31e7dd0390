/*
 * Checks the plugin's start and stop against real files: the config it saves, the tables it
 * creates, the single log line written when the database can't be reached, and whether the process
 * still holds the log open.
 */
package me.melrono.deposite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

	@Test
	void startWritesEveryDefaultKeepsUserKeysAndCreatesTables() throws Exception {
		// The user's lignes 7 must survive while every missing default is added around it.
		start(DATABASE + "settings:\n  lignes: 7\n");
		String config = new String(Files.readAllBytes(new File(m_folder, "plugins/Deposite/config.yml").toPath()),
				StandardCharsets.UTF_8);
		for (String line : new String[] { "debug: false", "lng: EN", "lignes: 7", "chemin: deposite.log",
				"permission: deposite.trace", "param: 15", "hostname: localhost", "database_name: deposite", "port: 3306" })
			assertTrue(config.contains(line), line);
		assertEquals(Arrays.asList("dep_enchantement", "dep_inventaire", "dep_itemstack", "dep_lore"), rows("SHOW TABLES"));
	}

	@Test
	void startWithoutDatabaseTracesTheFailureAndDisables() throws Exception {
		// Swapping the port for 1 makes the connection fail.
		start(DATABASE.replace("3306", "1"));
		List<String> log = Files.readAllLines(new File(m_folder, "plugins/Deposite/deposite.log").toPath());
		// Exactly one line means nothing else was traced, and the same line must also have reached
		// the console.
		assertEquals(1, log.size());
		assertTrue(log.get(0).contains("[SEVERE] Could not connect to database!"), log.get(0));
		assertTrue(m_server.getConsoleSender().m_received.contains(log.get(0)));
		// After the failure the plugin is disabled, so a command gets the server's disabled reply.
		assertTrue(run("dp").get(0).contains("disabled"));
	}

	@Test
	void stopClosesTheTracer() throws Exception {
		start(DATABASE);
		File log = new File(m_folder, "plugins/Deposite/deposite.log");
		assertTrue(isOpen(log));
		run("stop");
		assertFalse(isOpen(log));
		assertTrue(run("dp").get(0).contains("disabled"));
	}

	/** True while this process holds the file open (Linux). */
	private static boolean isOpen(File _file) throws IOException {
		Path path = _file.getCanonicalFile().toPath();
		// Each entry of /proc/self/fd links to what that descriptor has open; comparing against
		// the canonical path keeps symlinks in the temp folder path from hiding a match.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(path)) return true;
			} catch (IOException e) {
				// closed while listed
			}
		}
		return false;
	}
}
