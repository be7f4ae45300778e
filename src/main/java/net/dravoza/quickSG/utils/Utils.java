/*
 * Shared static state and small helpers: the isIngame UUID list that GameManager's countdowns
 * walk, a location-to-inventory map, message prefix strings, and the canMove and gameIsStarted
 * flags that GameManager sets, alongside console, broadcast, help and item-building helpers.
 */
package net.dravoza.quickSG.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {
	
	public static ArrayList<UUID> isIngame = new ArrayList<UUID>();
	public static HashMap<Location, Inventory> chests = new HashMap<Location, Inventory>();
	
	public static String PREFIX = "§8[§aQSG§8] §7";
	public static String NO_PERM = "§cI'm sorry, but you do not have permission to perform this command. Please contact the sever administrators, if you believe that this is in error.";
	/**
	 * Already includes PREFIX, so callers send it as is; NO_PERM carries no prefix.
	 */
	public static String NOT_PLAYER = PREFIX + "§cNur Spieler können diese Aktion ausführen!";
	
	/**
	 * Cleared by GameManager when players are teleported to spawns and set again when the
	 * protection phase ends.
	 */
	public static boolean canMove = true;
	public static boolean gameIsStarted = false;
	
	public static void sendConsole(String msg) {
		Bukkit.getConsoleSender().sendMessage(PREFIX + msg);
	}
	
	/**
	 * Reaches only players listed in isIngame and sends msg without adding PREFIX.
	 */
	public static void broadcastToAll(String msg) {
		for(UUID uuid : isIngame) {
			Player p = Bukkit.getPlayer(uuid);
			p.sendMessage(msg);
		}
	}
	
	public static void sendPlayerHelp(Player p) {
		p.sendMessage(PREFIX + "§e━━━━━━━━━━ 【 §aQuickSurvivalGames §e】 ━━━━━━━━━━");
		p.sendMessage(PREFIX + "§e/qsg «setloc» «1-10»");
		p.sendMessage(PREFIX + "§e/qsg «setlobby»");
		p.sendMessage(PREFIX + "§e/qsg «setspecspawn»");
		p.sendMessage(PREFIX + "§e━━━━━━━━━━ 【 §4Admin§7Informationen §e】 ━━━━━━━━━━");
	}
	
	public static ItemStack createItem(Material mat, Integer amount, String displayName) {
		  ItemStack i = new ItemStack(mat, amount);
		  // Bukkit hands out a copy of the meta, so the display name takes effect only after
		  // setItemMeta writes it back.
		  ItemMeta m = i.getItemMeta();
		  m.setDisplayName(displayName);
		  i.setItemMeta(m);
		  return i;
	}
	
	public static ItemStack createItem(Material mat, Integer amount) {
		  return new ItemStack(mat, amount);
	}

}
