/*
 * Stores named locations in plugins/QSG/locations.yml under "Locations.<name>" as block-centred
 * coordinates, snapped rotation and world name. The YAML is loaded once when the class
 * initialises, which happens before setupFiles creates the folder or file. setLocation writes into
 * that in-memory config and saves it at once, and getLocation reads back from the same config.
 */
package net.dravoza.quickSG.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

public class LocationManager {

	public static File folder = new File("plugins/QSG/");
	public static File file = new File("plugins/QSG/locations.yml");
	public static YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	public static void setupFiles() {
		if(!folder.exists()) {
			// mkdir creates only the last directory, so the plugins directory must already exist.
			folder.mkdir();
		}
		
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}	
	}
	
	public static void saveLocations() {
		try {
			cfg.save(file);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void setLocation(String name, Location loc) {
		// Centres the point on the block horizontally: block X 12 becomes 12.5, while Y stays on
		// the block's floor.
		double x = loc.getBlockX() + 0.5;
		double y = loc.getBlockY();
		double z = loc.getBlockZ() + 0.5;
		// Rounds to the nearest multiple of 45 degrees, e.g. yaw 100 gives 100/45 = 2.22, rounded
		// to 2, stored as 90.
		double yaw = Math.round(loc.getYaw() / 45) * 45;
		double pitch = Math.round(loc.getPitch() / 45) * 45;
		String worldName = loc.getWorld().getName();
		
		cfg.set("Locations." + name + ".X", x);
		cfg.set("Locations." + name + ".Y", y);
		cfg.set("Locations." + name + ".Z", z);
		cfg.set("Locations." + name + ".Yaw", yaw);
		cfg.set("Locations." + name + ".Pitch", pitch);
		cfg.set("Locations." + name + ".worldName", worldName);
		
		saveLocations();
	}
	
	public static Location getLocation(String name) {
		// A name that was never stored reads back as 0 for each number, since getDouble defaults
		// to 0.
		double x = cfg.getDouble("Locations." + name + ".X");
		double y = cfg.getDouble("Locations." + name + ".Y");
		double z = cfg.getDouble("Locations." + name + ".Z");
		double yaw = cfg.getDouble("Locations." + name + ".Yaw");
		double pitch = cfg.getDouble("Locations." + name + ".Pitch");
		String worldName = cfg.getString("Locations." + name + ".worldName");
	
		Location loc = new Location(Bukkit.getWorld(worldName), x, y, z);
		loc.setYaw((float) yaw);
		loc.setPitch((float) pitch);
		return loc;
	}
}
