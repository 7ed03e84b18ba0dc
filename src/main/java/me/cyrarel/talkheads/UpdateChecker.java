package me.cyrarel.talkheads;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Reads the plugin's RSS feed: the first item's title ends in the newest version (a leading v or V
 * aside), and its link is where to download it.
 */
public class UpdateChecker {
	
	private final Plugin plugin;
	private final String url;
	private String version;
	private String link;
	
	public UpdateChecker(Plugin plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}
	
	/**
	 * True when the feed names another version than plugin.yml's. A feed that can't be read or
	 * parsed gives false and a warning in the log.
	 */
	public boolean updateNeeded() {
		try (InputStream in = new URL(url).openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
			String[] title = item.getElementsByTagName("title").item(0).getTextContent().trim().split("\\s+");
			version = title[title.length - 1].replaceFirst("^[vV]", "");
			link = item.getElementsByTagName("link").item(0).getTextContent().trim();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not check for updates: " + e);
			return false;
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getLink() {
		return link;
	}
}
