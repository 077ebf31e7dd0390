package me.melrono.deposite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Journal du plugin. Chaque ligne tracée est ajoutée au fichier, envoyée à la console et au joueur
 * concerné quand il a la permission.
 */
public class Tracer {
	
	// Niveaux de trace : le niveau n est tracé quand le bit 1 << n du paramètre est mis
	public enum eNiveau { WARNING, SEVERE }
	
	// Déclaration de variable
	private PrintWriter m_fichier;
	private final CommandSender m_console;
	private final int m_param;
	private final String m_permission;
	
	public Tracer(String _chemin, CommandSender _console, int _param, String _permission) {
		m_console = _console;
		m_param = _param;
		m_permission = _permission;
		File fichier = new File(_chemin).getAbsoluteFile();
		fichier.getParentFile().mkdirs();
		try {
			// Ouvert en ajout : les lignes déjà écrites sont gardées
			m_fichier = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fichier, true), StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Trace un message
	 * @param _niveau Niveau du message, ignoré s'il n'est pas dans le paramètre
	 * @param _message Texte du message
	 * @param _player Joueur concerné, ou null
	 */
	public void log(eNiveau _niveau, String _message, Player _player) {
		if ((m_param & (1 << _niveau.ordinal())) == 0) return;
		String ligne = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + _niveau + "] " + _message
				+ (_player != null ? " (" + _player.getName() + ")" : "");
		if (m_fichier != null) {
			m_fichier.println(ligne);
			m_fichier.flush();
		}
		m_console.sendMessage(ligne);
		if (_player != null && _player.hasPermission(m_permission)) _player.sendMessage(ligne);
	}
	
	public void close() {
		if (m_fichier != null) m_fichier.close();
	}
}
