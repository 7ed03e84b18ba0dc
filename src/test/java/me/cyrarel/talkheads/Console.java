package me.cyrarel.talkheads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.yaml.snakeyaml.Yaml;

/** The console server of stubs/ in its own JVM, typed at line by line as a user does. */
class Console {

	private final Writer in;
	private final BufferedReader out;
	private final StringBuilder seen = new StringBuilder();

	Console(Path folder, Path feed) throws IOException {
		String classpath = server.ConsoleServer.class.getProtectionDomain().getCodeSource().getLocation().getPath()
				+ java.io.File.pathSeparator + Yaml.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"server.ConsoleServer", folder.toString(), feed.toString()).redirectErrorStream(true).start();
		in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Starts the server in folder with the sample feed, types the lines and stops it. */
	static String run(Path folder, String... lines) throws IOException {
		Console console = new Console(folder, Path.of("stubs/files.rss"));
		console.type(lines);
		return console.stop();
	}

	void type(String... lines) throws IOException {
		for (String line : lines) {
			in.write(line + "\n");
		}
		in.flush();
	}

	/** Reads what the server prints until a line holds text; returns all read so far. */
	String until(String text) throws IOException {
		for (String line = out.readLine(); line != null; line = out.readLine()) {
			seen.append(line).append('\n');
			if (line.contains(text)) {
				break;
			}
		}
		return seen.toString();
	}

	/** Ends the input, so the server stops; returns all it printed. */
	String stop() throws IOException {
		in.close();
		return until("\0");
	}

	static Path config(Path folder) {
		return folder.resolve("plugins/TalkingHeads/config.yml");
	}
}
