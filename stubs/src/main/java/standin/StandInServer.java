package standin;

import com.yourname.emerald_bank.AccountRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, the host's part and no more: world "world", an in-memory
 * emerald bank, the plug-ins of plugins/*.jar, 20 ticks a second, and console lines that stand for
 * what players do. Everything it shows is printed.
 */
public class StandInServer {

    static final String USAGE = "lines: join NAME [op] | cmd NAME /command args | tab NAME /command args"
            + " | click NAME SLOT | close NAME | item NAME SLOT MATERIAL | block WORLD X Y Z MATERIAL | look NAME WORLD X Y Z | rightclick NAME NPCID"
            + " | money NAME [AMOUNT] | wait TICKS | stop";

    private static PrintStream out = System.out;

    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final ServicesManager servicesManager = new ServicesManager();
    public final Map<String, World> worlds = new HashMap<>();
    public final CommandSender console = message -> print("[console] " + ChatColor.stripColor(message));

    private final File folder;
    private final AccountRepository bank = new AccountRepository();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    /**
     * A server in the given folder; plug-ins keep their data in its plugins/NAME folders.
     */
    public StandInServer(File folder, PrintStream output) {
        this.folder = folder;
        out = output;
        Bukkit.setServer(this);
        worlds.put("world", new World("world"));
        servicesManager.register(AccountRepository.class, bank);
    }

    public static void print(String line) {
        out.println(line);
    }

    public static void printStackTrace(Throwable e) {
        e.printStackTrace(out);
    }

    /**
     * Loads a plug-in, a jar or a classes folder, by its plugin.yml.
     */
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Only the keys under commands become commands. Aliases are ignored, unlike Bukkit,
            // which also registers a command's aliases and its plugin:command form.
            declared.keySet().forEach(command -> own.put((String) command, new PluginCommand((String) command)));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), own);
        // When two plug-ins declare the same command, the one loaded later replaces the earlier
        // one here. Bukkit instead keeps the first plug-in's plain label.
        commands.putAll(own);
        plugins.add(plugin);
    }

    public void enable() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Enabling " + plugin.getName());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                print("[SEVERE] Error occurred while enabling " + plugin.getName());
                printStackTrace(e);
            }
        }
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        print("Server stopped");
    }

    /**
     * Runs a command line (without its slash) as the sender, as a typed or dispatched command.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            printStackTrace(e);
            return false;
        }
    }

    /**
     * Runs one console line; false once the server has stopped.
     */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    boolean op = words.length > 2 && words[2].equals("op");
                    players.put(words[1], new Player(words[1], op, new Location(worlds.get("world"), 0, 64, 0)));
                    print(words[1] + " joined" + (op ? " as op" : ""));
                }
                case "cmd" -> dispatch(sender(words[1]), commandLine(line).trim());
                case "tab" -> {
                    String[] typed = commandLine(line).split(" ", -1);
                    List<String> completions = commands.get(typed[0].toLowerCase())
                            .tabComplete(sender(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                    print("[" + words[1] + "] tab: " + String.join(", ", completions));
                }
                case "click" -> {
                    Player player = player(words[1]);
                    if (player.getOpenInventory() == null) {
                        print("[" + words[1] + "] no inventory is open");
                    } else {
                        pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(),
                                Integer.parseInt(words[2])));
                    }
                }
                case "close" -> player(words[1]).closeInventory();
                case "item" -> player(words[1]).getInventory().setItem(Integer.parseInt(words[2]),
                        new ItemStack(Material.valueOf(words[3].toUpperCase())));
                case "block" -> block(words, 1).setType(Material.valueOf(words[5].toUpperCase()));
                case "look" -> player(words[1]).lookAt(block(words, 2));
                case "rightclick" -> {
                    Player player = player(words[1]);
                    NPC npc = CitizensAPI.getNPCRegistry().getById(Integer.parseInt(words[2]));
                    if (npc == null) {
                        throw new IllegalArgumentException("no NPC " + words[2]);
                    }
                    CitizensAPI.getDefaultNPCSelector().select(player, npc);
                    pluginManager.callEvent(new NPCRightClickEvent(npc, player));
                }
                case "money" -> {
                    Player player = player(words[1]);
                    if (words.length > 2) {
                        bank.setBalance(player.getUniqueId(), Long.parseLong(words[2]));
                    }
                    print("money " + words[1] + ": " + bank.getBalance(player.getUniqueId()));
                }
                case "wait" -> {
                    for (long tick = Long.parseLong(words[1]); tick > 0; tick--) {
                        scheduler.tick();
                    }
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> print(USAGE);
            }
        } catch (RuntimeException e) {
            print("cannot run \"" + line.trim() + "\": " + e.getMessage());
            print(USAGE);
        }
        return true;
    }

    private static String commandLine(String line) {
        String typed = line.stripLeading().split("\\s+", 3)[2];
        return typed.startsWith("/") ? typed.substring(1) : typed;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return player;
    }

    private org.bukkit.block.Block block(String[] words, int at) {
        World world = worlds.get(words[at]);
        if (world == null) {
            throw new IllegalArgumentException("no world " + words[at]);
        }
        return world.getBlockAt(Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]),
                Integer.parseInt(words[at + 3]));
    }

    /**
     * Runs the server in the current folder: plugins/*.jar, then console lines from standard input
     * while the server ticks 20 times a second. End of input stops it.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.load(jar);
            }
        }
        server.enable();
        print("Done: " + server.plugins.size() + " plug-in(s). " + USAGE);
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (server) {
                    server.scheduler.tick();
                }
            }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        while (running) {
            String line = in.readLine();
            synchronized (server) {
                running = server.run(line == null ? "stop" : line);
            }
        }
    }
}
