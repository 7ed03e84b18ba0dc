// Stand-in for the Bukkit API (stubs/): a player of the console server; what it is sent prints as
// "[NAME] text".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final Inventory inventory = new Inventory();
	private boolean op;
	private ItemStack itemInHand = new ItemStack(Material.AIR, 1, (short) 0);

	public Player(String name) {
		this.name = name;
	}

	/** The server's part: sets whether the player is op and which nodes they were granted. */
	public void setPermissions(boolean op, List<String> nodes) {
		this.op = op;
		permissions.clear();
		permissions.addAll(nodes);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public boolean isOp() {
		return op;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
