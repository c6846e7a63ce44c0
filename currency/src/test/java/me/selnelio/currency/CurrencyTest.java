package me.selnelio.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts the plug-in through the server stand-in, in a folder of its own, with the operator
 * Alice and the player Bob online, and types commands as they would.
 */
public class CurrencyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;
	private Object plugin;

	private void start(String... lines) throws Exception {
		server = new Server(new File(folder.getRoot(), "plugins"), new PrintStream(output, true, "UTF-8"), "op:Alice", "Bob");
		plugin = server.load(new File("target/classes"));
		type(lines);
	}

	/** Returns what the lines printed. */
	private String type(String... lines) {
		output.reset();
		for (String line : lines)
			server.dispatch(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	private File data(String file) {
		return new File(folder.getRoot(), "plugins/MultiCurrency/" + file);
	}

	/** Calls CurrencyList as loaded by the plug-in's class loader; a Double stands for a double. */
	private Object call(String method, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof Double ? double.class : String.class;
		return plugin.getClass().getClassLoader().loadClass("me.selnelio.currency.CurrencyList").getMethod(method, types)
				.invoke(null, args);
	}

	private double balance(String currency, String player) throws Exception {
		return (Double) call("getValue", currency, player);
	}

	@Test
	public void startWritesDefaultsAndRestartKeepsCurrenciesRatesAndBalances() throws Exception {
		start("console create gold gold_ingot", "console exchange gold 3", "console eco give Alice gold 4",
				"Alice convert gold 2", "Alice pay Bob 1.5 gold");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
		assertEquals("You don't have permissions to do this.", config.getString("noPermsMessage"));
		assertFalse(config.getBoolean("requirePermsForEachCurrency", true));
		assertEquals("not having permissions for this currency.", config.getString("unableToGetCurrencyMessage"));
		server.disable();

		start();
		assertTrue(type("Alice money gold").contains("You have 4.5 gold. gold is traded in GOLD_INGOT at a 1 : 3.0"));
		assertEquals(1.5, balance("gold", "Bob"), 0);
		for (String file : new String[] { "config.yml", "currencyList.yml", "gold.yml" })
			assertTrue(file, data(file).isFile());
		assertEquals(3, data("").list().length);
	}

	@Test
	public void createNeedsAKnownMaterialAndPermission() throws Exception {
		data("silver.yml").mkdirs(); // a folder in its place: silver's file can be neither read nor written
		start();
		String reply = type("console create gold gold_ingot", "Alice create silver iron_ingot",
				"console create copper unobtainium", "Bob create tin stone");
		assertTrue(reply.contains("[console] " + ChatColor.BLUE + "Created Currency: gold with item: GOLD_INGOT"));
		assertTrue(reply.contains("[Alice] " + ChatColor.BLUE + "Created Currency: silver with item: IRON_INGOT"));
		assertTrue(reply.contains("[console] " + ChatColor.RED + "There is no material by the name of unobtainium."));
		assertTrue(reply.contains("[Bob] " + ChatColor.RED + "You don't have permissions to do this."));
		assertEquals(Set.of("gold", "silver"), call("getAllCurrencys"));
	}

	@Test
	public void exchangeSetsTheRate() throws Exception {
		start("console create gold gold_ingot");
		assertTrue(type("console exchange gold 4").contains("Set gold exchange rate to 4"));
		assertEquals(4.0, call("getExchangeRate", "gold"));
		assertTrue(type("console exchange gold 2.5").contains("[console] /exchange <currency> <rate>"));
		assertTrue(type("console exchange copper 2").contains("There is no currency by the name of copper."));
		assertEquals(4.0, call("getExchangeRate", "gold"));
	}

	@Test
	public void ecoGivesAndRemovesExactStacks() throws Exception {
		start("console create gold gold_ingot");
		PlayerInventory inventory = server.getPlayer("Alice").getInventory();
		inventory.setItem(0, new ItemStack(Material.GOLD_INGOT, 2));
		assertTrue(type("console eco give Alice gold 5").contains("Added the specified items to the player's inventory."));
		assertTrue(inventory.contains(new ItemStack(Material.GOLD_INGOT, 2)));
		assertTrue(inventory.contains(new ItemStack(Material.GOLD_INGOT, 5)));

		assertTrue(type("console eco rm Alice gold 5").contains("Removed the specified items from the player's inventory."));
		assertFalse(inventory.contains(Material.GOLD_INGOT, 3));
		String errors = type("console eco rm Alice gold 5", "console eco give Carol gold 1", "console eco take Alice gold 1",
				"console eco give Alice copper 1");
		assertTrue(errors.contains("That player doesn't have those items!"));
		assertTrue(errors.contains("No matching player is online."));
		assertTrue(errors.contains("That's not a valid sub-command of the eco command!"));
		assertTrue(errors.contains("There is no currency by the name of copper."));

		for (int i = 0; i < 36; i++)
			inventory.setItem(i, new ItemStack(Material.STONE, 1));
		assertTrue(type("console eco give Alice gold 1").contains("There is no space in that player's inventory."));
	}

	@Test
	public void convertCreditsItemsTimesRate() throws Exception {
		start("console create gold gold_ingot", "console exchange gold 2", "console eco give Alice gold 10",
				"Alice convert gold 3", "Alice convert gold");
		PlayerInventory inventory = server.getPlayer("Alice").getInventory();
		assertEquals(8.0, balance("gold", "Alice"), 0);
		assertTrue(inventory.contains(new ItemStack(Material.GOLD_INGOT, 6)));

		assertTrue(type("Alice convert silver 1").contains("[Alice] /convert <currency> [count]"));
		assertTrue(type("Alice convert gold -2").contains("[Alice] /convert <currency> [count]"));
		assertTrue(inventory.contains(new ItemStack(Material.GOLD_INGOT, 6)));
		assertEquals(8.0, balance("gold", "Alice"), 0);
	}

	@Test
	public void moneyShowsBalanceMaterialAndRate() throws Exception {
		start("console create gold gold_ingot", "console exchange gold 2");
		call("setValue", "gold", "Alice", 3.5);
		assertTrue(type("Alice money gold").contains("[Alice] " + ChatColor.GREEN
				+ "[MultiCurrency] You have 3.5 gold. gold is traded in GOLD_INGOT at a 1 : 2.0 exchange rate."));
	}

	@Test
	public void payMovesMoneyOnlyWhenEveryCheckPasses() throws Exception {
		start("console create gold gold_ingot");
		call("setValue", "gold", "Alice", 10.0);
		String reply = type("Alice pay Bob 4 gold");
		assertTrue(reply.contains("[Alice] " + ChatColor.YELLOW + "You paid Bob 4.0 gold"));
		assertTrue(reply.contains("[Bob] " + ChatColor.YELLOW + "You recieved 4.0 gold from Alice"));

		String refused = type("Alice pay Bob 100 gold", "Alice pay Bob -1 gold", "Alice pay Carol 1 gold", "Alice pay Bob four gold");
		assertEquals(4, refused.split("/pay <player> <amount> <currency>").length - 1);
		assertEquals(6.0, balance("gold", "Alice"), 0);
		assertEquals(4.0, balance("gold", "Bob"), 0);

		YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
		config.set("requirePermsForEachCurrency", true);
		config.save(data("config.yml"));
		String denied = type("Alice pay Bob 1 gold");
		assertTrue(denied.contains("[Alice] " + ChatColor.RED
				+ "[MultiCurrency] They are unable to recieve gold, due to not having permissions for this currency."));
		assertTrue(denied.contains("[Bob] " + ChatColor.RED
				+ "[MultiCurrency] You are unable to recieve gold, due to not having permissions for this currency."));
		assertEquals(6.0, balance("gold", "Alice"), 0);
		assertEquals(4.0, balance("gold", "Bob"), 0);
	}

	@Test
	public void removeZeroesOneOrTheLargestBalance() throws Exception {
		start("console create gold gold_ingot", "console create silver iron_ingot");
		call("setValue", "gold", "Alice", 2.0);
		call("setValue", "silver", "Alice", 7.0);
		assertTrue(type("console remove gold Alice").contains("Nulled Alice's account for currency: gold"));
		assertTrue(type("console remove copper Alice").contains("There is no currency by the name of copper."));
		assertEquals(0.0, balance("gold", "Alice"), 0);
		assertEquals(7.0, balance("silver", "Alice"), 0);
		assertTrue(type("console remove Alice").contains("Nulled Alice's account for his maximum currency, which was silver"));
		assertEquals(0.0, balance("silver", "Alice"), 0);
	}

	@Test
	public void playerCommandsRefuseTheConsole() throws Exception {
		start("console create gold gold_ingot");
		String reply = type("console pay Alice 1 gold", "console money gold", "console convert gold");
		assertEquals(3, reply.split("You must be ingame to use these commands.").length - 1);
	}

	@Test
	public void callsWithoutACurrencyActOnTheLargest() throws Exception {
		start("console create gold gold_ingot", "console create silver iron_ingot");
		call("setValue", "gold", "Alice", 10.0);
		call("setValue", "silver", "Alice", 4.0);
		call("multiply", "Alice", 3.0, "silver");
		call("divide", "Alice", 4.0);
		assertEquals(10.0, balance("gold", "Alice"), 0);
		assertEquals(3.0, balance("silver", "Alice"), 0);
		call("multiply", "Alice", 2.0);
		assertEquals(20.0, balance("gold", "Alice"), 0);

		assertTrue((Boolean) call("hasOver", "Alice", 19.0));
		assertFalse((Boolean) call("hasOver", "Alice", 20.0));
		assertFalse((Boolean) call("hasUnder", "Alice", 3.0, "silver"));
		call("subtract", "Alice", 5.0, "silver");
		assertTrue((Boolean) call("isNegative", "Alice", "silver"));
		assertFalse((Boolean) call("isNegative", "Alice"));
	}
}
