/*
 * Runs a Bukkit plugin that keeps named currencies, each tied to an item material, and handles the
 * create, eco, exchange, remove, pay, money and convert commands. On enable it links itself to
 * CurrencyList, writes default settings to config.yml, registers listeners and loads every
 * currency file. After that, CurrencyList serves all balance reads and writes. onCommand tests
 * each label in turn, and a branch that neither succeeds nor returns falls through to the later
 * tests, ending at the console check or at false. pay reads config.yml again on each call, so its
 * settings can change without a restart.
 */
package me.selnelio.currency;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Currency extends JavaPlugin implements Listener {
	static final Logger log = Logger.getLogger("Minecraft");
	public String success = ChatColor.GREEN + "[MultiCurrency] ";
	public String error = ChatColor.RED + "[MultiCurrency] ";
	/**
	 * Set in onEnable from noPermsMessage and null until then, so permission replies depend on
	 * onEnable having run.
	 */
	public String noPerms;

	/**
	 * Creates the data folder and writes the three default settings only when config.yml is
	 * absent; an existing file is never changed. Each call parses the file again and returns a new
	 * configuration. An IOException while writing the defaults is ignored, and the final load then
	 * returns whatever the file holds.
	 */
	public YamlConfiguration getConf() {
		File folder = new File(getFolderPath());
		File config = new File(getFolderPath() + "/config.yml");
		if (!folder.exists())
			folder.mkdir();

		if (!config.exists()) {
			try {
				config.createNewFile();
				YamlConfiguration c = YamlConfiguration.loadConfiguration(config);
				c.set("noPermsMessage", "You don't have permissions to do this.");
				c.set("requirePermsForEachCurrency", false);
				c.set("unableToGetCurrencyMessage", "not having permissions for this currency.");
				c.save(config);
			} catch (IOException e) {
			}
		}
		return YamlConfiguration.loadConfiguration(config);
	}

	public void onEnable() {
		log.info("[MultiCurrency] enabling");
		// setPlugin must run before loadAll, because it builds the currency list that loadAll
		// iterates; in the other order loadAll would meet a null list.
		CurrencyList.setPlugin(this);
		log.info("[MultiCurrency] loading configuration");
		getConf();
		log.info("[MultiCurrency] registering events..");
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(new MoneyListener(), this);
		CurrencyList.loadAll();
		// Read after getConf has made sure the key exists with its default.
		noPerms = ChatColor.RED + getConf().getString("noPermsMessage");
	}

	public void onDisable() {
		log.info("[MultiCurrency] disabling");
	}

	private String getFolderPath() {
		return getDataFolder().getPath();
	}

	/**
	 * lbl is the alias as typed, so each branch matches on it rather than on cmd. Returning false
	 * makes Bukkit show the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] arg) {
		// create <name> <material>: the currency name is lowercased and the material is stored by
		// its enum name.
		if (lbl.equalsIgnoreCase("create") && arg.length == 2) {
			// Console senders always pass; players need the node.
			if (sender instanceof Player && !sender.hasPermission("multicurrency.create")) {
				sender.sendMessage(noPerms);
				return true;
			}
			// When the material is unknown or an exception is caught, nothing returns here, so
			// control reaches the later label checks. None of them match create, so a console
			// sender gets the in-game message and a player gets false.
			try {
				String currency = arg[0].toLowerCase();
				Material m = Material.matchMaterial(arg[1].toUpperCase());
				if (m != null) {
					if (sender instanceof Player)
						System.out.println("Created Currency: " + currency + " with item: " + m.name());
					sender.sendMessage(ChatColor.BLUE + "Created Currency: " + currency + " with item: " + m.name());
					CurrencyList.addCurrency(currency, m.name());
					return true;
				} else
					sender.sendMessage(ChatColor.RED + "There is no material by the name of " + arg[1] + ".");
			} catch (Exception e) {
				sender.sendMessage("Some error occurred. Please check your material name.");
			}

		}
		// eco <give|add|rm|remove> <player> <currency> <amount>. Unlike create, the permission
		// check here applies to console senders too.
		if (lbl.equalsIgnoreCase("eco") && arg.length == 4) {
			if (!sender.hasPermission("multicurrency.eco")) {
				sender.sendMessage(noPerms);
				return true;
			}

			Player p = this.getServer().getPlayer(arg[1]);
			if (p == null) {
				sender.sendMessage(error + "No matching player is online.");
				return true;
			}

			String currency = arg[2].toLowerCase();
			// If the amount does not parse, the usage is shown.
			int amount = 0;
			try {
				amount = Integer.parseInt(arg[3]);
			} catch (Exception e) {
				return false;
			}

			// getConvertMaterial returns the NONE marker for an unknown name, and this branch
			// reports an unknown currency only through the null check below.
			String name = CurrencyList.getConvertMaterial(currency);
			Material m = Material.matchMaterial(name.toUpperCase());
			if (m == null) {
				sender.sendMessage(error + "There is no currency by the name of " + currency + ".");
				return true;
			}
			ItemStack itemStack = new ItemStack(m, amount);
			if (arg[0].equalsIgnoreCase("give") || arg[0].equalsIgnoreCase("add")) {
				// firstEmpty returns -1 when no slot is free. The new stack goes into that one
				// slot and is not merged into existing stacks of the same item.
				int firstEmpty = p.getInventory().firstEmpty();

				if (firstEmpty == -1) {
					sender.sendMessage(error + "There is no space in that player's inventory.");
					return true;
				}

				p.getInventory().setItem(firstEmpty, itemStack);
				sender.sendMessage(success + "Added the specified items to the player's inventory.");
				return true;
			} else if (arg[0].equalsIgnoreCase("rm") || arg[0].equalsIgnoreCase("remove")) {

				// Only a stack of exactly this type and amount matches, and removeItem then takes
				// that many items.
				if (p.getInventory().contains(itemStack)) {
					p.getInventory().removeItem(itemStack);
					sender.sendMessage(success + "Removed the specified items from the player's inventory.");
					return true;
				} else {
					sender.sendMessage(error + "That player doesn't have those items!");
					return true;
				}
			} else {
				sender.sendMessage(error + "That's not a valid sub-command of the " + lbl + " command!");
				return true;
			}
		}

		// The rate must parse as an int, or the usage is shown.
		if (lbl.equalsIgnoreCase("exchange") && arg.length == 2) {
			if (sender instanceof Player && !sender.hasPermission("multicurrency.exchange")) {
				sender.sendMessage(noPerms);
				return true;
			}
			String currency = arg[0].toLowerCase();
			int amount = 0;
			try {
				amount = Integer.parseInt(arg[1]);
			} catch (NumberFormatException nfe) {
				return false;
			}
			// Checked first because setExchangeRate looks the currency up in the loaded map and
			// would throw for an unknown name.
			if (CurrencyList.getConvertMaterial(currency).equals("NONE")) {
				sender.sendMessage(error + "There is no currency by the name of " + currency + ".");
				return true;
			}
			// The int rate is stored as a double and means one item is worth that many units,
			// since convert multiplies the item count by it.
			CurrencyList.setExchangeRate(currency, amount);
			if (sender instanceof Player)
				System.out.println(success + "Set " + currency + " exchange rate to " + amount);
			sender.sendMessage(success + "Set " + currency + " exchange rate to " + amount);
			return true;
		}

		// remove <currency> <player> zeroes one balance, and remove <player> zeroes the player's
		// largest balance. An offline player or any other argument count falls through to the
		// later checks.
		if (lbl.equalsIgnoreCase("remove")) {
			if (sender instanceof Player && !sender.hasPermission("multicurrency.remove")) {
				sender.sendMessage(noPerms);
				return true;
			}
			if (arg.length == 2) {
				String currency = arg[0].toLowerCase();
				Player other = getServer().getPlayer(arg[1]);
				if (CurrencyList.getConvertMaterial(currency).equals("NONE")) {
					sender.sendMessage(error + "There is no currency by the name of " + currency + ".");
					return true;
				}
				if (other != null) {
					CurrencyList.remove(other.getName(), currency);
					sender.sendMessage(success + "Nulled " + other.getName() + "'s account for currency: " + currency);
					return true;
				}
			} else if (arg.length == 1) {

				Player other = getServer().getPlayer(arg[0]);
				if (other != null) {
					// The name is read before removing so the message names the currency that was
					// zeroed; after zeroing, maxCurrency could return a different one.
					String currency = (String) CurrencyList.maxCurrency(other.getName())[0];
					CurrencyList.remove(other.getName());
					sender.sendMessage(success + "Nulled " + other.getName() + "'s account for his maximum currency, which was " +currency );
					return true;
				}

			}
		}

		// Every command below needs a player sender; the console gets here with any label that was
		// not handled above.
		if (!(sender instanceof Player)) {
			sender.sendMessage(error + "You must be ingame to use these commands.");
			return true;
		}

		Player player = (Player) sender;

		// pay <player> <amount> <currency>. hasEnough is false for an unknown currency, because
		// getValue gives -1 and any positive amount exceeds it.
		if (lbl.equalsIgnoreCase("pay") && arg.length == 3) {
			if (!sender.hasPermission("multicurrency.pay")) {
				player.sendMessage(noPerms);
				return true;
			}
			String playerName = arg[0];
			String currency = arg[2].toLowerCase();
			double amount = 0;
			try {
				amount = Double.parseDouble(arg[1]);
			} catch (NumberFormatException nfe) {
			}
			// An amount that does not parse stays 0.
			// NaN fails amount > 0, and infinity is rejected. When any check fails, the method
			// falls through and returns false.
			if (amount > 0 && !Double.isInfinite(amount) && player.getServer().getPlayer(playerName) != null
					&& CurrencyList.hasEnough(player.getName(), amount, currency)) {
				Player other = player.getServer().getPlayer(playerName);
				// With requirePermsForEachCurrency on, the receiver needs
				// multicurrency.obtain.<currency>, and both players are told why the payment was
				// refused.
				if (getConf().getBoolean("requirePermsForEachCurrency", false) && !other.hasPermission("multicurrency.obtain." + currency)) {
					player.sendMessage(error + "They are unable to recieve " + currency + ", due to "
							+ getConf().getString("unableToGetCurrencyMessage"));
					other.sendMessage(error + "You are unable to recieve " + currency + ", due to "
							+ getConf().getString("unableToGetCurrencyMessage"));
					return true;
				}
				// The sender is debited before the receiver is credited, and each write saves the
				// currency file at once. Paying oneself debits and then credits the same entry,
				// leaving it unchanged.
				CurrencyList.subtract(player.getName(), amount, currency);
				CurrencyList.add(other.getName(), amount, currency);
				player.sendMessage(ChatColor.YELLOW + "You paid " + playerName + " " + amount + " " + currency);
				other.sendMessage(ChatColor.YELLOW + "You recieved " + amount + " " + currency + " from " + player.getName());
				return true;
			}
		}
		if (lbl.equalsIgnoreCase("money") && arg.length == 1) {
			if (!player.hasPermission("multicurrency.info")) {
				player.sendMessage(noPerms);
				return true;
			}
			// For an unknown currency, getExchangeRate throws NullPointerException. The catch
			// swallows it and the method returns false, so the usage is shown. For a known
			// currency, reading a player without an entry stores a 0 balance.
			try {
				String currency = arg[0].toLowerCase();
				player.sendMessage(success + "You have " + CurrencyList.getValue(currency, player.getName()) + " " + currency + ". " + currency
						+ " is traded in " + CurrencyList.getConvertMaterial(currency).toUpperCase() + " at a 1 : "
						+ CurrencyList.getExchangeRate(currency) + " exchange rate.");
				return true;
			} catch (NullPointerException npe) {
			}
		}

		// convert <currency> [count]: the count defaults to 1, and a count that does not parse
		// also stays 1.
		if (lbl.equalsIgnoreCase("convert") && (arg.length == 1 || arg.length == 2)) {
			if (!player.hasPermission("multicurrency.convert")) {
				player.sendMessage(noPerms);
				return true;
			}
			String currency = arg[0].toLowerCase();
			int amount = 1;
			if (arg.length == 2) {
				try {
					amount = Integer.parseInt(arg[1]);
				} catch (NumberFormatException nfe) {
				}

			}
			// With a rate of 10, converting 5 items removes 5 of the currency's material and adds
			// 50 to the balance. No message is sent on success; missing items or a count of 0 or
			// less fall through to false.
			if (amount > 0 && !CurrencyList.getConvertMaterial(currency).equals("NONE")) {
				Material m = Material.matchMaterial(CurrencyList.getConvertMaterial(currency).toUpperCase());
				if (player.getInventory().contains(m, amount)) {
					player.getInventory().removeItem(new ItemStack(m.getId(), amount));
					CurrencyList.setValue(currency, player.getName(), CurrencyList.getValue(currency, player.getName())
							+ (amount * CurrencyList.getExchangeRate(currency)));
					return true;
				}
			}
		}
		return false;
	}
}
