// Stand-in for the Bukkit API (stubs/): the command being run; the plugin reads only the label
// handed beside it.
package org.bukkit.command;

public class Command {
}
