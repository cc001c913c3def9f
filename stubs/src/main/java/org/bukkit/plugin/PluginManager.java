// Stand-in for the Bukkit API, not the real server: passes events to the @EventHandler methods of listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, Plugin plugin) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found here, and EventPriority and ignoreCancelled are
            // ignored, so handlers run in registration order; Bukkit also finds a listener's
            // private handlers and orders them by priority.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, plugin));
            }
        }
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                Bukkit.getLogger().warning("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getDescription().getName() + ": " + cause);
            }
        }
    }
}
