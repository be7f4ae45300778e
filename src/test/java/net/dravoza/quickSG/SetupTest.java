/*
 * Checks the setup side of the plugin: the plugin.yml entries, what `onEnable` registers, and the
 * `/qsg` subcommands. Those subcommands store positions, which are read back from
 * `LocationManager`'s file on disk. The file also covers the help and refusal answers of both
 * commands.
 */
package net.dravoza.quickSG;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.*;

import java.util.Arrays;
import java.util.HashSet;

import net.dravoza.quickSG.commands.QSG_CMD;
import net.dravoza.quickSG.commands.Start_CMD;
import net.dravoza.quickSG.listeners.QSG_LIS;
import net.dravoza.quickSG.main.Main;
import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SetupTest extends QsgTest {

	/**
	 * Sends `/qsg` with the given words and a null command object.
	 */
	void qsg(CommandSender sender, String... args) {
		new QSG_CMD().onCommand(sender, null, "qsg", args);
	}

	@Test
	void serverLoadsAndEnablesThePlugin() throws Exception {
		PluginDescriptionFile yml = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		assertEquals(Main.class.getName(), yml.getMain());
		assertEquals(new HashSet<String>(Arrays.asList("qsg", "start")), yml.getCommands().keySet());

		// The file is deleted first, so the later `exists` check proves `onEnable` creates it.
		LocationManager.file.delete();
		PluginManager pluginManager = mock(PluginManager.class);
		when(server.getPluginManager()).thenReturn(pluginManager);
		// `CALLS_REAL_METHODS` runs the real `onEnable` and `onDisable` on a mock. `doReturn`
		// stubs `getCommand` without calling the real method while stubbing.
		Main main = mock(Main.class, CALLS_REAL_METHODS);
		PluginCommand qsg = mock(PluginCommand.class);
		PluginCommand start = mock(PluginCommand.class);
		doReturn(qsg).when(main).getCommand("qsg");
		doReturn(start).when(main).getCommand("start");
		main.onEnable();
		assertTrue(LocationManager.file.exists());
		verify(qsg).setExecutor(any(QSG_CMD.class));
		verify(start).setExecutor(any(Start_CMD.class));
		verify(pluginManager).registerEvents(any(QSG_LIS.class), eq(main));
		verify(console).sendMessage(contains("§aATIVIERT"));
		main.onDisable();
		verify(console).sendMessage(contains("§cDEATIVIERT"));
	}

	@ParameterizedTest
	@CsvSource({ "setlobby, Lobby, Die Lobby wurde gesetzt!", "setspecspawn, Spectator, Der Spectator-Spawn wurde gesetzt!",
			"setloc 10, Loc10, Die Position wurde gesetzt!" })
	void setupCommandsSaveThePosition(String args, String name, String answer) {
		Player p = player("Admin");
		// The expected saved values show the rounding. X 10.3 and Z 10.9 go to the block centre
		// 10.5, yaw 100 goes to the nearest multiple of 90, which is 90, and pitch 10 goes to the
		// nearest multiple of 45, which is 0.
		when(p.getLocation()).thenReturn(new Location(world, 10.3, 4, 10.9, 100, 10));
		qsg(p, args.split(" "));
		verify(p).sendMessage(Utils.PREFIX + "§7" + answer);
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(LocationManager.file);
		assertEquals("{X=10.5, Y=4.0, Z=10.5, Yaw=90.0, Pitch=0.0, worldName=world}",
				saved.getConfigurationSection("Locations." + name).getValues(false).toString());
	}

	@Test
	void locationRoundTripsThroughTheFile() {
		LocationManager.setLocation("Loc1", new Location(world, -9.7, 64, 3.2, -100, -30));
		// Reloading `cfg` from the file makes `getLocation` read what was written rather than
		// memory. The numbers trace the same rounding: -9.7 becomes -9.5, 3.2 becomes 3.5, yaw
		// -100 becomes -90, and pitch -30 becomes -45.
		LocationManager.cfg = YamlConfiguration.loadConfiguration(LocationManager.file);
		assertEquals(new Location(world, -9.5, 64, 3.5, -90, -45), LocationManager.getLocation("Loc1"));
	}

	@Test
	void setlocOverTenOrNoNumberShowsTheHelp() {
		Player p = player("Admin");
		when(p.getLocation()).thenReturn(new Location(world, 0, 4, 0));
		// "11" is above the limit and "abc" is no number; both get the help line, and nothing is
		// stored.
		qsg(p, "setloc", "11");
		qsg(p, "setloc", "abc");
		verify(p, times(2)).sendMessage(contains("«setloc» «1-10»"));
		assertTrue(LocationManager.cfg.getKeys(true).isEmpty());
	}

	@Test
	void qsgAloneOrWithOtherWordsShowsTheHelp() {
		Player p = player("Admin");
		// No words, an unknown word, and an extra word after a valid subcommand each get the help
		// text.
		qsg(p);
		qsg(p, "foo");
		qsg(p, "setlobby", "now");
		verify(p, times(3)).sendMessage(contains("QuickSurvivalGames"));
	}

	@Test
	void commandsRefuseWithoutPermissionAndFromTheConsole() {
		// A bare mock answers `hasPermission` with false, so both commands refuse. The console is
		// no `Player`, so it gets `NOT_PLAYER` instead. The final check shows no task was
		// scheduled and no position stored.
		Player guest = mock(Player.class);
		qsg(guest, "setlobby");
		new Start_CMD().onCommand(guest, null, "start", new String[0]);
		verify(guest, times(2)).sendMessage(Utils.NO_PERM);
		qsg(console, "setlobby");
		new Start_CMD().onCommand(console, null, "start", new String[0]);
		verify(console, times(2)).sendMessage(Utils.PREFIX + Utils.NOT_PLAYER);
		assertTrue(tasks.isEmpty() && LocationManager.cfg.getKeys(true).isEmpty());
	}

}
