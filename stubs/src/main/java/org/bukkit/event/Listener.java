// Stand-in for the Bukkit API's Listener: marks a class that the plugin manager registers for events.
package org.bukkit.event;

public interface Listener {
}
