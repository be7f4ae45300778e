/*
 * Plugin entry point: enabling prepares the locations file, binds the qsg and start command
 * executors, registers the event listener and logs to the console, while disabling only logs.
 */
package net.dravoza.quickSG.main;

import net.dravoza.quickSG.commands.QSG_CMD;
import net.dravoza.quickSG.commands.Start_CMD;
import net.dravoza.quickSG.listeners.QSG_LIS;
import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	@Override
	public void onEnable() {
		// Runs before the commands are bound, so the folder and file exist before anything saves a
		// location.
		LocationManager.setupFiles();
		getCommand("qsg").setExecutor(new QSG_CMD());
		getCommand("start").setExecutor(new Start_CMD());
		
		Bukkit.getPluginManager().registerEvents(new QSG_LIS(), this);
		
		Utils.sendConsole("§eDas Plugin wurde§7: §aATIVIERT§e!");
	}

	@Override
	public void onDisable() {
		Utils.sendConsole("§eDas Plugin wurde§7: §cDEATIVIERT§e!");
	}
	
}
