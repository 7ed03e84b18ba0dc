// Stand-in for the Bukkit API (stubs/): what a plugin tells of itself.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	PluginDescriptionFile getDescription();

	Logger getLogger();
}
