/*
 * Runs a round of the game from Bukkit events, with state shared through Utils.isIngame,
 * Utils.chests and flags in GameManager and Utils. Joins fill the roster up to ten before the game
 * starts, and the second join calls GameManager.start. Quits and respawns shrink the roster, and
 * once one player is left everyone is kicked and the server reloaded. Right-clicked chest or
 * prismarine blocks get a randomly filled loot inventory that is remembered by block location. The
 * other handlers freeze movement while Utils.canMove is false, block building outside creative
 * mode, cancel damage before the game starts and cancel most explosions.
 */
package net.dravoza.quickSG.listeners;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import net.dravoza.quickSG.main.Main;
import net.dravoza.quickSG.utils.GameManager;
import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class QSG_LIS implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Admission needs fewer than ten players on the roster and no running game; a full or
		// started game kicks the joiner instead.
		if (Utils.isIngame.size() < 10 && !GameManager.isStarted) {
			Utils.isIngame.add(p.getUniqueId());
			e.setJoinMessage(Utils.PREFIX + "§7Der Spieler §c" + p.getName() + " §7hat das Spiel betreten!");
			// GameManager.start is called only when the roster reaches exactly two, so later joins
			// at sizes three to ten do not call it again.
			if (Utils.isIngame.size() == 2) {
				GameManager.start();
			}
			p.setFoodLevel(20);
			p.setHealth(20.0);
			p.teleport(LocationManager.getLocation("Lobby"));
			p.getInventory().clear();
			p.getInventory().setArmorContents(null);
			p.setGameMode(GameMode.SURVIVAL);
			// Each player gets a private sidebar; higher scores sort higher, so the lines run from
			// 5 down to 1, with a single space as the blank spacer line.
			Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
			Objective o = sb.registerNewObjective("Scoreboard", "QSG");
			o.setDisplaySlot(DisplaySlot.SIDEBAR);
			o.setDisplayName("§8•【§a§LQuickSG§8】 •");
			o.getScore("§f§lServer-IP").setScore(5);
			o.getScore("§e┗ §7" + p.getAddress().getHostName()).setScore(4);
			o.getScore(" ").setScore(3);
			o.getScore("§f§lName").setScore(2);
			o.getScore("§e┗ §7" + p.getDisplayName()).setScore(1);
			p.setScoreboard(sb);
		} else {
			p.kickPlayer("§7§lDas Spiel ist §4§l§ovoll§7§l!");
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if (Utils.isIngame.contains(p.getUniqueId()))
			Utils.isIngame.remove(p.getUniqueId());
		e.setQuitMessage(Utils.PREFIX + "§7Der Spieler §c" + p.getName() + " §7hat das Spiel verlassen!");
		// Dropping to one player before the game starts stops the pending countdown task.
		if (!GameManager.isStarted && Utils.isIngame.size() == 1)
			Bukkit.getScheduler().cancelTask(GameManager.countdown);
		if (GameManager.isStarted && Utils.isIngame.size() == 1) {
			// The roster is copied first because each kick fires this quit handler again, which
			// removes that player from Utils.isIngame while the loop is still running.
			for (UUID uuid : new ArrayList<UUID>(Utils.isIngame)) {
				Player target = Bukkit.getPlayer(uuid);
				target.kickPlayer("§7§lDas Spiel wurde §a§l§obeendet§7§l!");
			}
			Bukkit.reload();
		}
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		e.setDeathMessage(Utils.PREFIX + "§7Der Spieler §c" + p.getName() + " §7ist gestorben!");
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		Player p = e.getPlayer();
		// Dead players come back as spectators with empty inventories and armour, placed at the
		// Spectator location.
		p.setGameMode(GameMode.SPECTATOR);
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		e.setRespawnLocation(LocationManager.getLocation("Spectator"));
		// The check below waits 50 ticks (20 * 2 + 10), two and a half seconds at the normal 20
		// ticks per second.
		Bukkit.getScheduler().runTaskLater(Main.getPlugin(Main.class), new Runnable() {

			@Override
			public void run() {
				// The respawned player has not yet been removed from the roster, so a size of two
				// means only one other player remains and the round ends; otherwise the player is
				// simply taken off the roster.
				if (Utils.isIngame.size() == 2) {
					// Clearing isStarted first means the quit events fired by these kicks take the
					// not-started branch in onQuit instead of kicking and reloading again.
					GameManager.isStarted = false;
					for (UUID uuid : new ArrayList<UUID>(Utils.isIngame)) {
						Player target = Bukkit.getPlayer(uuid);
						target.kickPlayer("§7§lDas Spiel wurde §a§l§obeendet§7§l!");
					}
					Bukkit.reload();
				} else {
					Utils.isIngame.remove(p.getUniqueId());
				}
			}
		}, 20 * 2 + 10l);
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		// While movement is locked, any change of position is undone by teleporting back;
		// Location.distanceSquared compares only coordinates, so turning the head is still
		// allowed.
		if (!Utils.canMove)
			if (e.getFrom().distanceSquared(e.getTo()) > 0) {
				e.getPlayer().teleport(e.getFrom());
			}
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (e.getClickedBlock().getType() == Material.PRISMARINE
					|| e.getClickedBlock().getType() == Material.CHEST) {
				// The first right-click on a block builds its loot; later clicks by any player
				// reopen the same stored inventory, so items taken out stay taken.
				if (!Utils.chests.containsKey(e.getClickedBlock().getLocation())) {
					// Cancelling stops the block's own interaction, so the generated inventory is
					// shown instead of a vanilla chest.
					e.setCancelled(true);
					Inventory inv = Bukkit.createInventory(null, 27);
					ItemStack i0 = Utils.createItem(Material.APPLE, 8);
					ItemStack i1 = Utils.createItem(Material.COOKED_BEEF, 3);
					ItemStack i2 = Utils.createItem(Material.COOKED_BEEF, 7);
					ItemStack i3 = Utils.createItem(Material.CHAINMAIL_BOOTS, 1);
					ItemStack i4 = Utils.createItem(Material.CHAINMAIL_LEGGINGS, 1);
					ItemStack i5 = Utils.createItem(Material.CHAINMAIL_CHESTPLATE, 1);
					ItemStack i6 = Utils.createItem(Material.CHAINMAIL_HELMET, 1);
					ItemStack i7 = Utils.createItem(Material.IRON_HELMET, 1);
					ItemStack i8 = Utils.createItem(Material.IRON_CHESTPLATE, 1);
					ItemStack i9 = Utils.createItem(Material.IRON_LEGGINGS, 1);
					ItemStack i10 = Utils.createItem(Material.IRON_BOOTS, 1);
					ItemStack i11 = Utils.createItem(Material.GOLD_HELMET, 1);
					ItemStack i12 = Utils.createItem(Material.GOLD_CHESTPLATE, 1);
					ItemStack i13 = Utils.createItem(Material.GOLD_LEGGINGS, 1);
					ItemStack i14 = Utils.createItem(Material.GOLD_BOOTS, 1);
					ItemStack i15 = Utils.createItem(Material.IRON_SWORD, 1);
					ItemStack i16 = Utils.createItem(Material.STONE_SWORD, 1);
					ItemStack i17 = Utils.createItem(Material.DIAMOND_SWORD, 1);
					ItemStack i18 = Utils.createItem(Material.GOLD_SWORD, 1);
					ItemStack i19 = Utils.createItem(Material.DIAMOND_BOOTS, 1);
					ItemStack i20 = Utils.createItem(Material.GOLDEN_APPLE, 1);
					ItemStack i21 = Utils.createItem(Material.APPLE, 8);
					ItemStack i22 = Utils.createItem(Material.COOKED_BEEF, 6);
					ItemStack i23 = Utils.createItem(Material.COOKED_BEEF, 5);
					ItemStack i24 = Utils.createItem(Material.APPLE, 2);
					ItemStack i25 = Utils.createItem(Material.COOKED_BEEF, 3);
					// Five draws each pick one of the 26 items (nextInt(26) gives 0 to 25, so
					// every branch is reachable) and put it in a random slot; a repeated slot
					// overwrites the earlier item, so a chest can hold fewer than five stacks.
					for (int i = 0; i < 5; i++) {
						int r = new Random().nextInt(26);
						if (r == 0) {
							inv.setItem(new Random().nextInt(inv.getSize()), i0);
						} else if (r == 1) {
							inv.setItem(new Random().nextInt(inv.getSize()), i1);
						} else if (r == 2) {
							inv.setItem(new Random().nextInt(inv.getSize()), i2);
						} else if (r == 3) {
							inv.setItem(new Random().nextInt(inv.getSize()), i3);
						} else if (r == 4) {
							inv.setItem(new Random().nextInt(inv.getSize()), i4);
						} else if (r == 5) {
							inv.setItem(new Random().nextInt(inv.getSize()), i5);
						} else if (r == 6) {
							inv.setItem(new Random().nextInt(inv.getSize()), i6);
						} else if (r == 7) {
							inv.setItem(new Random().nextInt(inv.getSize()), i7);
						} else if (r == 8) {
							inv.setItem(new Random().nextInt(inv.getSize()), i8);
						} else if (r == 9) {
							inv.setItem(new Random().nextInt(inv.getSize()), i9);
						} else if (r == 10) {
							inv.setItem(new Random().nextInt(inv.getSize()), i10);
						} else if (r == 11) {
							inv.setItem(new Random().nextInt(inv.getSize()), i11);
						} else if (r == 12) {
							inv.setItem(new Random().nextInt(inv.getSize()), i12);
						} else if (r == 13) {
							inv.setItem(new Random().nextInt(inv.getSize()), i13);
						} else if (r == 14) {
							inv.setItem(new Random().nextInt(inv.getSize()), i14);
						} else if (r == 15) {
							inv.setItem(new Random().nextInt(inv.getSize()), i15);
						} else if (r == 16) {
							inv.setItem(new Random().nextInt(inv.getSize()), i16);
						} else if (r == 17) {
							inv.setItem(new Random().nextInt(inv.getSize()), i17);
						} else if (r == 18) {
							inv.setItem(new Random().nextInt(inv.getSize()), i18);
						} else if (r == 19) {
							inv.setItem(new Random().nextInt(inv.getSize()), i19);
						} else if (r == 20) {
							inv.setItem(new Random().nextInt(inv.getSize()), i20);
						} else if (r == 21) {
							inv.setItem(new Random().nextInt(inv.getSize()), i21);
						} else if (r == 22) {
							inv.setItem(new Random().nextInt(inv.getSize()), i22);
						} else if (r == 23) {
							inv.setItem(new Random().nextInt(inv.getSize()), i23);
						} else if (r == 24) {
							inv.setItem(new Random().nextInt(inv.getSize()), i24);
						} else if (r == 25) {
							inv.setItem(new Random().nextInt(inv.getSize()), i25);
						}
					}
					p.openInventory(inv);
					// Keyed by the block's location, so this block keeps the same contents for
					// every later click.
					Utils.chests.put(e.getClickedBlock().getLocation(), inv);
				} else {
					e.setCancelled(true);
					p.openInventory(Utils.chests.get(e.getClickedBlock().getLocation()));
				}
			}
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		// Only creative-mode players may break blocks; every other game mode is cancelled.
		if (!e.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		// Placing follows the same creative-only rule as breaking.
		if (!e.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onDamage(EntityDamageEvent e) {
		// Gated on Utils.gameIsStarted, a separate flag from GameManager.isStarted; while it is
		// false, all damage to every entity is cancelled.
		if (!Utils.gameIsStarted) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onEntityExplode(EntityExplodeEvent e) {
		Entity passenger = e.getEntity().getPassenger();
		// An explosion goes ahead only when its entity carries a creative-mode player; with no
		// passenger the instanceof test is false and the explosion is cancelled.
		if (!(passenger instanceof Player) || !((Player) passenger).getGameMode().equals(GameMode.CREATIVE)) {
			e.setCancelled(true);
		}
	}

}
