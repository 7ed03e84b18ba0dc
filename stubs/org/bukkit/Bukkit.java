// Stand-in for the Bukkit API (stubs/): the one server of this JVM.
package org.bukkit;

public final class Bukkit {
	private static final Server server = new Server();

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}
}
