/*
 * Runs the pre-game countdown and the following protection phase as repeating sync scheduler tasks
 * that fire once a second (20 ticks). Both entry points share static flags with Utils. isStarted
 * moves the same timer from the start countdown into the protection phase. canMove is cleared
 * while players stand on their spawns and set again when protection ends, at which point
 * gameIsStarted is set. start() runs a 30-second countdown gated by the start flag, and
 * startInstant() clears that flag, freezing start()'s task, before running its own 5-second
 * countdown. Players in Utils.isIngame get level displays and messages at fixed seconds.
 */
package net.dravoza.quickSG.utils;

import java.util.UUID;

import net.dravoza.quickSG.main.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GameManager {
	
	public static boolean isStarted = false;
	public static boolean isStartingSoon = false;
	/**
	 * While true, the task from start() counts down; once startInstant sets it false, that task
	 * stays scheduled but stops ticking.
	 */
	public static boolean start = true;
	/**
	 * Task id returned by the scheduler in start(), kept so other code can refer to that task.
	 */
	public static int countdown;
	
	public static void startInstant() {
		start = false;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getPlugin(Main.class), new Runnable() {
			
			// Decremented before the checks, so the first run, one second after scheduling, sees 5
			// and the fifth run sees 1.
			int time = 6;

			@Override
			public void run() {
				time = time - 1;
				
				if(time == 1) {
					if(!isStarted) {
						// Spawns are handed out downward in list order, e.g. three players go to
						// Loc10, Loc9 and Loc8.
						int spawnId = 10;
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(0);
							p.setFoodLevel(20);
							p.setHealth(20);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet §anun§7!");
							
							p.teleport(LocationManager.getLocation("Loc" + spawnId));
							spawnId--;
						}
						// Resetting to 11 reuses this task for the protection phase: ten runs
						// later time is 1 again and, with isStarted now true, the else branch ends
						// protection. On the way the 10 and 5 branches fire again.
						time = 11;
						isStarted = true;
						Utils.canMove = false;
					} else {
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.sendMessage(Utils.PREFIX + "§7Die Schutzphase wurde §abeendet§7!");
							p.setLevel(0);
						}
						Utils.canMove = true;
						Utils.gameIsStarted = true;
					}
				} else if(time == 5) {
					isStartingSoon = true;
					for(UUID uuid : Utils.isIngame) {
						Player p = Bukkit.getPlayer(uuid);
						p.setLevel(time);
						p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
					}
				} else if(time == 10) {
					for(UUID uuid : Utils.isIngame) {
						Player p = Bukkit.getPlayer(uuid);
						p.setLevel(time);
						p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
					}
				}
			}
		}, 20 * 1, 20 * 1);
	}
	
	public static void start() {
		countdown = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getPlugin(Main.class), new Runnable() {
			
			// Starting at 31 makes the first run yield 30 and send the 30-second announcement.
			int time = 31;

			@Override
			public void run() {
				if(start) {
					time = time - 1;
					
					if(time == 1) {
						if(!isStarted) {
							int spawnId = 10;
							for(UUID uuid : Utils.isIngame) {
								Player p = Bukkit.getPlayer(uuid);
								p.setLevel(0);
								p.sendMessage(Utils.PREFIX + "§7Das Spiel startet §anun§7!");
								
								p.teleport(LocationManager.getLocation("Loc" + spawnId));
								spawnId--;
							}
							// Same reset as in startInstant: ten more seconds until time reaches 1
							// and protection ends. After that time drops below 1 and no branch
							// matches again.
							time = 11;
							isStarted = true;
							Utils.canMove = false;
						} else {
							for(UUID uuid : Utils.isIngame) {
								Player p = Bukkit.getPlayer(uuid);
								p.sendMessage(Utils.PREFIX + "§7Die Schutzphase wurde §abeendet§7!");
								p.setLevel(0);
							}
							Utils.canMove = true;
							Utils.gameIsStarted = true;
						}
					} else if(time == 5) {
						isStartingSoon = true;
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(time);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
						}
					} else if(time == 10) {
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(time);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
						}
					} else if(time == 15) {
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(time);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
						}
					} else if(time == 20) {
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(time);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
						}
					} else if(time == 30) {
						for(UUID uuid : Utils.isIngame) {
							Player p = Bukkit.getPlayer(uuid);
							p.setLevel(time);
							p.sendMessage(Utils.PREFIX + "§7Das Spiel startet in §e" + time + " Sekunden§7!");
						}
					}
				}
			}
		}, 20 * 1, 20 * 1);
	}

}
