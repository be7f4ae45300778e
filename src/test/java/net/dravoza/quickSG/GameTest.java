/*
 * Drives the game listener, the start command and the plugin's static game state through joining,
 * the countdown, the protection phase, loot chests, death and quitting. Each test fires Bukkit
 * events straight into `listener`. It then calls `tick` to run the scheduled tasks, so countdowns
 * pass without real time. Assertions read the static flags in `Utils` and `GameManager`. Because
 * `setUp` resets those flags, every test begins with an empty lobby.
 */
package net.dravoza.quickSG;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dravoza.quickSG.commands.Start_CMD;
import net.dravoza.quickSG.utils.GameManager;
import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.*;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class GameTest extends QsgTest {

	@Test
	void joinPreparesThePlayerInTheLobby() {
		LocationManager.setLocation("Lobby", new Location(world, 10.5, 4, 10.5));
		Player p = player("Admin");
		PlayerJoinEvent join = new PlayerJoinEvent(p, null);
		listener.onJoin(join);
		assertEquals(Utils.PREFIX + "§7Der Spieler §cAdmin §7hat das Spiel betreten!", join.getJoinMessage());
		verify(p).setFoodLevel(20);
		verify(p).setHealth(20.0);
		verify(p).teleport(LocationManager.getLocation("Lobby"));
		verify(p.getInventory()).clear();
		verify(p.getInventory()).setArmorContents(null);
		verify(p).setGameMode(GameMode.SURVIVAL);
		// With deep stubs, the same chained call with the same arguments returns the same mock. So
		// this scoreboard and the objective below are the very objects the listener used, and they
		// can be verified.
		Scoreboard sb = server.getScoreboardManager().getNewScoreboard();
		verify(p).setScoreboard(sb);
		Objective o = sb.registerNewObjective("Scoreboard", "QSG");
		verify(o).setDisplaySlot(DisplaySlot.SIDEBAR);
		verify(o).getScore("§e┗ §7localhost");
	}

	@Test
	void theEleventhPlayerAndALateOneAreKicked() {
		// Ten joins fill the game. The eleventh is kicked with a message containing "voll", and
		// the count stays at ten, so the quit fired by that kick removes no admitted player.
		for (int i = 1; i <= 10; i++) {
			join("P" + i);
		}
		Player p = join("P11");
		verify(p).kickPlayer(contains("voll"));
		assertEquals(10, Utils.isIngame.size());
		// A slot is freed while the game counts as started. The late joiner is still kicked rather
		// than given the slot, so the size drops to nine.
		Utils.isIngame.remove(0);
		GameManager.isStarted = true;
		verify(join("Late")).kickPlayer(contains("voll"));
		assertEquals(9, Utils.isIngame.size());
	}

	@Test
	void secondJoinCountsDownAndStartsWithProtection() {
		LocationManager.setLocation("Loc10", new Location(world, 20.5, 4, 0.5));
		LocationManager.setLocation("Loc9", new Location(world, 0.5, 4, 20.5));
		Player a = join("A");
		// X joins and quits again before B arrives, so only A is left. No message reaches A within
		// a tick, showing that one player alone starts no countdown.
		listener.onQuit(new PlayerQuitEvent(join("X"), null));
		tick(1);
		verify(a, never()).sendMessage(anyString());
		Player b = join("B");
		// Thirty ticks cover the whole countdown. Each of 30, 20, 15, 10 and 5 is announced once
		// and shown as the level. Then the players are placed by join order, the first at Loc10
		// and the second at Loc9.
		tick(30);
		for (int s : new int[] { 30, 20, 15, 10, 5 }) {
			verify(b).sendMessage(contains("in §e" + s + " Sekunden"));
			verify(b).setLevel(s);
		}
		verify(b).sendMessage(contains("Das Spiel startet §anun"));
		verify(a).teleport(LocationManager.getLocation("Loc10"));
		verify(b).teleport(LocationManager.getLocation("Loc9"));
		// Right after the teleport, players are frozen and the game is not yet started. Ten more
		// ticks end the protection phase and set both flags.
		assertFalse(Utils.canMove || Utils.gameIsStarted);
		tick(10);
		verify(b).sendMessage(contains("Die Schutzphase wurde §abeendet"));
		assertTrue(Utils.canMove && Utils.gameIsStarted);
	}

	@Test
	void startBeginsInFiveSecondsAndStopsTheCountdown() {
		LocationManager.setLocation("Loc10", new Location(world, 20.5, 4, 0.5));
		Player a = join("A");
		Player b = join("B");
		// `/start` cuts the wait to five seconds. The 30-second message never appears, so the
		// normal countdown was stopped rather than left running beside the short one.
		new Start_CMD().onCommand(a, null, "start", new String[0]);
		verify(b).sendMessage(contains("Das Spiel wurde §agestartet"));
		tick(5);
		verify(a).sendMessage(contains("in §e5 Sekunden"));
		verify(a).teleport(LocationManager.getLocation("Loc10"));
		assertFalse(Utils.canMove);
		tick(10);
		verify(a).sendMessage(contains("Die Schutzphase wurde §abeendet"));
		verify(a, never()).sendMessage(contains("in §e30 Sekunden"));
		assertTrue(Utils.canMove && Utils.gameIsStarted);
	}

	@Test
	void aFrozenPlayerIsSentBackButMayLookAround() {
		Player p = player("A");
		Location from = new Location(world, 20.5, 4, 0.5);
		// While frozen, a move that changes only yaw and pitch passes. A shift of 0.1 in X sends
		// the player back to `from`. After `canMove` is set, a full block's move adds no second
		// teleport, so the single verify still holds.
		Utils.canMove = false;
		listener.onMove(new PlayerMoveEvent(p, from, new Location(world, 20.5, 4, 0.5, 90, 30)));
		verify(p, never()).teleport(any(Location.class));
		listener.onMove(new PlayerMoveEvent(p, from, new Location(world, 20.6, 4, 0.5)));
		verify(p).teleport(from);
		Utils.canMove = true;
		listener.onMove(new PlayerMoveEvent(p, from, new Location(world, 21.5, 4, 0.5)));
		verify(p).teleport(from);
	}

	/**
	 * Reports 27 slots to match the `createInventory(null, 27)` stub below.
	 */
	Inventory inventory() {
		Inventory inv = mock(Inventory.class);
		when(inv.getSize()).thenReturn(27);
		return inv;
	}

	/**
	 * Right-clicks a mocked block of the given type at (x, 4, 10) and returns the event so callers
	 * can check cancellation; x is the only coordinate that differs between clicks.
	 */
	PlayerInteractEvent click(Player p, Material type, int x) {
		Block block = mock(Block.class);
		when(block.getType()).thenReturn(type);
		when(block.getLocation()).thenReturn(new Location(world, x, 4, 10));
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP);
		listener.onInteract(e);
		return e;
	}

	@Test
	void aLootChestShowsTheSameContentsAgain() {
		Inventory first = inventory(), prismarine = inventory();
		// `createInventory` hands out `first` and then `prismarine`. Five `setItem` calls on each
		// show that every new container is filled with five items. The second click on the chest
		// at x=12 reopens `first` instead of asking for a new inventory.
		when(server.createInventory(null, 27)).thenReturn(first, prismarine);
		Player p = player("A");
		assertTrue(click(p, Material.CHEST, 12).isCancelled());
		click(p, Material.CHEST, 12);
		click(p, Material.PRISMARINE, 14);
		verify(first, times(5)).setItem(anyInt(), any(ItemStack.class));
		verify(prismarine, times(5)).setItem(anyInt(), any(ItemStack.class));
		// the chest itself opens again, so what was taken out stays out
		verify(p, times(2)).openInventory(first);
		verify(p).openInventory(prismarine);
	}

	/** Which of block break, block place, damage and an explosion ridden by the player are cancelled. */
	List<Boolean> protection(GameMode mode) {
		// Block and item arguments are null. Only the player and, for the explosion, the TNT's
		// passenger tie the events to `p`.
		Player p = player("A");
		when(p.getGameMode()).thenReturn(mode);
		TNTPrimed tnt = mock(TNTPrimed.class);
		when(tnt.getPassenger()).thenReturn(p);
		BlockBreakEvent breaking = new BlockBreakEvent(null, p);
		BlockPlaceEvent placing = new BlockPlaceEvent(null, null, null, null, p, true);
		EntityDamageEvent damage = new EntityDamageEvent(p, DamageCause.ENTITY_ATTACK, 1.0);
		EntityExplodeEvent explosion = new EntityExplodeEvent(tnt, null, new ArrayList<Block>(), 1);
		listener.onBlockBreak(breaking);
		listener.onBlockPlace(placing);
		listener.onDamage(damage);
		listener.onEntityExplode(explosion);
		return Arrays.asList(breaking.isCancelled(), placing.isCancelled(), damage.isCancelled(), explosion.isCancelled());
	}

	@Test
	void survivalPlayersBlocksAndDamageAreProtected() {
		// A survival player before the game starts has all four actions cancelled.
		assertEquals(Arrays.asList(true, true, true, true), protection(GameMode.SURVIVAL));
	}

	@Test
	void creativePlayersAndTheEndedProtectionPhaseAreLetThrough() {
		// Creative mode and a started game are set together, so this shows both let all four
		// through, but not which condition alone does.
		Utils.gameIsStarted = true;
		assertEquals(Arrays.asList(false, false, false, false), protection(GameMode.CREATIVE));
	}

	@Test
	void theDeadSpectateAndTheLastTwoEndTheGame() {
		LocationManager.setLocation("Spectator", new Location(world, -9.5, 4, -9.5));
		// B dies while two are in a started game. B gets the death message, respawns as a
		// spectator at the Spectator spawn with a cleared inventory, and on the next tick both
		// players are kicked and the server reloads.
		Player a = ingame("A");
		Player b = ingame("B");
		GameManager.isStarted = true;
		PlayerDeathEvent death = new PlayerDeathEvent(b, new ArrayList<ItemStack>(), 0, null);
		listener.onDeath(death);
		assertEquals(Utils.PREFIX + "§7Der Spieler §cB §7ist gestorben!", death.getDeathMessage());
		PlayerRespawnEvent respawn = new PlayerRespawnEvent(b, null, false);
		listener.onRespawn(respawn);
		verify(b).setGameMode(GameMode.SPECTATOR);
		verify(b.getInventory()).clear();
		assertEquals(LocationManager.getLocation("Spectator"), respawn.getRespawnLocation());
		tick(1);
		verify(a).kickPlayer(contains("beendet"));
		verify(b).kickPlayer(contains("beendet"));
		verify(server).reload();
	}

	@Test
	void aDeathWithMoreThanTwoInTheGameRemovesOnlyTheDead() {
		LocationManager.setLocation("Spectator", new Location(world, -9.5, 4, -9.5));
		Player a = ingame("A");
		Player b = ingame("B");
		Player c = ingame("C");
		listener.onRespawn(new PlayerRespawnEvent(c, null, false));
		tick(1);
		assertEquals(Arrays.asList(a.getUniqueId(), b.getUniqueId()), Utils.isIngame);
		verify(server, never()).reload();
	}

	@Test
	void aQuitInAStartedGameOfTwoEndsIt() {
		// B's quit leaves one player in a started game, so A is kicked. A's kick fires its own
		// quit, which is why the in-game list ends empty.
		Player a = ingame("A");
		Player b = ingame("B");
		GameManager.isStarted = true;
		PlayerQuitEvent quit = new PlayerQuitEvent(b, null);
		listener.onQuit(quit);
		assertEquals(Utils.PREFIX + "§7Der Spieler §cB §7hat das Spiel verlassen!", quit.getQuitMessage());
		verify(a).kickPlayer(contains("beendet"));
		verify(server).reload();
		assertTrue(Utils.isIngame.isEmpty());
	}

}
