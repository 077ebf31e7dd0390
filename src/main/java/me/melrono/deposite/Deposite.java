/*
 * Saves player inventories, single chests and double chests into MySQL tables and gives them back
 * later, driven by chat commands and chest blocks passed to interact. onEnable checks config.yml,
 * then onReload reads the settings, opens the tracer and the one JDBC connection, and creates the
 * four tables; every later query goes through that shared conn. A save writes one dep_inventaire
 * row, then one dep_itemstack row per stack with its enchantment and lore rows, and a restore
 * reads them back the same way. Chest work takes two steps: a command stores a pending
 * DepositeCommande under the player's name, and interact completes it once it gets that player
 * together with a chest block. Removal either marks a save invalid through its valider column or
 * deletes all of its rows.
 */
package me.melrono.deposite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A JavaPlugin whose instance holds the connection, the settings and the pending chest requests.
 * Its methods all work on that shared state, so onReload has to run before any command or interact
 * call uses conn, m_translator or m_depositeCommands.
 */
public class Deposite extends JavaPlugin {

    /**
     * Read from settings.debug on each reload. When true, several catch blocks print the stack
     * trace; others print it whatever this says.
     */
    private Boolean m_isDebug = false;
    /**
     * Built from settings.lng on each reload, and also built in onCommand if it is still null. It
     * supplies every message shown to players, looked up by a key and an index.
     */
    private Translator m_translator = null;
    /**
     * Rebuilt on each reload from the settings.tracer keys, after the previous one is closed, and
     * closed again in onDisable.
     */
    private Tracer m_tracer = null;
    /**
     * Rows per listing page, from settings.lignes (default 5). It is both the row count of each
     * LIMIT and the divisor that gives the number of pages.
     */
    private int m_nbLignes;
    /**
     * The one JDBC connection shared by every query in the class. onReload closes it and then
     * opens a new one.
     */
    private Connection conn;
    private String user;
    private String pass;
    private String url;
    /**
     * Starts true and becomes false once DriverManager returns a connection. onEnable, setupMysql
     * and saveItemStack all read it before they use the database.
     */
    private Boolean connectionfailed = true;
    /**
     * Pending chest requests keyed by player name, so a player has at most one. onReload replaces
     * the map, which drops any request still waiting.
     */
    private HashMap<String, DepositeCommande> m_depositeCommands;

    /**
     * HashMap.put replaces any request the same player already had, so the latest /dpc or chest
     * restore is the one a chest click completes.
     */
    public void addDepositeCommand(String _player, DepositeCommande _dpCmd) {
        m_depositeCommands.put(_player, _dpCmd);
    }

    /* verification du fichier config.yml */
    private boolean checkConfigFile() {
        // Returns true when config.yml did not exist or at least one listed key was missing from
        // it. paths and values are parallel lists read by index, so a new setting needs its path
        // and its default added at the same position in both.
        boolean result = false;
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        // Serveur
        paths.add("settings.debug");
        values.add(false);
        paths.add("settings.lng");
        values.add("EN");
        paths.add("settings.lignes");
        values.add(5);
        paths.add("settings.tracer.chemin");
        values.add("deposite.log");
        paths.add("settings.tracer.permission");
        values.add("deposite.trace");
        paths.add("settings.tracer.param");
        values.add(15);
        // Base de donnée
        paths.add("database.hostname");
        values.add("hostname");
        paths.add("database.database_name");
        values.add("database_name");
        paths.add("database.username");
        values.add("username");
        paths.add("database.password");
        values.add("pwd");
        paths.add("database.port");
        values.add(3306);

        // With no file every default is registered. Otherwise only the keys that contain() reports
        // as missing get one, so values already set in the file are kept.
        File configFile = new File(this.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            for (int t = 0; t < paths.size(); t++) {
                this.getConfig().addDefault(paths.get(t), values.get(t));
            }
            result = true;
        } else {
            for (int t = 0; t < paths.size(); t++) {
                if (!this.getConfig().contains(paths.get(t))) {
                    this.getConfig().addDefault(paths.get(t), values.get(t));
                    result = true;
                }
            }
        }
        // copyDefaults copies the registered defaults into the live config, so saveConfig writes
        // the missing keys to disk along with the existing ones.
        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
        return result;
    }

    /**
     * A single chest is stored as type 1. The result is the new idinventaire, or -1 when
     * registerInventory fails.
     */
    public int deposite(String player, Chest coffre, String desc) {
        return registerInventory(player, coffre.getInventory(), desc, 1);
    }

    /**
     * A double chest is stored as type 2, and its getInventory spans both halves. The listings
     * mark this type with *2.
     */
    public int deposite(String player, DoubleChest coffre, String desc) {
        return registerInventory(player, coffre.getInventory(), desc, 2);
    }

    /**
     * A player inventory is stored as type 0. recup later puts such a save straight back into the
     * caller's inventory instead of waiting for a chest.
     */
    public int deposite(String player, PlayerInventory _inventaire, String desc) {
        return registerInventory(player, _inventaire, desc, 0);
    }

