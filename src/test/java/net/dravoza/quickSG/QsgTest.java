/*
 * Shared fixture for the plugin tests. Before each test it re-stubs the mocked server and swaps in
 * a scheduler that only stores tasks in `tasks`. `tick` then runs those tasks on demand. Helpers
 * build player mocks that answer the calls the plugin makes. `join` and `ingame` enter those
 * players either through the join handler or straight into the in-game list.
 */
package net.dravoza.quickSG;

import static org.mockito.Mockito.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.dravoza.quickSG.listeners.QSG_LIS;
import net.dravoza.quickSG.main.Main;
import net.dravoza.quickSG.utils.GameManager;
import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.MockedStatic;

/** One mocked server for the whole run; the plug-in's static state is reset before each test. */
abstract class QsgTest {

	/**
	 * Static because Bukkit accepts a server only once per JVM, so every test class shares this
	 * one mock.
	 */
	static final Server server = mock(Server.class);

	static {
		when(server.getLogger()).thenReturn(Logger.getLogger("QSG"));
		Bukkit.setServer(server);
	}

	final World world = mock(World.class);
	final ConsoleCommandSender console = mock(ConsoleCommandSender.class);
	final List<Runnable> tasks = new ArrayList<Runnable>();
	final QSG_LIS listener = new QSG_LIS();
	MockedStatic<JavaPlugin> plugins;

	@BeforeEach
	void setUp() {
		// Drops the previous test's stubs and recorded calls, so `verify(server)` counts only this
		// test's calls.
		reset(server);
		BukkitScheduler scheduler = mock(BukkitScheduler.class);
		when(server.getScheduler()).thenReturn(scheduler);
		// Repeating tasks are appended, and their id is the list size, so id n sits at index n-1.
		// Cancelling swaps in a no-op instead of removing, which keeps later ids pointing at their
		// own tasks. An id of 0 or below matches nothing and is ignored.
		when(scheduler.scheduleSyncRepeatingTask(any(Main.class), any(Runnable.class), anyLong(), anyLong()))
				.thenAnswer(i -> {
					tasks.add(i.getArgument(1));
					return tasks.size();
				});
		doAnswer(i -> {
			int id = i.getArgument(0);
			if (id > 0)
				tasks.set(id - 1, () -> {});
			return null;
		}).when(scheduler).cancelTask(anyInt());
		// The delay is ignored. A delayed task runs on the next tick and on every tick after it.
		when(scheduler.runTaskLater(any(Main.class), any(Runnable.class), anyLong()))
				.thenAnswer(i -> {
					tasks.add(i.getArgument(1));
					return null;
				});
		when(server.getWorld("world")).thenReturn(world);
		when(world.getName()).thenReturn("world");
		when(server.getConsoleSender()).thenReturn(console);
		when(server.getScoreboardManager()).thenReturn(mock(ScoreboardManager.class, RETURNS_DEEP_STUBS));
		// only the server's class loader can create Main
		plugins = mockStatic(JavaPlugin.class);
		plugins.when(() -> JavaPlugin.getPlugin(Main.class)).thenReturn(mock(Main.class));

		// These fields are static and outlive each test instance, so they are reset by hand to a
		// game that has not started.
		Utils.isIngame.clear();
		Utils.chests.clear();
		Utils.canMove = true;
		Utils.gameIsStarted = false;
		GameManager.isStarted = false;
		GameManager.isStartingSoon = false;
		GameManager.start = true;
		GameManager.countdown = 0;
		// The plugins directory is created before `setupFiles`. `cfg` is then replaced by an empty
		// configuration, so positions kept from an earlier test are not seen.
		new File("plugins").mkdir();
		LocationManager.setupFiles();
		LocationManager.cfg = new YamlConfiguration();
	}

	@AfterEach
	void tearDown() {
		plugins.close();
	}

	Player player(String name) {
		Player p = mock(Player.class);
		// A random UUID plus the `getPlayer(id)` stub let code that looks players up by id from
		// `isIngame` find this mock. The granted `qsg.*` permission is why `SetupTest` builds its
		// guest from a bare mock instead.
		UUID id = UUID.randomUUID();
		when(p.getUniqueId()).thenReturn(id);
		when(p.getName()).thenReturn(name);
		when(p.hasPermission("qsg.*")).thenReturn(true);
		when(p.getInventory()).thenReturn(mock(PlayerInventory.class));
		when(p.getAddress()).thenReturn(InetSocketAddress.createUnresolved("localhost", 25565));
		when(server.getPlayer(id)).thenReturn(p);
		// as in the server, a kick fires PlayerQuitEvent at once
		doAnswer(i -> {
			listener.onQuit(new PlayerQuitEvent(p, null));
			return null;
		}).when(p).kickPlayer(anyString());
		return p;
	}

	Player join(String name) {
		Player p = player(name);
		listener.onJoin(new PlayerJoinEvent(p, null));
		return p;
	}

	/**
	 * Adds to the in-game list without a join event, so no join handling or countdown runs.
	 */
	Player ingame(String name) {
		Player p = player(name);
		Utils.isIngame.add(p.getUniqueId());
		return p;
	}

	/** Runs every scheduled task once a second. */
	void tick(int seconds) {
		for (int s = 0; s < seconds; s++) {
			// Iterates a copy, so tasks scheduled during a run start only on the next second and
			// the list can grow meanwhile.
			for (Runnable task : new ArrayList<Runnable>(tasks)) {
				task.run();
			}
		}
	}

}
