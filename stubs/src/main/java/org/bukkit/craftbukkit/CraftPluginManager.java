// Stand-in of the Paper server for this project: keeps listeners and calls their @EventHandler methods.
package org.bukkit.craftbukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class CraftPluginManager implements PluginManager {
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final Listener listener;
        final Plugin plugin;
        final Method method;
        final Class<?> eventType;

        Registration(Listener listener, Plugin plugin, Method method) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses a plugin that is not enabled and orders handlers by EventHandler
        // priority; this stub does neither.
        if (listener == null || plugin == null) {
            throw new IllegalArgumentException("Listener and plugin must not be null");
        }
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)
                    && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    registrations.add(new Registration(listener, plugin, method));
                }
            }
        }
    }

    /** Runs the handlers in registration order; an exception from a handler comes out of this call. */
    @Override
    public void callEvent(Event event) {
        for (Registration registration : registrations) {
            // Runs for any subtype of the parameter; Bukkit dispatches through the event class's
            // own HandlerList instead.
            if (!registration.eventType.isAssignableFrom(event.getClass())) {
                continue;
            }
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                // Bukkit would log this and go on to the next handler.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Forgets every listener of the plugin. */
    public void unregisterAll(Plugin plugin) {
        registrations.removeIf(registration -> registration.plugin == plugin);
    }

    /** How many handler methods are registered. */
    public int getHandlerCount() {
        return registrations.size();
    }
}
