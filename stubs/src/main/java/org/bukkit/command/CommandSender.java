// Stand-in for the Bukkit API's CommandSender: the console or a player. Each message sent to it is
// printed as "[name] message". The console and operators hold every permission node, others none.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
    private final String name;
    private final boolean op;
    private final PrintStream out;

    public CommandSender(String name, boolean op, PrintStream out) {
        this.name = name;
        this.op = op;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op;
    }
}
