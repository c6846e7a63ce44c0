/*
 * Keeps the currency registry as static state. One property file maps each currency name to its
 * material, and each currency has its own file mapping player names to balances, with its exchange
 * rate under the key Exchange. setPlugin must be called first, since it creates the list file that
 * loadAll, addCurrency and getConvertMaterial read. The arithmetic helpers reduce to add, which
 * reads, writes and re-reads a balance. The overloads without a currency act on the player's
 * largest balance, as found by maxCurrency.
 */
package me.selnelio.currency;

import java.util.HashMap;
import java.util.Set;

public class CurrencyList {

    private static Currency plugin = null;
    /**
     * Keyed by lowercase currency name; addCurrency replaces this map rather than clearing it.
     */
    private static HashMap<String, PropertyManager> currencies = new HashMap<String, PropertyManager>();
    private static PropertyManager currencyList;

    // Creates a PropertyManager for every currency named in the currency list.
    public static void loadAll() {
        for (String s : currencyList.listProperties()) {
            currencies.put(s,
                    new PropertyManager(s + ".yml", plugin, "MultiCurrency: " + s));
            System.out.println("Loaded Currency: " + s);
        }
    }

    public static void setPlugin(Currency plug) {
        plugin = plug;
        currencyList = new PropertyManager(
                "currencyList.yml", plugin, "MultiCurrency: Currency List");
    }

    /**
     * Returns -1 for a currency that is not loaded, because the map lookup gives null. For a
     * loaded currency, a player without an entry reads 0, and that 0 is also written to the file.
     */
    public static double getValue(String currency, String name){
        try {
            return currencies.get(currency.toLowerCase()).getDoubleProperty(name, 0);
        } catch(NullPointerException npe){
            return -1;
        }
    }

    /**
     * getStringProperty writes the material only when the name is new, so re-creating an existing
     * currency keeps its old material. The map is then rebuilt from disk so that the new
     * currency's file gets opened.
     */
    public static void addCurrency(String currencyName, String itemConvert) {
        currencyList.getStringProperty(currencyName.toLowerCase(),
                itemConvert.toLowerCase());
        currencies = new HashMap<String, PropertyManager>();
        loadAll();
    }

    /**
     * The currency must be loaded, or the null lookup throws a NullPointerException that reaches
     * the caller.
     */
    public static void setValue(String currency, String name, double value) {
        currencies.get(currency.toLowerCase()).setDoubleProperty(name, value);
    }

    /**
     * HashMap.keySet is a view of the current map; addCurrency swaps in a new map, so a set held
     * across that call no longer tracks it.
     */
    public static Set<String> getAllCurrencys() {
        return currencies.keySet();
    }

    /**
     * Returns the stored material name, lowercased by addCurrency, or the marker NONE, which
     * callers compare against to detect an unknown currency.
     */
    public static String getConvertMaterial(String currencyName) {
        if (currencyList.hasStringProperty(currencyName.toLowerCase()))
            return currencyList.getStringProperty(currencyName.toLowerCase(), "");
        else
            return "NONE";
    }

    public static void setExchangeRate(String currency, double value) {
        currencies.get(currency.toLowerCase()).setDoubleProperty("Exchange", value);
    }

    /**
     * Defaults to 1 and stores that default on first read; throws NullPointerException for a
     * currency that is not loaded.
     */
    public static double getExchangeRate(String currency) {
        return currencies.get(currency.toLowerCase()).getDoubleProperty("Exchange", 1);
    }

    public static boolean add(String name, double amount) {
        return add(name, amount, (String) CurrencyList.maxCurrency(name)[0]);
    }

    /**
     * Returns true when the re-read balance equals the old balance plus amount. Values pass
     * through their string form, which parseDouble restores exactly.
     */
    public static boolean add(String name, double amount, String currency) {
        double temp = getValue(currency, name);
        setValue(currency, name, getValue(currency, name) + amount);
        return (getValue(currency, name) == temp + amount);
    }

    public static boolean subtract(String name, double amount) {
        return (add(name, -1.0 * amount));
    }

    public static boolean subtract(String name, double amount, String currency) {
        return (add(name, -1.0 * amount, currency));
    }

    public static boolean multiply(String name, double amount) {
        return multiply(name, amount, (String) CurrencyList.maxCurrency(name)[0]);
    }

    /**
     * Scales by adding (amount - 1) times the balance: a balance of 40 multiplied by 0.5 adds -20,
     * leaving 20. remove passes 0, which adds minus the whole balance.
     */
    public static boolean multiply(String name, double amount, String currency) {
        return add(name, (amount - 1) * getValue(currency, name), currency);
    }

    public static boolean divide(String name, double amount) {
        return multiply(name, 1.0 / amount);
    }

    public static boolean divide(String name, double amount, String currency) {
        return multiply(name, 1.0 / amount, currency);
    }

    public static boolean hasEnough(String name, double amount) {
        return hasEnough(name, amount, (String) CurrencyList.maxCurrency(name)[0]);
    }

    public static boolean hasEnough(String name, double amount, String currency) {
        return getValue(currency, name) >= amount;
    }

    public static boolean hasOver(String name, double amount) {
        return hasOver(name, amount, (String) CurrencyList.maxCurrency(name)[0]);
    }

    public static boolean hasOver(String name, double amount, String currency) {
        return getValue(currency, name) > amount;
    }

    public static boolean hasUnder(String name, double amount) {
        return hasUnder(name, amount, (String) CurrencyList.maxCurrency(name)[0]);
    }

    public static boolean hasUnder(String name, double amount, String currency) {
        return getValue(currency, name) < amount;
    }

    public static boolean isNegative(String name) {
        return hasUnder(name, 0);
    }

    public static boolean isNegative(String name, String currency) {
        return hasUnder(name, 0, currency);
    }

    public static boolean remove(String name) {
        return CurrencyList.multiply(name, 0);
    }

    public static boolean remove(String name, String currency) {
        return CurrencyList.multiply(name, 0, currency);
    }

    /**
     * Takes the first currency the map yields whatever its balance, then switches only to a
     * strictly larger one, so ties keep the earlier one in HashMap order. For balances -5 and 3 it
     * returns the second. Each read may store a 0 entry. With no currencies loaded it returns
     * {null, 0.0}.
     */
    public static Object[] maxCurrency(String name) {
        String cur = null;
        double amount = 0;
        for (String currencyName : CurrencyList.getAllCurrencys()) {
            if (CurrencyList.getValue(currencyName, name) > amount || cur == null) {
                amount = CurrencyList.getValue(currencyName, name);
                cur = currencyName;
            }
        }
        return new Object[] { cur, amount };
    }
}
