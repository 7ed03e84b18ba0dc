package me.cyrarel.talkheads;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * Posts the plugin's name and version, form-encoded, to the stats service: once on start, then
 * every 30 minutes. A post that fails is skipped until the next.
 */
public class Metrics {
	
	private static final String STATS_URL = "http://report.mcstats.org/plugin/";
	private static final long PERIOD = TimeUnit.MINUTES.toMillis(30);
	
	private final URL url;
	private final String form;
	
	public Metrics(Plugin plugin) throws IOException {
		String name = URLEncoder.encode(plugin.getDescription().getName(), "UTF-8");
		url = new URL(STATS_URL + name);
		form = "name=" + name + "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8");
	}
	
	public void start() {
		new Timer("Metrics", true).scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				post();
			}
		}, 0, PERIOD);
	}
	
	private void post() {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			// Skipped: the next period posts again
		}
	}
}
