package me.selnelio.currency;

import org.bukkit.event.Listener;

/**
 * Registered for events in onEnable; it handles none yet.
 */
public class MoneyListener implements Listener {
}
