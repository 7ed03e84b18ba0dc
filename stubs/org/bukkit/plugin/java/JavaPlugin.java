// Stand-in for the Bukkit API (stubs/): the base of a plugin, with its config.yml in
// plugins/<name>/ and the jar's config.yml as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File configFile;
	private Logger logger;
	private FileConfiguration config;

	/** The server's part: hands the plugin its plugin.yml and data folder before onEnable. */
	public final void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		final String name = description.getName();
		logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Prints level, name and message only; an attached exception, as saveConfig
				// passes, is dropped here, where Bukkit's console prints its stack trace.
				System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try (InputStream saved = configFile.exists() ? new FileInputStream(configFile) : null;
				InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
			config = new FileConfiguration(saved);
			config.setDefaults(new FileConfiguration(defaults));
		} catch (IOException e) {
			// An unreadable config throws here, while Bukkit logs it and goes on.
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		configFile.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
			out.write(getConfig().saveToString());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}
}
