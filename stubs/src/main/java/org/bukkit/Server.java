// Stand-in for a Bukkit 1.8 server with Vault: a console host (see README).
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_8_R1.MinecraftServer;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Economy economy = new Economy();
    final Permission permission = new Permission();
    final Map<Method, Listener> handlers = new LinkedHashMap<>();
    final Map<String, JavaPlugin> commands = new HashMap<>();
    final Map<String, Player> players = new HashMap<>();

    /**
     * Returns this host itself, unlike Bukkit, where the plugin and services managers are separate
     * objects.
     */
    public Server getPluginManager() {
        return this;
    }

    public Server getServicesManager() {
        return this;
    }

    /**
     * True only for Vault, whatever is loaded, unlike Bukkit, which checks the loaded plug-ins.
     */
    public boolean isPluginEnabled(String name) {
        return name.equals("Vault");
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return new RegisteredServiceProvider<>((T) (service == Economy.class ? economy : permission));
    }

    public String getMotd() {
        return MinecraftServer.getServer().getMotd();
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public void callEvent(Object event) {
        // Calls every handler whose parameter type fits, in registration order, with no priorities
        // or ignoreCancelled, unlike Bukkit.
        handlers.forEach((method, listener) -> {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void run(String line) {
        String[] words = line.split(" ", 3);
        // Console verbs, not Bukkit: each line is verb, player name, rest, and a player is created
        // on first mention.
        Player p = players.computeIfAbsent(words[1], name -> new Player(this, name));
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> {
                p.op = rest.equals("op");
                callEvent(new PlayerJoinEvent(p));
            }
            case "chat" -> p.chat(rest);
            case "cmd" -> {
                String[] args = rest.split(" ");
                commands.get(args[0]).onCommand(p, new Command(args[0]), args[0], Arrays.copyOfRange(args, 1, args.length));
            }
            case "click" -> {
                int slot = Integer.parseInt(rest);
                InventoryClickEvent click = new InventoryClickEvent(p, p.open, p.open == null ? null : p.open.getItem(slot));
                callEvent(click);
                // Removes the clicked item from the menu unless a handler cancelled the click, as
                // a player taking it would.
                if (click.getCurrentItem() != null && !click.cancelled) {
                    click.getClickedInventory().setItem(slot, null);
                }
            }
            case "sign" -> {
                // Appending ||| pads short input: ":)|a" gives the four lines ":)", "a", "", "".
                String[] lines = Arrays.copyOf((rest + "|||").split("\\|", -1), 4);
                callEvent(new SignChangeEvent(p, lines));
                System.out.println("sign: " + String.join("|", lines));
            }
            case "book" -> {
                ItemStack book = new ItemStack(Material.BOOK_AND_QUILL);
                BookMeta meta = new BookMeta();
                meta.addPage(rest.split("\\|"));
                book.setItemMeta(meta);
                p.setItemInHand(book);
                callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR));
                System.out.println("book: " + p.getItemInHand());
            }
            case "inv" -> System.out.print(p.getInventory());
            case "money" -> {
                economy.depositPlayer(p, Double.parseDouble(rest));
                System.out.println(words[1] + ": " + economy.getBalance(p));
            }
            case "perm" -> permission.playerAdd(p, rest);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, "UTF-8"));
        Properties properties = new Properties();
        if (new File("server.properties").exists()) {
            properties.load(Files.newBufferedReader(Path.of("server.properties")));
        }
        MinecraftServer.getServer().setMotd(properties.getProperty("motd", "A Minecraft Server"));
        Server server = new Server();
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()});
            Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(server, (String) yml.get("name"));
            ((Map<String, Object>) yml.get("commands")).keySet().forEach(command -> server.commands.put(command, plugin));
            try {
                plugin.onEnable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("MOTD: " + server.getMotd());
        Scanner in = new Scanner(System.in, "UTF-8");
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.commands.values().stream().distinct().forEach(JavaPlugin::onDisable);
    }
}
