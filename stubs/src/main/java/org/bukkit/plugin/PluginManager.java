/* Stand-in for Bukkit's PluginManager, not Bukkit: loads plug-ins and hands events to their listeners. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    /** Host side: the plug-in in a jar (or class folder) as its plugin.yml names it, data in folder/name. */
    public JavaPlugin loadPlugin(URL source, File folder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, (String) description.get("name")));
        plugins.put(plugin.getName(), plugin);
        return plugin;
    }

    public Collection<JavaPlugin> getPlugins() { return plugins.values(); }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    /** Host side: calls each registered handler whose parameter takes this event. */
    public void callEvent(Object event) throws Exception {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) { method.invoke(handler[0], event); }
        }
    }
}
