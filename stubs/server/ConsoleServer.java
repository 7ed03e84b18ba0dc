// Stand-in for a Bukkit server (stubs/): loads the plugin as a server does, then takes one action a
// line from standard input until "stop" (see README.md). A web stand-in on this machine answers the
// plugin's http requests: GETs with the feed file, POSTs are printed.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import com.sun.net.httpserver.HttpServer;

/**
 * Keeps joined players by name and touched blocks by their "x,y,z" key from one line to the next,
 * so later lines act on the same objects, and takes the command names and aliases from plugin.yml
 * to decide which slash lines reach the plugin.
 */
public class ConsoleServer {
	private final JavaPlugin plugin;
	private final Set<String> labels = new HashSet<String>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	/** Arguments: [FOLDER [FEED]], by default target/server and stubs/files.rss. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		HttpServer web = startWeb(Paths.get(args.length > 1 ? args[1] : "stubs/files.rss"));
		PluginDescriptionFile description = new PluginDescriptionFile(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(args.length > 0 ? args[0] : "target/server", "plugins/" + description.getName()));
		ConsoleServer server = new ConsoleServer(plugin, description);
		// Only onEnable is called here, while a Bukkit server calls onLoad before onEnable.
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				if (!line.trim().isEmpty()) {
					server.run(line.trim());
				}
			} catch (InvocationTargetException e) {
				System.out.println("[error] " + e.getCause());
			} catch (Exception e) {
				System.out.println("[error] " + e);
			}
		}
		plugin.onDisable();
		web.stop(0);
	}

	ConsoleServer(JavaPlugin plugin, PluginDescriptionFile description) {
		this.plugin = plugin;
		for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
			labels.add(command.getKey().toLowerCase());
			Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
			if (aliases instanceof List) {
				for (Object alias : (List<?>) aliases) {
					labels.add(alias.toString().toLowerCase());
				}
			}
		}
	}

	/** Serves on 127.0.0.1 and points the JVM's http proxy at it, so no request leaves the machine. */
	static HttpServer startWeb(final Path feed) throws IOException {
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/", exchange -> {
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.lines().collect(Collectors.joining("\n"));
			byte[] answer = new byte[0];
			int status = 200;
			if (!exchange.getRequestMethod().equals("GET")) {
				System.out.println("[web] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			} else if (Files.exists(feed)) {
				answer = Files.readAllBytes(feed);
			} else {
				status = 404;
			}
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		web.start();
		System.setProperty("http.proxyHost", web.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
		return web;
	}

	void run(String line) throws Exception {
		String[] words = line.split("\\s+");
		if (words[0].equals("join")) {
			Player player = players.get(words[1]);
			if (player == null) {
				player = new Player(words[1]);
				players.put(words[1], player);
			}
			List<String> nodes = new ArrayList<String>(Arrays.asList(words).subList(2, words.length));
			player.setPermissions(nodes.remove("op"), nodes);
			call(new PlayerJoinEvent(player));
		} else if (words[0].equals("place")) {
			block(words, 1).setType(Material.valueOf(words[4]));
		} else if (words[0].startsWith("/")) {
			command(console, words);
		} else if (!players.containsKey(words[0])) {
			System.out.println("No player " + words[0] + " has joined");
		} else {
			Player player = players.get(words[0]);
			if (words[1].equals("hold")) {
				player.setItemInHand(new ItemStack(Material.valueOf(words[2]), 1, (short) 0));
			} else if (words[1].equals("click")) {
				call(new PlayerInteractEvent(player, words[2].equals("air") ? null : block(words, 2)));
			} else if (words[1].equals("break")) {
				Block block = block(words, 2);
				BlockBreakEvent event = new BlockBreakEvent(block, player);
				call(event);
				if (!event.isCancelled()) {
					block.setType(Material.AIR);
					System.out.println(words[0] + " broke " + words[2] + " " + words[3] + " " + words[4]);
				}
			} else if (words[1].equals("chat")) {
				String text = line.split("\\s+", 3)[2];
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				call(event);
				if (!event.isCancelled()) {
					// Prints the text as typed rather than the event's message and format, which
					// Bukkit uses when it broadcasts an uncancelled chat.
					System.out.println("<" + words[0] + "> " + text);
				}
			} else if (words[1].equals("inventory")) {
				for (ItemStack item : player.getInventory().getContents()) {
					String owner = item.getItemMeta() instanceof SkullMeta ? " owner " + ((SkullMeta) item.getItemMeta()).getOwner() : "";
					System.out.println(words[0] + " has " + item.getType() + " x" + item.getAmount() + " data " + item.getDurability() + owner);
				}
			} else if (words[1].startsWith("/")) {
				command(player, Arrays.copyOfRange(words, 1, words.length));
			} else {
				System.out.println("Unknown line: " + line);
			}
		}
	}

	private void command(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		if (labels.contains(label.toLowerCase())) {
			// The plugin's onCommand is called directly, with no permission check and nothing sent
			// when it returns false, whereas Bukkit first checks the command's permission and
			// sends its usage message when the executor returns false.
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command");
		}
	}

	private Block block(String[] words, int at) {
		String key = words[at] + "," + words[at + 1] + "," + words[at + 2];
		Block block = blocks.get(key);
		if (block == null) {
			block = new Block(new Location(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2])), Material.AIR);
			blocks.put(key, block);
		}
		return block;
	}

	private static void call(Event event) throws ReflectiveOperationException {
		Bukkit.getServer().getPluginManager().callEvent(event);
	}
}