    /* Afficher toutes les informations, sauvegardes invalidées comprises */
    public void getCheck(CommandSender cs, Integer num) {
        // Lists every save, valid or invalidated, one page at a time. num is a zero-based page
        // index that is clamped into range before it is used, so any integer typed by a player
        // gives some page.
        int decal = m_nbLignes;
        try {
            ResultSet rCount = this.getResultSet("SELECT COUNT(*) as t FROM dep_inventaire");
            rCount.next();
            // A started page counts: 12 rows at 5 lines give 3 pages, so num is held to 0..2. A
            // settings.lignes of 0 throws ArithmeticException here, and only SQLException is
            // caught below.
            Integer count = (rCount.getInt("t") + decal - 1) / decal;
            // A negative page starts at the first page: -3 becomes 0.
            if (num < 0) {
                num = 0;
            }

            // A page past the end clamps to the last one. With 7 rows at 3 lines, count is (7 + 2)
            // / 3 = 3, so num 5 becomes 2. With no rows count is 0 and num falls back to 0.
            if (count > 0) {
                if (num >= count) {
                    num = count - 1;
                }
            } else {
                if (num >= count) {
                    num = 0;
                }
            }

            // No row still shows as one page.
            count = Math.max(count, 1);
            cs.sendMessage(m_translator.get("info", 0));
            // The header shows a one-based number, so index 0 reads as page 1 of count.
            Integer numPage = num + 1;
            cs.sendMessage(m_translator.get("info", 1).replace("%1",
                    numPage.toString()).replace("%2", count.toString()));
            // Converts the page index into a row offset: page index 2 at 5 lines starts at row 10.
            // MySQL reads LIMIT as offset, row count.
            num = num * decal;
            String username, date;
            // This query keeps invalidated rows, unlike the one in getInfo, so getCheck is the
            // only listing that still shows saves with valider 0.
            ResultSet r = this
                    .getResultSet("SELECT valider,moment,typeinventaire,joueur, description, idinventaire FROM dep_inventaire LIMIT "
                            + num.toString() + "," + decal);
            if (r != null) {
                Integer idInventaire;
                while (r.next()) {
                    username = r.getString("joueur");
                    idInventaire = r.getInt("idinventaire");
                    // moment is a DATE column, so java.sql.Date.toString gives only the day, in
                    // the form yyyy-mm-dd.
                    date = r.getDate("moment").toString();
                    int typeInv = r.getInt("typeinventaire");
                    int valider = r.getInt("valider");
                    // valider 1 marks a save that recup can still find. 0 marks one invalidated by
                    // a restore with remove set or by removeSauvegarde with definitely false, and
                    // such lines use §7 for every part.
                    if (valider == 1) {
                        // Type 0 gets the label getinfo 1. Types 1 and 2 both get getinfo 0, and
                        // type 2, or any other value, adds *2 after the label.
                        if (typeInv == 0) {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 1) + "): "
                                    + "§7" + r.getString("description"));
                        } else if (typeInv == 1) {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "): "
                                    + "§7" + r.getString("description"));
                        } else {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "*2): "
                                    + "§7" + r.getString("description"));
                        }
                    } else {
                        if (typeInv == 0) {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 1) + "§7): "
                                    + "§7" + r.getString("description"));
                        } else if (typeInv == 1) {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "§7): "
                                    + "§7" + r.getString("description"));
                        } else {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "§7*2): "
                                    + "§7" + r.getString("description"));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // This catch prints the stack trace whatever settings.debug says.
            e.printStackTrace();
        }
    }

    /**
     * Pages in the same way as the page-only getCheck, but only rows whose joueur equals player
     * are selected. The page count still comes from COUNT(*) over the whole table.
     */
    public void getCheck(CommandSender cs, String player, Integer num) {
        int decal = m_nbLignes;
        try {
            ResultSet rCount = this.getResultSet("SELECT COUNT(*) as t FROM dep_inventaire");
            rCount.next();
            Integer count = (rCount.getInt("t") + decal - 1) / decal;
            if (num < 0) {
                num = 0;
            }

            if (count > 0) {
                if (num >= count) {
                    num = count - 1;
                }
            } else {
                if (num >= count) {
                    num = 0;
                }
            }

            // No row still shows as one page.
            count = Math.max(count, 1);
            cs.sendMessage(m_translator.get("info", 0));
            Integer numPage = num + 1;
            cs.sendMessage(m_translator.get("info", 1).replace("%1",
                    numPage.toString()).replace("%2", count.toString()));
            num = num * decal;
            String username, date;

            // The player name is bound through the two-argument getResultSet, which fills the
            // single ? placeholder. The offset and the row count are joined into the text as
            // numbers.
            ResultSet r = this
                    .getResultSet("SELECT valider, moment, typeinventaire, idinventaire, joueur, description FROM dep_inventaire WHERE joueur=?"
                            + " LIMIT " + num.toString() + "," + decal, player);
            if (r != null) {
                Integer idInventaire;
                while (r.next()) {
                    username = r.getString("joueur");
                    idInventaire = r.getInt("idinventaire");
                    int typeInv = r.getInt("typeinventaire");
                    date = r.getDate("moment").toString();
                    int valider = r.getInt("valider");
                    if (valider == 1) {
                        if (typeInv == 0) {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 1) + "): "
                                    + "§7" + r.getString("description"));
                        } else if (typeInv == 1) {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "): "
                                    + "§7" + r.getString("description"));
                        } else {
                            cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                    + date + " §a" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "*2): "
                                    + "§7" + r.getString("description"));
                        }
                    } else {
                        if (typeInv == 0) {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 1) + "§7): "
                                    + "§7" + r.getString("description"));
                        } else if (typeInv == 1) {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "§7): "
                                    + "§7" + r.getString("description"));
                        } else {
                            cs.sendMessage("§7#" + idInventaire.toString() + " §7"
                                    + date + " §7" + username + " " + "("
                                    + m_translator.get("getinfo", 0) + "§7*2): "
                                    + "§7" + r.getString("description"));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* Afficher les informations */
    public void getInfo(CommandSender cs, Integer num) {
        // Lists only saves with valider = 1, a page at a time, using the same clamping and header
        // as getCheck. The lines use the same labels but never the invalidated §7 form.
        int decal = m_nbLignes;
        try {
            ResultSet rCount = this.getResultSet("SELECT COUNT(*) as t FROM dep_inventaire");
            rCount.next();
            Integer count = (rCount.getInt("t") + decal - 1) / decal;
            if (num < 0) {
                num = 0;
            }

            if (count > 0) {
                if (num >= count) {
                    num = count - 1;
                }
            } else {
                if (num >= count) {
                    num = 0;
                }
            }

            // No row still shows as one page.
            count = Math.max(count, 1);
            cs.sendMessage(m_translator.get("info", 0));
            Integer numPage = num + 1;
            cs.sendMessage(m_translator.get("info", 1).replace("%1",
                    numPage.toString()).replace("%2", count.toString()));
            // Page index 3 at 4 lines becomes offset 12, so LIMIT 12,4 returns the 13th to 16th
            // rows the query yields.
            num = num * decal;
            String username, date;
            int typeInv;
            ResultSet r = this
                    .getResultSet("SELECT moment,typeinventaire,joueur, description, idinventaire FROM dep_inventaire WHERE valider=1 LIMIT "
                            + num.toString() + "," + decal);
            if (r != null) {
                Integer idInventaire;
                while (r.next()) {
                    username = r.getString("joueur");
                    idInventaire = r.getInt("idinventaire");
                    date = r.getDate("moment").toString();
                    typeInv = r.getInt("typeinventaire");
                    if (typeInv == 0) {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + " " + "("
                                + m_translator.get("getinfo", 1) + "): "
                                + "§7" + r.getString("description"));
                    } else if (typeInv == 1) {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + " " + "("
                                + m_translator.get("getinfo", 0) + "): "
                                + "§7" + r.getString("description"));
                    } else {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + " " + "("
                                + m_translator.get("getinfo", 0) + "*2): "
                                + "§7" + r.getString("description"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCommand reaches this form from a first argument that does not parse as an integer. A
     * player whose name is all digits is therefore read as a page number instead.
     */
    public void getInfo(CommandSender cs, String player, Integer num) {
        int decal = m_nbLignes;
        try {
            ResultSet rCount = this.getResultSet("SELECT COUNT(*) as t FROM dep_inventaire");
            rCount.next();
            Integer count = (rCount.getInt("t") + decal - 1) / decal;
            if (num < 0) {
                num = 0;
            }

            if (count > 0) {
                if (num >= count) {
                    num = count - 1;
                }
            } else {
                if (num >= count) {
                    num = 0;
                }
            }

            // No row still shows as one page.
            count = Math.max(count, 1);
            cs.sendMessage(m_translator.get("info", 0));
            Integer numPage = num + 1;
            cs.sendMessage(m_translator.get("info", 1).replace("%1",
                    numPage.toString()).replace("%2", count.toString()));
            num = num * decal;
            String username, date;
            int typeInv;
            ResultSet r = this
                    .getResultSet("SELECT moment, typeinventaire, idinventaire, joueur, description FROM dep_inventaire WHERE valider=1 AND joueur=?"
                            + " LIMIT " + num.toString() + "," + decal, player);
            if (r != null) {
                Integer idInventaire;
                while (r.next()) {
                    username = r.getString("joueur");
                    idInventaire = r.getInt("idinventaire");
                    typeInv = r.getInt("typeinventaire");
                    date = r.getDate("moment").toString();
                    if (typeInv == 0) {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + "(" + m_translator.get("getinfo", 1) + "): "
                                + "§7" + r.getString("description"));
                    } else if (typeInv == 1) {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + "(" + m_translator.get("getinfo", 0) + "): "
                                + "§7" + r.getString("description"));
                    } else {
                        cs.sendMessage("§b#" + idInventaire.toString() + " §e"
                                + date + " §a" + username + "(" + m_translator.get("getinfo", 0) + "*2): "
                                + "§7" + r.getString("description"));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a query on a new Statement and returns its ResultSet, or null when the query fails, so
     * every caller has to handle null. The Statement is left open because closing it would close
     * the result set it returns. A new Statement per call also lets makeInventory run
     * makeItemStack's queries while its own result set is still being read.
     */
    private ResultSet getResultSet(String statement) {
        ResultSet result = null;
        try {
            Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            if (!this.getConfig().getBoolean("settings.sandbox")) {
                result = st.executeQuery(statement);
            } else {
                result = st.executeQuery(statement);
            }
            return result;
        } catch (SQLException e) {
            if (m_isDebug) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /* Requete avec un parametre texte lie */
    private ResultSet getResultSet(String statement, String param) {
        // Same contract as the one-argument form, but the text is prepared and param is bound to
        // its first placeholder, so the statement must contain one ? for it.
        ResultSet result = null;
        try {
            PreparedStatement st = conn.prepareStatement(statement,
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            st.setString(1, param);
            result = st.executeQuery();
            return result;
        } catch (SQLException e) {
            if (m_isDebug) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Empties the clicked chest and refills it with the rebuilt stacks. The save is invalidated
     * afterwards when remove is set, whatever the block's type was.
     */
    @SuppressWarnings("deprecation")
    private void giveChestInventory(Player cs, Block clickedBlock, int idInv,
            ArrayList<ItemStack> items, boolean remove) {
        if (clickedBlock.getType() == Material.CHEST) {
            ((Chest) clickedBlock.getState()).getInventory().clear();
            if (items != null) {
                // addItem fills from the first free slot and can merge equal stacks, so the stacks
                // keep their saved order but not their original slots.
                for (int t = 0; t < items.size(); t++) {
                    ((Chest) clickedBlock.getState()).getInventory().addItem(items.get(t));
                }
            } else {
                m_tracer.log(Tracer.eNiveau.WARNING, "Aucun inventaire générer", cs);
            }
        }
        if (remove) {
            this.removeSauvegarde(idInv, false, cs);
        }
    }

    /**
     * Clears the player's inventory first, so whatever the player was carrying is gone and only
     * the saved stacks remain.
     */
    private void givePlayerInventory(Player cs,
            ArrayList<ItemStack> items, int idSauvegarde, boolean remove) {
        cs.getInventory().clear();
        if (items != null) {
            for (int t = 0; t < items.size(); t++) {
                cs.getInventory().addItem(items.get(t));
            }
        }

        // remove only invalidates the save, since definitely is false. getCheck still lists it
        // afterwards, and delete some purges it later.
        if (remove) {
            this.removeSauvegarde(idSauvegarde, false, cs);
        }
    }

    /**
     * Completes the pending request of the given player when the block is a chest. A null block,
     * any other block, or a player with no request does nothing, and the request keeps waiting
     * until a chest comes.
     */
    public void interact(Player player, Block clickedBlock) {
        if (clickedBlock != null) {
            if (clickedBlock.getType() == Material.CHEST) {

                DepositeCommande dpcmd = m_depositeCommands.get(player
                        .getName());
                if (dpcmd != null) {
                    // m_type 0 stores the chest under the target name held in the request. Any
                    // other value restores the stacks the request already carries into the chest.
                    if (dpcmd.m_type == 0) // depot
                    {
                        // A chest joined to another shares one inventory held by their
                        // DoubleChest, stored as type 2.
                        Chest coffre = (Chest) clickedBlock.getState();
                        int idInventaire;
                        if (coffre.getInventory().getHolder() instanceof DoubleChest) {
                            idInventaire = deposite(dpcmd.m_playerCible, (DoubleChest) coffre
                                    .getInventory().getHolder(), dpcmd.m_desc);
                        } else {
                            idInventaire = deposite(dpcmd.m_playerCible, coffre, dpcmd.m_desc);
                        }
                        // The request is removed whether or not the save worked, so a failed
                        // deposit needs a new /dpc.
                        m_depositeCommands.remove(player.getName());
                        if (idInventaire != -1) {
                            player.sendMessage(m_translator.get("exec", 1));
                        } else {
                            player.sendMessage(m_translator.get("error", 3));
                        }
                    } else // recuperation
                    {
                        giveChestInventory(player, clickedBlock, dpcmd.m_idInv,
                                dpcmd.m_inv, dpcmd.m_remove);
                        // After a restore the request is dropped as well, so one chest click uses
                        // it up.
                        m_depositeCommands.remove(player.getName());
                        player.sendMessage(m_translator.get("exec", 3));
                    }
                }
            }
        }
    }

    public Boolean isDebug() {
        return m_isDebug;
    }

    /* Recupération de l'inventaire en fonction de son ID */
    private ArrayList<ItemStack> makeInventory(Integer idInv) {
        // Rebuilds the stacks of one save from its dep_itemstack ids. A stack that makeItemStack
        // cannot rebuild is skipped, and a failed query gives an empty list, never null.
        ArrayList<ItemStack> inv = new ArrayList<ItemStack>();
        ResultSet result = this
                .getResultSet("SELECT iditemstack FROM dep_itemstack WHERE inventaire_idinventaire="
                        + idInv.toString() + ";");
        if (result != null) {
            try {
                while (result.next()) {
                    ItemStack item = makeItemStack(result
                            .getInt("iditemstack"));
                    if (item != null) {
                        inv.add(item);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return inv;
    }

    /* Creation d'un item et de ses attributs */
    @SuppressWarnings("deprecation")
    private ItemStack makeItemStack(Integer idItemStack) {
        // Rebuilds one stack from its iditemstack: the numeric material, amount and damage first,
        // then the data byte, enchantments and lore from their own tables. Returns null when the
        // row is missing or its query fails before the stack exists.
        ItemStack item = null;
        ResultSet result = this
                .getResultSet("SELECT materiel,amount ,damage , data FROM dep_itemstack WHERE iditemstack="
                        + idItemStack.toString() + ";");
        try {
            if (result != null && result.next()) {
                item = new ItemStack(result.getInt("materiel"),
                        result.getInt("amount"),
                        (short) result.getInt("damage"));
                // setData puts back the data byte that saveItemStack took from
                // getData().getData().
                item.setData(new MaterialData(item.getType(), (byte) result
                        .getInt("data")));

                ResultSet resultEnchantement = this
                        .getResultSet("SELECT idenchantement, levelenchantement FROM dep_enchantement WHERE dep_itemstack_iditemstack="
                                + idItemStack.toString());
                if (resultEnchantement != null) {
                    while (resultEnchantement.next()) {
                        // Enchantments are looked up by the numeric id that saveItemStack stored
                        // with getId, one call per dep_enchantement row.
                        item.addEnchantment(Enchantment.getById(resultEnchantement
                                .getInt("idenchantement")),
                                resultEnchantement.getInt("levelenchantement"));
                    }
                }

                ResultSet resultLore = this
                        .getResultSet("SELECT value FROM dep_lore WHERE dep_itemstack_iditemstack="
                                + idItemStack.toString());

                if (resultLore != null) {
                    ArrayList<String> lores = new ArrayList<String>();
                    while (resultLore.next()) {
                        lores.add(resultLore.getString("value"));
                    }
                    // Lore is set only when rows exist, so a stack saved without lore does not get
                    // an empty lore list.
                    if (!lores.isEmpty()) {
                        // getItemMeta renvoie une copie, il faut la remettre sur l'item
                        ItemMeta meta = item.getItemMeta();
                        meta.setLore(lores);
                        item.setItemMeta(meta);
                    }
                    return item;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Picks the handler by command name. Each block tests its own name, and the method always
     * returns true, so the server never prints the command's usage text.
     */
    public boolean onCommand(CommandSender cs, Command cmnd, String label,
            String[] strings) {
        // Builds a translator from settings.lng when none exists yet, so the messages below have
        // one.
        if (m_translator == null) {
            m_translator = new Translator(this.getConfig().getString(
                    "settings.lng"));
        }

        // /dpinfo with no argument shows page 0. One argument is a page index if it parses as an
        // integer and a player name if not. Two arguments are name then page, and a page that is
        // not a number shows nothing.
        if (cmnd.getName().equalsIgnoreCase("dpinfo")) {
            if (strings.length == 0) {
                if (cs.hasPermission("deposite.info")) {
                    this.getInfo(cs, 0);
                }
            } else if (strings.length >= 1) {
                if (cs.hasPermission("deposite.info")) {
                    if (strings.length == 1) {
                        try {
                            this.getInfo(cs, Integer.parseInt(strings[0]));
                        } catch (NumberFormatException e) {
                            this.getInfo(cs, strings[0], 0);
                        }
                    } else if (strings.length == 2) {
                        try {
                            this.getInfo(cs, strings[0],
                                    Integer.parseInt(strings[1]));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        // /dpcheck takes its arguments the same way as /dpinfo but calls getCheck, so invalidated
        // saves are listed as well. It asks for the same deposite.info permission.
        if (cmnd.getName().equalsIgnoreCase("dpcheck")) {
            if (strings.length == 0) {
                if (cs.hasPermission("deposite.info")) {
                    this.getCheck(cs, 0);
                }
            } else if (strings.length >= 1) {
                if (cs.hasPermission("deposite.info")) {
                    if (strings.length == 1) {
                        try {
                            this.getCheck(cs, Integer.parseInt(strings[0]));
                        } catch (NumberFormatException e) {
                            this.getCheck(cs, strings[0], 0);
                        }
                    } else if (strings.length == 2) {
                        try {
                            this.getCheck(cs, strings[0],
                                    Integer.parseInt(strings[1]));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        // /dpi <player> [description...] saves an online player's inventory at once. The target is
        // looked up with getPlayer, so offline names get the wrong player name error.
        if (cmnd.getName().equalsIgnoreCase("dpi")) {
            if (strings.length >= 1) {
                if (cs.hasPermission("deposite.inventory")) {
                    Player joueur = getServer().getPlayer(strings[0]);
                    if (joueur != null) {

                        // Each word after the name gets a trailing space, so old stuff is stored
                        // as "old stuff " and no extra words give an empty description.
                        String desc = "";
                        for (int t = 1; t < strings.length; t++) {
                            desc += strings[t] + " ";
                        }

                        if (this.deposite(joueur.getName(),
                                joueur.getInventory(), desc) != -1) {
                            cs.sendMessage(m_translator.get("exec", 0));
                        } else {
                            cs.sendMessage(m_translator.get("error", 3));
                        }
                    } else {
                        cs.sendMessage(m_translator.get("error", 1));
                    }
                } else {
                    cs.sendMessage(m_translator.get("error", 0));
                }
            }
        }

        // /dpc <player> [description...] only queues a deposit; the chest that interact later gets
        // for the sender is saved under the given name. The name is kept as typed, with no player
        // lookup. The console is refused because it is never passed to interact.
        if (cmnd.getName().equalsIgnoreCase("dpc")) {
            if (strings.length >= 1) {
                if (cs.hasPermission("deposite.chest")) {
                    if (!cs.equals(getServer().getConsoleSender())) {
                        String desc = "";
                        for (int t = 1; t < strings.length; t++) {
                            desc += strings[t] + " ";
                        }
                        this.addDepositeCommand(cs.getName(),
                                new DepositeCommande((Player) cs, strings[0],
                                        desc, 0, -1, false, null));
                        cs.sendMessage(m_translator.get("exec", 2));
                    } else {
                        cs.sendMessage(m_translator.get("error", 2));
                    }
                } else {
                    cs.sendMessage(m_translator.get("error", 0));
                }
            }
        }

        // /dpg restores and then invalidates. No argument passes id 0. A number restores that
        // idinventaire with deposite.get, and any other word restores a valid save of that player
        // with deposite.getother.
        if (cmnd.getName().equalsIgnoreCase("dpg")) {
            if (strings.length == 0) {
                if (cs.hasPermission("deposite.get")) {
                    this.recup(((Player) cs), 0, true);
                }
            } else if (strings.length >= 1) {
                if (strings.length == 1) {
                    try {
                        int idSauvegarde = Integer.parseInt(strings[0]);
                        if (cs.hasPermission("deposite.get")) {
                            this.recup(((Player) cs), idSauvegarde, true);
                        }
                    } catch (NumberFormatException e) {
                        if (cs.hasPermission("deposite.getother")) {
                            this.recup(((Player) cs), strings[0], true);
                        }
                    }
                }
            }
        }
        // /dps runs the same lookups as /dpg with remove false, so the save stays valid and can be
        // restored again.
        if (cmnd.getName().equalsIgnoreCase("dps")) {
            if (strings.length == 0) {
                if (cs.hasPermission("deposite.get")) {
                    this.recup(((Player) cs), 0, false);
                }
            } else if (strings.length >= 1) {
                if (strings.length == 1) {
                    try {
                        int idSauvegarde = Integer.parseInt(strings[0]);
                        if (cs.hasPermission("deposite.get")) {
                            this.recup(((Player) cs), idSauvegarde, false);
                        }
                    } catch (NumberFormatException e) {
                        if (cs.hasPermission("deposite.getother")) {
                            this.recup(((Player) cs), strings[0], false);
                        }
                    }
                }
            }
        }

        // /dpd <id> deletes that save and all its rows with deposite.delete. The words all and
        // some need deposite.getother as well: all deletes every save, while some deletes only
        // invalidated ones.
        if (cmnd.getName().equalsIgnoreCase("dpd")) {
            if (strings.length == 1) {
                try {
                    int idSauvegarde = Integer.parseInt(strings[0]);
                    if (cs.hasPermission("deposite.delete")) {
                        this.removeSauvegarde(idSauvegarde, true, cs);
                    }

                } catch (NumberFormatException e) {
                    if (cs.hasPermission("deposite.getother")) {
                        if (strings[0].equalsIgnoreCase("all")) {
                            if (cs.hasPermission("deposite.delete")) {
                                this.removeSauvegardeAll(cs);
                            }
                        } else if (strings[0].equalsIgnoreCase("some")) {
                            if (cs.hasPermission("deposite.delete")) {
                                this.removeSauvegardeSome(cs);
                            }
                        }
                    }
                }
            }
        }

        // /deposite and /dp share one handler. No argument prints the help lines. One word runs
        // reload, get, show, info or check with their defaults. Two or more words reach the forms
        // that take an id, a name or a page.
        if (cmnd.getName().equalsIgnoreCase("deposite")
                || cmnd.getName().equalsIgnoreCase("dp")) {
            if (strings.length == 0) {
                ArrayList<String> message = m_translator.get("help");
                for (int t = 0; t < message.size(); t++) {
                    cs.sendMessage(message.get(t));
                }
                return true;
            } else if (strings.length == 1) {
                // reload rereads config.yml and opens a new connection. Pending chest requests are
                // lost, because onReload builds a new map.
                if (strings[0].equalsIgnoreCase("reload")) {
                    if (cs.hasPermission("deposite.reload")) {
                        this.onReload();
                        cs.sendMessage(m_translator.get("reload", 0));
                        cs.sendMessage(m_translator.get("reload", 1));
                    } else {
                        cs.sendMessage(m_translator.get("error", 0));
                    }
                } else if (strings[0].equalsIgnoreCase("get")) {
                    if (cs.hasPermission("deposite.get")) {
                        this.recup(((Player) cs), 0, true);
                    }
                } else if (strings[0].equalsIgnoreCase("show")) {
                    if (cs.hasPermission("deposite.get")) {
                        this.recup(((Player) cs), 0, false);
                    }
                } else if (strings[0].equalsIgnoreCase("info")) {
                    if (cs.hasPermission("deposite.info")) {
                        this.getInfo(cs, 0);
                    }
                } else if (strings[0].equalsIgnoreCase("check")) {
                    if (cs.hasPermission("deposite.info")) {
                        this.getCheck(cs, 0);
                    }
                }
            } else if (strings.length >= 2) {
                // get and show take an id or a player name in the same way as /dpg and /dps.
                if (strings[0].equalsIgnoreCase("get")) {
                    if (strings.length == 2) {
                        try {
                            int idSauvegarde = Integer.parseInt(strings[1]);
                            if (cs.hasPermission("deposite.get")) {
                                this.recup(((Player) cs), idSauvegarde, true);
                            }
                        } catch (NumberFormatException e) {
                            if (cs.hasPermission("deposite.getother")) {
                                this.recup(((Player) cs), strings[1], true);
                            }
                        }
                    }
                }

                if (strings[0].equalsIgnoreCase("show")) {
                    if (strings.length == 2) {
                        try {
                            int idSauvegarde = Integer.parseInt(strings[1]);
                            if (cs.hasPermission("deposite.get")) {
                                this.recup(((Player) cs), idSauvegarde, false);
                            }
                        } catch (NumberFormatException e) {
                            if (cs.hasPermission("deposite.getother")) {
                                this.recup(((Player) cs), strings[1], false);
                            }
                        }
                    }

                } else if (strings[0].equalsIgnoreCase("delete")) {
                    // delete takes an id, all or some in the same way as /dpd, but here all and
                    // some need only deposite.delete.
                    if (strings.length == 2) {
                        try {
                            int idSauvegarde = Integer.parseInt(strings[1]);
                            if (cs.hasPermission("deposite.delete")) {
                                this.removeSauvegarde(idSauvegarde, true, cs);
                            }

                        } catch (NumberFormatException e) {
                            if (strings[1].equalsIgnoreCase("all")) {
                                if (cs.hasPermission("deposite.delete")) {
                                    this.removeSauvegardeAll(cs);
                                }
                            } else if (strings[1].equalsIgnoreCase("some")) {
                                if (cs.hasPermission("deposite.delete")) {
                                    this.removeSauvegardeSome(cs);
                                }
                            }
                        }
                    }
                } else if (strings[0].equalsIgnoreCase("info")) {
                    if (cs.hasPermission("deposite.info")) {
                        if (strings.length == 2) {
                            try {
                                this.getInfo(cs, Integer.parseInt(strings[1]));
                            } catch (NumberFormatException e) {
                                this.getInfo(cs, strings[1], 0);
                            }
                        } else if (strings.length == 3) {
                            try {
                                this.getInfo(cs, strings[1],
                                        Integer.parseInt(strings[2]));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                } else if (strings[0].equalsIgnoreCase("check")) {
                    if (cs.hasPermission("deposite.info")) {
                        if (strings.length == 2) {
                            try {
                                this.getCheck(cs, Integer.parseInt(strings[1]));
                            } catch (NumberFormatException e) {
                                this.getCheck(cs, strings[1], 0);
                            }
                        } else if (strings.length == 3) {
                            try {
                                this.getCheck(cs, strings[1],
                                        Integer.parseInt(strings[2]));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                } else if (strings[0].equalsIgnoreCase("c")) {
                    // c and i read the target name from the second word and the description from
                    // the third word on; otherwise they work like /dpc and /dpi.
                    if (cs.hasPermission("deposite.chest")) {
                        if (!cs.equals(getServer().getConsoleSender())) {
                            String desc = "";
                            for (int t = 2; t < strings.length; t++) {
                                desc += strings[t] + " ";
                            }
                            this.addDepositeCommand(cs.getName(),
                                    new DepositeCommande((Player) cs,
                                            strings[1], desc, 0, -1, false,
                                            null));
                            cs.sendMessage(m_translator.get("exec", 2));
                        } else {
                            cs.sendMessage(m_translator.get("error", 2));
                        }
                    } else {
                        cs.sendMessage(m_translator.get("error", 0));
                    }
                } else if (strings[0].equalsIgnoreCase("i")) {
                    if (cs.hasPermission("deposite.inventory")) {
                        Player joueur = getServer().getPlayer(strings[1]);
                        if (joueur != null) {
                            String desc = "";
                            for (int t = 2; t < strings.length; t++) {
                                desc += strings[t] + " ";
                            }
                            if (this.deposite(joueur.getName(),
                                    joueur.getInventory(), desc) != -1) {
                                cs.sendMessage(m_translator.get("exec", 0));
                            } else {
                                cs.sendMessage(m_translator.get("error", 3));
                            }
                        } else {
                            cs.sendMessage(m_translator.get("error", 1));
                        }
                    } else {
                        cs.sendMessage(m_translator.get("error", 0));
                    }
                }
            }
        }

        // Reached by every command, including unknown subcommands and permission failures that
        // send no message.
        return true;
    }

    /**
     * Closes the tracer and the database connection when the plugin stops. onEnable opens them
     * again.
     */
    @Override
    public void onDisable() {
        //ferme le traceur du serveur
        if(m_tracer != null){
            m_tracer.close();
        }
        this.closeConnection();
    }

    /**
     * Closes conn if one was opened. A close failure prints only in debug mode, and the old
     * reference stays until the next connect overwrites it.
     */
    private void closeConnection() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                if (m_isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onEnable() {
        // The config check runs before onReload so the keys onReload reads are present in the
        // file.
        this.checkConfigFile();
        this.onReload();
        // DepositePlayerListener is registered only when the connection in onReload worked. On
        // failure onReload has already asked the plugin manager to disable the plugin.
        if (!connectionfailed) {
            getServer().getPluginManager().registerEvents(
                    new DepositePlayerListener(this), this);
        }
    }

    private void onReload() {
        // A reload reads config.yml again, then repeats the config check so keys removed by hand
        // are written back before they are read.
        this.reloadConfig();
        this.checkConfigFile();
        m_isDebug = getConfig().getBoolean("settings.debug");
        m_nbLignes = getConfig().getInt("settings.lignes");
        m_translator = new Translator(getConfig().getString(
                "settings.lng"));
        m_depositeCommands = new HashMap<String, DepositeCommande>();
        //rechargement du traceur du serveur
        if(m_tracer != null){
            m_tracer.close();
        }
        // The tracer file lies under the plugin's data folder: with the default
        // settings.tracer.chemin, the path is the data folder followed by /deposite.log.
        m_tracer = new Tracer(getDataFolder() + "/" + getConfig().getString("settings.tracer.chemin"), 
                getServer().getConsoleSender(), getConfig().getInt("settings.tracer.param"), getConfig().getString("settings.tracer.permission"));
        
        
        user = getConfig().getString("database.username");
        pass = getConfig().getString("database.password");
        url = "jdbc:mysql://" + getConfig().getString("database.hostname")
                + ":" + getConfig().getInt("database.port") + "/"
                + getConfig().getString("database.database_name");

        // The previous connection is closed before a new one is opened.
        this.closeConnection();
        // test de la connexion à la base de donnée
        try {
            // Any failure here, including no registered driver for a jdbc:mysql URL, is logged
            // through the tracer and disables the plugin.
            conn = DriverManager.getConnection(url, user, pass);
            connectionfailed = false;
        } catch (Exception e) {
            if(m_tracer != null){
                m_tracer.log(Tracer.eNiveau.SEVERE, "Could not connect to database! Verify your database details in the configuration are correct.", null);
            }
            if (m_isDebug) {
                e.printStackTrace();
            }
            getServer().getPluginManager().disablePlugin(this);
        }
        // setupMysql checks connectionfailed itself before it touches conn.
        setupMysql();
        if (connectionfailed) {
        }
    }

    /**
     * Restores the valid save with this idinventaire. A player inventory goes straight into the
     * caller's inventory, while a chest save becomes a pending request that holds the rebuilt
     * stacks until interact gets a chest. An id with no valid row sends no message.
     */
    private void recup(Player cs, Integer idSauvegarde, boolean remove) {
        ResultSet result = this
                .getResultSet("SELECT idinventaire, typeinventaire FROM dep_inventaire WHERE valider=1 AND idinventaire="
                        + idSauvegarde.toString());
        if (result != null) {
            try {
                if (result.next()) {
                    int idInventaire = result.getInt("idinventaire");
                    // The stacks are rebuilt before the type is checked, so a chest request
                    // already carries its items and needs no query when the chest arrives.
                    ArrayList<ItemStack> items = makeInventory(idInventaire);
                    switch (result.getInt("typeinventaire")) {
                    case 0: // inventaire du joueur
                        this.givePlayerInventory(cs, items,
                                idInventaire, remove);
                        cs.sendMessage(m_translator.get("exec", 4));
                        break;
                    // Single and double chests restore the same way; the chest filled is whichever
                    // one interact gets next for this player.
                    case 1: // petit inventaire (coffre simple)
                        this.addDepositeCommand(
                                cs.getName(),
                                new DepositeCommande(cs, cs.getName(),
                                        "", 1, idInventaire, remove, items));
                        cs.sendMessage(m_translator.get("exec", 5));
                        break;
                    case 2: // grand inventaire (coffre double)
                        this.addDepositeCommand(
                                cs.getName(),
                                new DepositeCommande(cs, cs.getName(),
                                        "", 1, idInventaire, remove, items));
                        cs.sendMessage(m_translator.get("exec", 5));
                        break;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the id form but takes the first valid row the query returns for that player name.
     * With remove set, that save is invalidated and no longer matches valider=1 on the next call.
     */
    @SuppressWarnings("deprecation")
    private void recup(Player cs, String playerName, boolean remove) {
        ResultSet result = this
                .getResultSet("SELECT idinventaire, typeinventaire FROM dep_inventaire WHERE valider=1 AND joueur=?",
                        playerName);
        if (result != null) {
            try {
                if (result.next()) {
                    int idInventaire = result.getInt("idinventaire");
                    ArrayList<ItemStack> items = makeInventory(idInventaire);
                    switch (result.getInt("typeinventaire")) {
                    case 0: // inventaire du joueur
                        this.givePlayerInventory(cs, items,
                                idInventaire, remove);
                        cs.sendMessage(m_translator.get("exec", 4));
                        break;
                    case 1: // petit inventaire (coffre simple)
                        this.addDepositeCommand(
                                cs.getName(),
                                new DepositeCommande(cs, cs.getName(),
                                        "", 1, idInventaire, remove, items));
                        cs.sendMessage(m_translator.get("exec", 5));
                        break;
                    case 2: // grand inventaire (coffre double)
                        this.addDepositeCommand(
                                cs.getName(),
                                new DepositeCommande(cs, cs.getName(),
                                        "", 1, idInventaire, remove, items));
                        cs.sendMessage(m_translator.get("exec", 5));
                        break;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the dep_inventaire header row with valider 1, the current date, the player, the
     * description and the type, then stores each stack under the generated key. Returns that key,
     * or -1 when the insert fails or any stack is not stored.
     */
    private int registerInventory(String player, Inventory _inventaire,
            String desc, Integer type) {
        int result = -1;
        try {
            String req = "INSERT INTO dep_inventaire (valider,moment,joueur,description," +
                    "typeinventaire) VALUES (1" + ",NOW()" + ",?," +
                    "?," + type.toString() + ");";
            // RETURN_GENERATED_KEYS is what makes getGeneratedKeys return the AUTO_INCREMENT
            // idinventaire, which becomes the parent of every item row.
            PreparedStatement st = conn.prepareStatement(req,
                    Statement.RETURN_GENERATED_KEYS);
            st.setString(1, player);
            st.setString(2, desc);
            st.executeUpdate();
            ResultSet key = st.getGeneratedKeys();
            if (key != null) {
                if (key.next()) {
                    Integer val = key.getInt(1);
                    result = val;
                    if (!this.saveInventory(_inventaire, val)) {
                        result = -1;
                    }
                }
            }
        } catch (Exception e) {
            if (m_isDebug) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * With definitely true every row of the save is deleted. With false only valider is set to 0,
     * which hides the save from getInfo and recup while getCheck still lists it.
     */
    public void removeSauvegarde(Integer idSauvegarde, boolean definitely,
            CommandSender cs) {
        if (definitely) {
            try {
                // The item ids are read first because enchantment and lore rows point at
                // iditemstack. Once the dep_itemstack rows are gone those ids could no longer be
                // found.
                ResultSet idItems = this
                        .getResultSet("SELECT iditemstack FROM dep_itemstack WHERE inventaire_idinventaire="
                                + idSauvegarde.toString());
                if (idItems != null) {
                    while (idItems.next()) {
                        Statement st = conn.createStatement();
                        String req3 = "DELETE FROM dep_enchantement WHERE dep_itemstack_iditemstack="
                                + idItems.getInt("iditemstack");
                        st.executeUpdate(req3);
                        st = conn.createStatement();
                        String req4 = "DELETE FROM dep_lore WHERE dep_itemstack_iditemstack="
                                + idItems.getInt("iditemstack");
                        st.executeUpdate(req4);
                    }
                }
                // Items are deleted before their dep_inventaire row, the reverse of the insert
                // order in registerInventory.
                Statement st = conn.createStatement();
                String req2 = "DELETE FROM dep_itemstack WHERE inventaire_idinventaire="
                        + idSauvegarde.toString();
                st.executeUpdate(req2);
                st = conn.createStatement();
                String req = "DELETE FROM dep_inventaire WHERE idinventaire="
                        + idSauvegarde.toString();
                st.executeUpdate(req);
                // cs is null when removeSauvegardeAll or removeSauvegardeSome loop over saves, so
                // those callers send their own message.
                if (cs != null) {
                    cs.sendMessage(m_translator.get("exec", 6));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // An id with no row updates nothing and sends no message.
            try {
                Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                String req = "UPDATE dep_inventaire SET valider=0 WHERE idinventaire="
                        + idSauvegarde.toString();
                st.executeUpdate(req, Statement.RETURN_GENERATED_KEYS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every save, one at a time, through removeSauvegarde, passing a null sender so each
     * deletion stays silent.
     */
    public void removeSauvegardeAll(CommandSender cs) {
        try {
            ResultSet idInventaire = this
                    .getResultSet("SELECT idinventaire FROM dep_inventaire");
            if (idInventaire != null) {

                while (idInventaire.next()) {
                    Integer idSauvegarde = idInventaire
                            .getInt("idinventaire");
                    this.removeSauvegarde(idSauvegarde, true, null);
                }
                // The done message is sent once, even when the table had no rows.
                if (cs != null) {
                    cs.sendMessage(m_translator.get("exec", 6));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Purges only invalidated saves, those with valider = 0 left by restores with remove set.
     */
    public void removeSauvegardeSome(CommandSender cs) {
        try {
            ResultSet idInventaire = this
                    .getResultSet("SELECT idinventaire FROM dep_inventaire WHERE valider=0");
            if (idInventaire != null) {
                while (idInventaire.next()) {
                    Integer idSauvegarde = idInventaire
                            .getInt("idinventaire");
                    this.removeSauvegarde(idSauvegarde, true, null);
                    if (cs != null) {
                        cs.sendMessage(m_translator.get("exec", 6));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* False when one of the items could not be stored */
    private boolean saveInventory(Inventory _inventaire, Integer _idInventaire) {
        boolean saved = true;
        // getContents holds null for empty slots, and those are skipped. An empty inventory
        // therefore writes no item rows and still counts as saved.
        ItemStack[] items = _inventaire.getContents();
        for (int t = 0; t < items.length; t++) {
            if (items[t] != null) {
                // The loop goes on after a failure, so the other stacks are still stored even
                // though the result is false.
                if (this.saveItemStack(items[t], _idInventaire) == -1) {
                    saved = false;
                }
            }
        }
        return saved;
    }

    /* Enregistrement d'un ItemStack */
    private int saveItemStack(ItemStack _itemStack, Integer _idInventaire)
    {
        // Returns the new iditemstack, or -1 when there is no connection or an insert fails.
        int result = -1;
        //Uniquement si la connexion à la base de données est établie
        if (!connectionfailed) {
            try {
                Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                // getTypeId, getDurability and the data byte are the numeric values that
                // makeItemStack passes back to the ItemStack(int, int, short) constructor and to
                // MaterialData.
                Integer materiel = _itemStack.getTypeId();
                Integer amount = _itemStack.getAmount();
                Integer damage = (int) _itemStack.getDurability();
                Integer data = (int) _itemStack.getData().getData();
                String req = "INSERT INTO dep_itemstack (materiel,amount ,damage ,inventaire_idinventaire, data) VALUES ("
                        + materiel.toString()
                        + ","
                        + amount.toString()
                        + ","
                        + damage.toString()
                        + ","
                        + _idInventaire.toString()
                        + ","
                        + data.toString() + ");";
                st.executeUpdate(req, Statement.RETURN_GENERATED_KEYS);
                ResultSet key = st.getGeneratedKeys();
                if (key != null) {
                    if (key.next()) {
                        Integer val = key.getInt(1);
                        result = val;
                        // Enchantment and lore rows point at the new iditemstack, so they can only
                        // be written after its key has been read.
                        if (_itemStack.hasItemMeta() != false) {
                            if (_itemStack.getItemMeta().hasEnchants() != false) {
                                Map<Enchantment, Integer> enchants = _itemStack
                                        .getItemMeta().getEnchants();
                                for (Map.Entry<Enchantment, Integer> e : enchants
                                        .entrySet()) {
                                    // Each enchantment is stored as its numeric id and level, one
                                    // row per map entry, so a stack with two enchantments gives
                                    // two rows.
                                    Integer idench = e.getKey().getId();
                                    req = "INSERT INTO dep_enchantement (idenchantement ,levelenchantement ,dep_itemstack_iditemstack) VALUES ("
                                            + idench.toString()
                                            + ","
                                            + e.getValue().toString()
                                            + ","
                                            + val.toString() + ");";
                                    st.executeUpdate(req);
                                }
                            }

                            if (_itemStack.getItemMeta().hasLore() != false) {
                                List<String> lores = _itemStack.getItemMeta()
                                        .getLore();
                                for (int t = 0; t < lores.size(); t++) {
                                    // Each lore line is bound as a parameter and written as its
                                    // own row, so a three-line lore gives three dep_lore rows for
                                    // this iditemstack.
                                    PreparedStatement loreSt = conn.prepareStatement(
                                            "INSERT INTO dep_lore (value ,dep_itemstack_iditemstack ) VALUES (?,"
                                            + val.toString() + ");");
                                    loreSt.setString(1, lores.get(t));
                                    loreSt.executeUpdate();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An enchantment or lore row that is lost fails the item too.
                result = -1;
                if (m_isDebug) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /* Creation des tables pour les inventaires */
    private void setupMysql() {
        // CREATE TABLE IF NOT EXISTS leaves existing tables and their rows as they are, so this
        // runs on every reload. The tables are linked only by id columns with no foreign keys,
        // which is why removeSauvegarde deletes the child rows itself.
        if (!connectionfailed) {

            try {
                String table = "";
                Statement st = conn.createStatement();
                // moment is a DATE, so the NOW() written by registerInventory keeps only the day.
                table = "CREATE  TABLE IF NOT EXISTS dep_inventaire (idinventaire INT NOT NULL AUTO_INCREMENT "
                        + ",joueur VARCHAR(255) NOT NULL "
                        + ",description VARCHAR(255) NOT NULL ,typeinventaire INT NOT NULL " +
                        ", moment DATE NOT NULL, valider INT NOT NULL ,PRIMARY KEY (idinventaire) );";
                st.executeUpdate(table);
                // damage and data are plain INT columns holding the short and byte values that
                // saveItemStack reads from the stack.
                table = "CREATE  TABLE IF NOT EXISTS dep_itemstack (iditemstack INT NOT NULL AUTO_INCREMENT "
                        + ",materiel INT NOT NULL ,amount INT NOT NULL "
                        + ",damage INT NOT NULL ,inventaire_idinventaire INT NULL ,data INT "
                        + "NOT NULL ,PRIMARY KEY (iditemstack) );";
                st.executeUpdate(table);
                table = "CREATE  TABLE IF NOT EXISTS dep_enchantement (iddep_enchantement INT NOT NULL AUTO_INCREMENT "
                        + ",idenchantement INT NOT NULL "
                        + ",levelenchantement INT NOT NULL ,dep_itemstack_iditemstack INT NOT NULL "
                        + ",PRIMARY KEY (iddep_enchantement));";
                st.executeUpdate(table);
                table = "CREATE  TABLE IF NOT EXISTS dep_lore (iddep_lore INT NOT NULL AUTO_INCREMENT "
                        + ",value TEXT NOT NULL ,dep_itemstack_iditemstack INT NOT NULL "
                        + ",PRIMARY KEY (iddep_lore));";
                st.executeUpdate(table);
            } catch (Exception e) {
                if (m_isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

}
