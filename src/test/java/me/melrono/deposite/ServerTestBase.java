/*
 * Each test gets a new temporary plugin folder and dropped dep_ tables in the MySQL database
 * deposite. start writes config.yml there, then builds the Server and loads the plugin from the
 * test class path, so the plugin reads that file when enabled. run captures replies by clearing
 * the sender's received list first. rows reads the database over its own connection.
 */
package me.melrono.deposite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a temporary folder with Deposite loaded from plugin.yml, on empty tables of the test database. */
abstract class ServerTestBase {
	/**
	 * These settings must match connect() below so the plugin and the row checks see the same
	 * tables; tests append their settings block to it.
	 */
	static final String DATABASE = "database:\n  hostname: localhost\n  port: 3306\n  database_name: deposite\n"
			+ "  username: deposite\n  password: deposite\n";
	static final Translator EN = new Translator("EN");

	@TempDir
	File m_folder;
	Server m_server;

	@BeforeEach
	void dropTables() throws SQLException {
		// Dropping rather than emptying makes each start create the tables anew, which StartTest
		// checks with SHOW TABLES.
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String table : new String[] { "dep_inventaire", "dep_itemstack", "dep_enchantement", "dep_lore" })
				st.executeUpdate("DROP TABLE IF EXISTS " + table);
		}
	}

	@AfterEach
	void stopServer() {
		// Disables the plugin, which closes its log file, as stopClosesTheTracer shows; nothing
		// runs when a test never called start.
		if (m_server != null) m_server.run("stop");
	}

	void start(String _config) throws Exception {
		writeConfig(_config);
		m_server = new Server(m_folder);
		// The test class loader supplies plugin.yml and the main class from the build's class
		// path.
		m_server.load(getClass().getClassLoader());
	}

	void writeConfig(String _config) throws IOException {
		File file = new File(m_folder, "plugins/Deposite/config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), _config.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs a console line; returns what it sent to the console or, for "as" and "click", to that player. */
	List<String> run(String _line) {
		String[] words = _line.split(" ");
		// Only these two prefixes read a player's replies; for an as line, anything sent to the
		// console is not returned.
		boolean player = words[0].equals("as") || words[0].equals("click");
		CommandSender sender = player ? m_server.getPlayer(words[1]) : m_server.getConsoleSender();
		// Clearing first limits the result to this line's replies, and the copy keeps it from
		// changing with later lines.
		sender.m_received.clear();
		m_server.run(_line);
		return new ArrayList<>(sender.m_received);
	}

	/** Each row of the query, its columns joined by '|'. */
	static List<String> rows(String _sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection conn = connect(); ResultSet result = conn.createStatement().executeQuery(_sql)) {
			while (result.next()) {
				String row = result.getString(1);
				// Columns after the first that are SQL NULL appear as the text null.
				for (int t = 2; t <= result.getMetaData().getColumnCount(); t++)
					row += "|" + result.getString(t);
				rows.add(row);
			}
		}
		return rows;
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/deposite", "deposite", "deposite");
	}
}
