/*
 * Runs a multi-currency economy as a Bukkit plugin. On enable it writes a default config.yml if
 * there is none, hands itself to CurrencyList, registers itself and a MoneyListener for events,
 * loads all currencies and caches the no-permission message. Balances, exchange rates and each
 * currency's item are kept behind CurrencyList's static methods, which every command reads or
 * changes. onCommand dispatches on the command label: create, exchange and remove also run from
 * the console, while pay, money and convert need a player sender.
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
	 * Set at the end of onEnable from noPermsMessage, with a red prefix.
	 */
	public String noPerms;

	/**
	 * Loads config.yml from the data folder on every call, so edits on disk show up at the next
	 * command that reads it.
	 */
	public YamlConfiguration getConf() {
		File folder = new File(getFolderPath());
		File config = new File(getFolderPath() + "/config.yml");
		if (!folder.exists())
			folder.mkdir();
		// Defaults are written only when the file is missing; keys absent from an existing file
		// are not added.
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
		// CurrencyList gets the plugin before loadAll runs below.
		CurrencyList.setPlugin(this);
		log.info("[MultiCurrency] loading configuration");
		// Creates the folder and default file on first start.
		getConf();
		log.info("[MultiCurrency] registering events..");
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(new MoneyListener(), this);
		CurrencyList.loadAll();
		noPerms = ChatColor.RED + getConf().getString("noPermsMessage");
	}

	public void onDisable() {
		log.info("[MultiCurrency] disabling");
	}

	private String getFolderPath() {
		return getDataFolder().getPath();
	}

	/**
	 * Each block tests the label and argument count; a block that does not return falls through to
	 * the later checks and ends at return false, which makes Bukkit show the usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] arg) {
		// Needs a currency name and a material; console senders skip the permission check.
		if (lbl.equalsIgnoreCase("create") && arg.length > 1) {
			if (sender instanceof Player && !sender.hasPermission("multicurrency.create")) {
				sender.sendMessage(noPerms);
				return true;
			}
			try {
				// Lowercasing makes "Gold" and "gold" the same currency.
				String currency = arg[0].toLowerCase();
				// Uppercasing lets "/create gold gold_ingot" match GOLD_INGOT.
				Material m = Material.matchMaterial(arg[1].toUpperCase());
				if (m != null) {
					if (sender instanceof Player) {
						// Creations by players are also echoed to the server console.
						System.out.println("Created Currency: " + currency + " with item: " + m.name());
					}
					sender.sendMessage(ChatColor.BLUE + "Created Currency: " + currency + " with item: " + m.name());
					CurrencyList.addCurrency(currency, m.name());
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "There is no material by the name of " + arg[1] + ".");
				}
			} catch (Exception e) {
				sender.sendMessage("Some error occurred. Please check your material name.");
			}
		}
		if (lbl.equalsIgnoreCase("exchange") && arg.length > 1) {
			if (sender instanceof Player && !sender.hasPermission("multicurrency.exchange")) {
				sender.sendMessage(noPerms);
				return true;
			}
			String currency = arg[0].toLowerCase();
			// A rate that is not an integer shows the usage.
			int amount = 0;
			try {
				amount = Integer.parseInt(arg[1]);
			} catch (NumberFormatException nfe) {
				return false;
			}
			// getConvertMaterial returning "NONE" marks an unknown currency; remove and convert
			// test it the same way.
			if (CurrencyList.getConvertMaterial(currency).equals("NONE")) {
				sender.sendMessage(ChatColor.RED + "There is no currency by the name of " + currency + ".");
				return true;
			}
			// The rate is how much currency one item gives: with rate 5, converting 3 items adds
			// 15.
			CurrencyList.setExchangeRate(currency, amount);
			if (sender instanceof Player) {
				System.out.println("Set " + currency + " exchange rate to " + amount);
			}
			sender.sendMessage("Set " + currency + " exchange rate to " + amount);
			return true;
		}
		// With a currency and a player it clears that currency; with only a player it clears the
		// currency that maxCurrency reports for them.
		if (lbl.equalsIgnoreCase("remove")) {
			if (sender instanceof Player && !sender.hasPermission("multicurrency.remove")) {
				sender.sendMessage(noPerms);
				return true;
			}
			if (arg.length > 1) {
				String currency = arg[0].toLowerCase();
				// getPlayer finds only online players, so an offline name gets no reply here and
				// falls through.
				Player other = getServer().getPlayer(arg[1]);
				if (CurrencyList.getConvertMaterial(currency).equals("NONE")) {
					sender.sendMessage(ChatColor.RED + "There is no currency by the name of " + currency + ".");
					return true;
				}
				if (other != null) {
					CurrencyList.remove(other.getName(), currency);
					sender.sendMessage(
							"Nulled " + other.getName() + "'s account for currency: " + currency);
					return true;
				}
			} else if (arg.length > 0) {
				Player other = getServer().getPlayer(arg[0]);
				if (other != null) {
					// Read before remove so the message can still name the currency.
					String currency = (String) CurrencyList.maxCurrency(other.getName())[0];
					CurrencyList.remove(other.getName());
					sender.sendMessage("Nulled " + other.getName()
							+ "'s account for his maximum currency, which was " + currency);
					return true;
				}
			}
		}
		if (sender instanceof Player) {
			Player player = (Player) sender;
			// Argument order is /pay player amount currency.
			if (lbl.equalsIgnoreCase("pay") && arg.length > 2) {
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
				// NaN fails the amount > 0 test and infinity is excluded explicitly, so only a
				// finite positive amount moves money, and only when the payer holds enough of that
				// currency.
				if (amount > 0 && !Double.isInfinite(amount)
						&& player.getServer().getPlayer(playerName) != null
						&& CurrencyList.hasEnough(player.getName(), amount, currency)) {
					Player other = player.getServer().getPlayer(playerName);
					// When requirePermsForEachCurrency is true, the recipient needs
					// multicurrency.obtain.<currency>, checked before any money moves.
					if (getConf().getBoolean("requirePermsForEachCurrency", false)
							&& !other.hasPermission("multicurrency.obtain." + currency)) {
						player.sendMessage(ChatColor.RED + "He is unable to recieve " + currency + ", due to "
								+ getConf().getString("unableToGetCurrencyMessage"));
						other.sendMessage(ChatColor.RED + "You are unable to recieve " + currency
								+ ", due to " + getConf().getString("unableToGetCurrencyMessage"));
						return true;
					}
					// Subtraction comes first; hasEnough above already confirmed the balance.
					CurrencyList.subtract(player.getName(), amount, currency);
					CurrencyList.add(other.getName(), amount, currency);
					player.sendMessage(
							ChatColor.YELLOW + "You paid " + playerName + " " + amount + " " + currency);
					other.sendMessage(ChatColor.YELLOW + "You recieved " + amount + " " + currency
							+ " from " + player.getName());
					return true;
				}
			}
			if (lbl.equalsIgnoreCase("money") && arg.length > 0) {
				if (!sender.hasPermission("multicurrency.info")) {
					player.sendMessage(noPerms);
					return true;
				}
				// A NullPointerException while building the message is swallowed and ends at
				// return false.
				try {
					String currency = arg[0].toLowerCase();
					player.sendMessage(
							ChatColor.GREEN + "You have " + CurrencyList.getValue(currency, player.getName()) + " "
									+ currency + ". " + currency + " is traded in "
									+ CurrencyList.getConvertMaterial(currency).toUpperCase()
									+ " at a 1 : " + CurrencyList.getExchangeRate(currency)
									+ " exchange rate.");
					return true;
				} catch (NullPointerException npe) {
				}
			}
			if (lbl.equalsIgnoreCase("convert") && arg.length > 0) {
				if (!sender.hasPermission("multicurrency.convert")) {
					player.sendMessage(noPerms);
					return true;
				}
				String currency = arg[0].toLowerCase();
				// Defaults to one item; a second argument that does not parse also leaves 1.
				int amount = 1;
				if (arg.length > 1) {
					try {
						amount = Integer.parseInt(arg[1]);
					} catch (NumberFormatException nfe) {
					}
				}
				if (amount > 0 && !CurrencyList.getConvertMaterial(currency).equals("NONE")) {
					Material m = Material
							.matchMaterial(CurrencyList.getConvertMaterial(currency).toUpperCase());
					// contains counts the material across all stacks, so 3 items split over two
					// stacks pass.
					if (player.getInventory().contains(m, amount)) {
						player.getInventory().removeItem(new ItemStack(m.getId(), amount));
						// New balance is the old balance plus amount times the rate.
						CurrencyList.setValue(currency, player.getName(),
								CurrencyList.getValue(currency, player.getName())
										+ amount * CurrencyList.getExchangeRate(currency));
						return true;
					}
				}
			}

		} else {
			// Console senders get this for every label that the blocks above did not handle.
			sender.sendMessage("You must be ingame to use these commands.");
			return true;
		}
		return false;
	}
}
