/*
 * Lets a player with qsg.start or qsg.* start the game at once through GameManager.startInstant
 * and announces it to everyone; console senders are refused.
 */
package net.dravoza.quickSG.commands;

import net.dravoza.quickSG.utils.GameManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Start_CMD implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (p.hasPermission("qsg.start") || p.hasPermission("qsg.*")) {
				GameManager.startInstant();
				Utils.broadcastToAll(Utils.PREFIX + "§eDas Spiel wurde §agestartet§7!");
			} else {
				p.sendMessage(Utils.NO_PERM);
			}
		} else {
			Utils.sendConsole(Utils.NOT_PLAYER);
		}
		// Always returns true, so Bukkit never prints the command's usage message, even on
		// refusal.
		return true;
	}

}
