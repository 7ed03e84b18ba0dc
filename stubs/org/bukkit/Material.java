// Stand-in for the Bukkit API (stubs/): the materials the plugin and the console server use.
package org.bukkit;

public enum Material {
	AIR, STONE, SKULL, SKULL_ITEM, DIAMOND_HOE
}
