// Stand-in for a Bukkit server (not the real one, and no Minecraft server): loads plug-ins from plugin.yml, routes typed
// commands and block clicks to them, and reads the console lines that the README lists from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File m_folder;
	private final CommandSender m_console = new CommandSender("CONSOLE", null);
	private final PluginManager m_pluginManager = new PluginManager();
	private final List<JavaPlugin> m_plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> m_owners = new HashMap<>(); // command label (or alias) -> plug-in
	private final Map<String, Command> m_commands = new HashMap<>();
	private final Map<String, Player> m_players = new HashMap<>();
	private final Map<String, Block> m_blocks = new HashMap<>();

	public Server(File _folder) {
		m_folder = _folder;
	}

	public static void main(String[] _args) throws Exception {
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.run(line);
		server.run("stop");
	}

	/** Reads plugin.yml from the loader, creates its main class, registers its commands and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader _loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = _loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, _loader).newInstance();
		plugin.init(this, new File(m_folder, "plugins/" + description.get("name")));
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
			List<String> labels = new ArrayList<>(Arrays.asList(entry.getKey()));
			if (entry.getValue() != null && entry.getValue().get("aliases") instanceof List)
				labels.addAll((List<String>) entry.getValue().get("aliases"));
			for (String label : labels) {
				m_owners.put(label.toLowerCase(), plugin);
				m_commands.put(label.toLowerCase(), new Command(entry.getKey()));
			}
		}
		m_plugins.add(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	public Player getPlayer(String _name) {
		return m_players.get(_name);
	}

	public CommandSender getConsoleSender() {
		return m_console;
	}

	public PluginManager getPluginManager() {
		return m_pluginManager;
	}

	/** One console line; a line it can't read answers why and changes nothing more. */
	public void run(String _line) {
		String[] words = _line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#")) return;
		try {
			switch (words[0]) {
			case "join":
				m_players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length)));
				break;
			case "chest":
				DoubleChest both = words.length > 2 ? new DoubleChest() : null;
				for (int t = 1; t < Math.min(words.length, 3); t++)
					m_blocks.put(words[t], new Block(Material.CHEST, new Chest(both)));
				break;
			case "block":
				m_blocks.put(words[1], new Block(Material.valueOf(words[2]), null));
				break;
			case "give":
				ItemStack item = new ItemStack(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
						words.length > 4 ? Short.parseShort(words[4]) : 0);
				if (words.length > 5) item.setData(new MaterialData(item.getType(), Byte.parseByte(words[5])));
				inventory(words[1]).addItem(item);
				break;
			case "enchant":
				stack(words).addEnchantment(Enchantment.getById(Integer.parseInt(words[3])), Integer.parseInt(words[4]));
				break;
			case "lore":
				ItemStack stack = stack(words);
				ItemMeta meta = stack.getItemMeta();
				List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
				lore.add(String.join(" ", Arrays.asList(words).subList(3, words.length)));
				meta.setLore(lore);
				stack.setItemMeta(meta);
				break;
			case "inv":
				ItemStack[] contents = inventory(words[1]).getContents();
				for (int t = 0; t < contents.length; t++)
					if (contents[t] != null) m_console.sendMessage(t + ": " + describe(contents[t]));
				break;
			case "click":
				Block block = m_blocks.get(words[2]);
				if (block == null) throw new IllegalArgumentException("no block " + words[2]);
				Action action = words.length > 3 && words[3].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
				m_pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), action, block));
				break;
			case "as":
				dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "stop":
				// In this stub stop only disables the plug-ins and the server keeps reading lines,
				// unlike Bukkit, where stop shuts the server down.
				for (JavaPlugin plugin : m_plugins)
					plugin.setEnabled(false);
				break;
			default:
				dispatch(m_console, words);
			}
		} catch (Exception e) {
			m_console.sendMessage("Cannot read '" + _line.trim() + "': " + e);
		}
	}

	/** Hands a typed command to the plug-in that names it, as Bukkit does. */
	private void dispatch(CommandSender _sender, String[] _words) {
		String label = _words[0].startsWith("/") ? _words[0].substring(1) : _words[0];
		JavaPlugin plugin = m_owners.get(label.toLowerCase());
		if (plugin == null) {
			_sender.sendMessage("Unknown command");
		} else if (!plugin.isEnabled()) {
			_sender.sendMessage("Cannot run '" + label + "': its plug-in is disabled");
		} else {
			try {
				// The boolean that onCommand returns is ignored here, whereas Bukkit sends the
				// command's usage text from plugin.yml when it is false.
				plugin.onCommand(_sender, m_commands.get(label.toLowerCase()), label, Arrays.copyOfRange(_words, 1, _words.length));
			} catch (Throwable e) {
				_sender.sendMessage("An internal error occurred while attempting to perform this command");
				e.printStackTrace();
			}
		}
	}

	private Player player(String _name) {
		Player player = m_players.get(_name);
		if (player == null) throw new IllegalArgumentException("no player " + _name);
		return player;
	}

	/** A player's inventory, or the inventory of a chest block. */
	private Inventory inventory(String _name) {
		if (m_players.containsKey(_name)) return m_players.get(_name).getInventory();
		Block block = m_blocks.get(_name);
		if (block == null || !(block.getState() instanceof Chest)) throw new IllegalArgumentException("no player or chest " + _name);
		return ((Chest) block.getState()).getInventory();
	}

	private ItemStack stack(String[] _words) {
		ItemStack stack = inventory(_words[1]).getContents()[Integer.parseInt(_words[2])];
		if (stack == null) throw new IllegalArgumentException("slot " + _words[2] + " is empty");
		return stack;
	}

	private static String describe(ItemStack _item) {
		String text = _item.getTypeId() + " x" + _item.getAmount() + " damage " + _item.getDurability()
				+ " data " + _item.getData().getData();
		ItemMeta meta = _item.getItemMeta();
		if (meta.hasEnchants()) {
			text += " ench";
			for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet())
				text += " " + entry.getKey().getId() + ":" + entry.getValue();
		}
		if (meta.hasLore()) {
			text += " lore";
			for (String line : meta.getLore())
				text += " \"" + line + "\"";
		}
		return text;
	}
}
