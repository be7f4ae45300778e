/*
 * Handles the setup command for players holding qsg.setup or qsg.*, saving the sender's current
 * position under a named key through LocationManager. The setlobby argument stores Lobby,
 * setspecspawn stores Spectator, and setloc with a number stores Loc plus that number. Any other
 * argument shape shows the help text, and console senders get a not-a-player notice.
 */
package net.dravoza.quickSG.commands;

import net.dravoza.quickSG.utils.LocationManager;
import net.dravoza.quickSG.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QSG_CMD implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (p.hasPermission("qsg.setup") || p.hasPermission("qsg.*")) {
				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("setlobby")) {
						LocationManager.setLocation("Lobby", p.getLocation());
						p.sendMessage(Utils.PREFIX + "§7Die Lobby wurde gesetzt!");
					} else if (args[0].equalsIgnoreCase("setspecspawn")) {
						LocationManager.setLocation("Spectator", p.getLocation());
						p.sendMessage(Utils.PREFIX + "§7Der Spectator-Spawn wurde gesetzt!");
					} else {
						Utils.sendPlayerHelp(p);
					}
				} else if (args.length == 2) {
					if (args[0].equalsIgnoreCase("setloc")) {
						int value = 0;
						try {
							// A non-numeric argument throws NumberFormatException, which is caught
							// below to show help; for example setloc 3 stores the key Loc3, while
							// setloc 11 fails the bound check and shows help.
							value = Integer.parseInt(args[1]);
							if (value <= 10) {
								LocationManager.setLocation("Loc" + value, p.getLocation());
								p.sendMessage(Utils.PREFIX + "§7Die Position wurde gesetzt!");
							} else {
								Utils.sendPlayerHelp(p);
							}
						} catch (Exception ex) {
							Utils.sendPlayerHelp(p);
						}
					} else {
						Utils.sendPlayerHelp(p);
					}
				} else {
					Utils.sendPlayerHelp(p);
				}
			} else {
				p.sendMessage(Utils.NO_PERM);
			}
		} else {
			Utils.sendConsole(Utils.NOT_PLAYER);
		}
		return true;
	}

}
