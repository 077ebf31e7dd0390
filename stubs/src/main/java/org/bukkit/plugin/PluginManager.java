// Stand-in for Bukkit's PluginManager (not the real API): keeps @EventHandler methods, fires events to them, disables plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Object[]> m_handlers = new ArrayList<>(); // { plug-in, listener, method }

	public void registerEvents(Listener _listener, JavaPlugin _plugin) {
		for (Method method : _listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
				m_handlers.add(new Object[] { _plugin, _listener, method });
	}

	/** Calls every handler of an enabled plug-in whose parameter takes this event. */
	public void callEvent(Object _event) throws ReflectiveOperationException {
		for (Object[] handler : m_handlers) {
			Method method = (Method) handler[2];
			if (((JavaPlugin) handler[0]).isEnabled() && method.getParameterTypes()[0].isInstance(_event))
				method.invoke(handler[1], _event);
		}
	}

	public void disablePlugin(JavaPlugin _plugin) {
		_plugin.setEnabled(false);
	}
}
