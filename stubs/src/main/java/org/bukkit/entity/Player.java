// Stand-in for the Bukkit API's Player: an online player with a server and an inventory.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final Server server;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, boolean op, PrintStream out, Server server) {
        super(name, op, out);
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
