/*
 * Runs the plugin end to end: each test starts the console server with a new temporary folder
 * through Console, types console and player lines in order, then checks the printed output and the
 * saved config.yml. Player lines such as "join NAME nodes", "NAME hold", "NAME click x y z" and
 * "NAME chat" act in sequence, so each step depends on the mode an earlier command left the player
 * in. AL_ADDS is the prefix most tests extend with after; it leaves one message at 1,64,2 that
 * counts for Al. The 60-second timeout bounds tests whose reads wait on server output.
 */
package me.cyrarel.talkheads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** What players and the console do with the plugin, typed at the console server of stubs/ as a user does. */
@Timeout(60)
class TalkingHeadsTest {

	/** Al sets the message "Greeter" / "Hello there" on the head at 1 64 2. */
	static final String[] AL_ADDS = { "place 1 64 2 SKULL", "join Al aurora.talkheads.add aurora.talkheads.removeown",
			"Al hold DIAMOND_HOE", "Al /th add", "Al click 1 64 2", "Al chat &aGreeter", "Al chat Hello there" };
	/**
	 * Al's message as the plugin is expected to show it: the title's &a has become the
	 * section-sign code, inside gold brackets, then a reset and the text.
	 */
	static final String GREETER = "\u00a76[\u00a7r\u00a7aGreeter\u00a76] \u00a7rHello there";

	/**
	 * A new folder for each test, in which the plugin saves plugins/TalkingHeads/config.yml; one
	 * test reuses it across several server runs.
	 */
	@TempDir
	Path dir;

	/**
	 * Leaves the shared prefix unchanged; for example, after(AL_ADDS, "x") gives eight lines.
	 */
	static String[] after(String[] first, String... more) {
		return Stream.concat(Stream.of(first), Stream.of(more)).toArray(String[]::new);
	}

	/**
	 * Counts occurrences: split with limit -1 keeps trailing empty pieces, so "a|b|" split on "|"
	 * gives three pieces and a count of two; quote makes part literal, since parts hold [ and |.
	 */
	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * Throws if the plugin never saved, so call it only after a server has run in dir.
	 */
	String config() throws Exception {
		return Files.readString(Console.config(dir));
	}

	@Test
	void startWritesDefaultsAndLogsNewerVersion() throws Exception {
		// Typing stop alone shows startup: the sample feed names a version other than the 1.0 the
		// plugin reports, so the notice is logged, and the defaults are saved.
		String out = Console.run(dir, "stop");
		assertTrue(out.contains("[INFO] [TalkingHeads] A new version of Talking Heads is available: Version 1.1\n"
				+ "[INFO] [TalkingHeads] Get it from: https://example.org/talking-heads/1.1"), out);
		assertTrue(config().contains("notifyonupdate: true\ngroup1: 5\ngroup2: 10\ngroup3: 20\ngroup4: 50"), config());
	}

	@Test
	void helpShowsTheLinesThePermissionsAllow() throws Exception {
		// Al holds add and givehead: /th, an unknown subcommand and givehead without a name each
		// print usage, giving three headers and three givehead lines; messages and reload are
		// refused; the console may not add.
		String out = Console.run(dir, "join Al aurora.talkheads.add aurora.talkheads.givehead", "Al /th",
				"Al /talkingheads nonsense", "Al /th givehead", "Al /th messages", "Al /th reload", "/th add",
				"join Me aurora.talkheads.who aurora.talkheads.messages", "Me /th");
		assertEquals(3, count(out, "[Al] \u00a79Usage:"), out);
		assertEquals(3, count(out, "/th givehead <Playername>"), out);
		// Al lacks the reload node, so no help line for reload may appear.
		assertFalse(out.contains("/th reload "), out);
		assertEquals(2, count(out, "[Al] \u00a7cYou do not have permissions to perform this command"), out);
		assertTrue(out.contains("[console] You have to be a Player to perform this command"), out);
		assertFalse(out.contains("[Al] \u00a79/th messages"), out);
		assertTrue(out.contains("[Me] \u00a79/th messages <Playername>"), out);
	}

	@Test
	void addStoresTheMessageAndCountsIt() throws Exception {
		String out = Console.run(dir, AL_ADDS);
		assertTrue(out.contains("[Al] \u00a76Message set."), out);
		// No "<Al>" means the two chat lines were taken as title and text rather than passed on to
		// chat.
		assertFalse(out.contains("<Al>"), out);
		// The stored form is "x,y,z: title|text|author", which is why a pipe is refused in input.
		assertTrue(config().contains("1,64,2: \u00a7aGreeter|Hello there|Al"), config());
		// The per-player count is saved as a quoted string, not a number.
		assertTrue(config().contains("Al: '1'"), config());
	}

	@Test
	void addRefusesAPipeAndATakenHead() throws Exception {
		// A refused line keeps the same step: "Gr|eeter" is refused and "Hi" becomes the title,
		// "Hel|lo" is refused and "Yo" the text.
		String out = Console.run(dir, after(AL_ADDS, "place 3 64 3 SKULL", "Al /th add", "Al click 3 64 3", "Al chat Gr|eeter",
				"Al chat Hi", "Al chat Hel|lo", "Al chat Yo", "Al /th add", "Al click 1 64 2"));
		assertEquals(2, count(out, "You are not allowed to use the symbol |"), out);
		assertTrue(config().contains("3,64,3: Hi|Yo|Al"), config());
		assertTrue(out.contains("This head already has a message"), out);
		assertTrue(config().contains("1,64,2: \u00a7aGreeter|Hello there|Al"), config());
	}

	@Test
	void addStopsAtTheLimitOfTheFirstGroupHeld() throws Exception {
		Files.createDirectories(Console.config(dir).getParent());
		// Preset counts of 5 for each player, saved before the server starts.
		Files.writeString(Console.config(dir), "players:\n  Al: '5'\n  Bo: '5'\n  Cy: '5'\n");
		String out = Console.run(dir, "join Al aurora.talkheads.add aurora.talkheads.group1 aurora.talkheads.group2",
				"join Bo aurora.talkheads.add aurora.talkheads.group2", "join Cy aurora.talkheads.add aurora.talkheads.infinite",
				"Al /th add", "Bo /th add", "Cy /th add");
		// Al holds group1 and group2; group1's limit of 5 applies although group2 allows 10.
		assertTrue(out.contains("[Al] \u00a7cYou have reached your heads limit of 5 heads"), out);
		assertTrue(out.contains("[Bo] \u00a7aRightclick the head"), out);
		assertTrue(out.contains("[Cy] \u00a7aRightclick the head"), out);
	}

	@Test
	void thExitLeavesEachStepAndMode() throws Exception {
		// th-exit before the click, after the click and after the title gives three creation
		// aborts; then remove and who modes are left the same way.
		String out = Console.run(dir, "place 1 64 2 SKULL", "join Al op", "Al hold DIAMOND_HOE",
				"Al /th add", "Al chat th-exit",
				"Al /th add", "Al click 1 64 2", "Al chat th-exit",
				"Al /th add", "Al click 1 64 2", "Al chat Greeter", "Al chat th-exit",
				"Al /th remove", "Al chat th-exit",
				"Al /th who", "Al chat th-exit",
				"Al /th remove", "Al /th add", "Al chat hello");
		assertEquals(3, count(out, "[Al] \u00a7cCreation aborted."), out);
		assertTrue(out.contains("[Al] \u00a7cDeletion aborted.\n"), out);
		assertTrue(out.contains("[Al] \u00a7cWho-mode disabled.\n"), out);
		// Starting add while in remove mode is expected to end deletion with this message, without
		// a full stop; chat before any head is clicked still reaches chat as "<Al> hello".
		assertTrue(out.contains("[Al] \u00a7cDeletion aborted\n"), out);
		assertTrue(out.contains("<Al> hello"), out);
		assertFalse(config().contains("1,64,2"), config());
	}

	@Test
	void readShowsTheMessageOfAHeadWithOrWithoutTheHoe() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "place 5 64 5 STONE", "place 3 64 3 SKULL", "join Bo aurora.talkheads.read",
				"Bo click 1 64 2", "Bo hold DIAMOND_HOE", "Bo click 1 64 2", "Bo click 3 64 3", "Bo click 5 64 5", "Bo click air"));
		// Bo reads Al's head both without and with the hoe; the empty head, the stone and the air
		// print nothing, so exactly two lines go to Bo.
		assertEquals(2, count(out, "[Bo] " + GREETER + "\n"), out);
		assertEquals(2, count(out, "[Bo]"), out);
	}

	@Test
	void removeWithTheHoeDropsTheAuthorsCount() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "join Mo aurora.talkheads.remove", "Mo hold DIAMOND_HOE",
				"Mo /th remove", "Mo click 1 64 2", "Mo /th remove", "Mo click 1 64 2"));
		assertTrue(out.contains("[Mo] \u00a7cMessage removed"), out);
		assertTrue(out.contains("[Mo] \u00a7cThis head does not have a message"), out);
		assertFalse(config().contains("1,64,2"), config());
		// Removing by another player still lowers the author's count, from 1 to 0.
		assertTrue(config().contains("Al: '0'"), config());
	}

	@Test
	void removeownRemovesOnlyTheOwnMessage() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "place 3 64 3 SKULL", "join Bo aurora.talkheads.add", "Bo hold DIAMOND_HOE",
				"Bo /th add", "Bo click 3 64 3", "Bo chat B", "Bo chat b", "Al /th remove", "Al /th remove", "Al click 3 64 3", "Al click 1 64 2"));
		// The lines follow each other: a second /th remove is refused, a click on Bo's head is
		// refused without leaving the mode, and the next click removes Al's own message.
		assertTrue(out.contains("[Al] \u00a7cYou are already in removing mode\n[Al] \u00a7cThis is not your message\n"
				+ "[Al] \u00a7cMessage removed"), out);
		assertTrue(config().contains("Al: '0'") && config().contains("3,64,3: B|b|Bo") && !config().contains("1,64,2"), config());
	}

	@Test
	void whoTellsTheAuthor() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "place 3 64 3 SKULL", "join Wh aurora.talkheads.who", "Wh hold DIAMOND_HOE",
				"Wh /th who", "Wh click 1 64 2", "Wh click 3 64 3"));
		// The second line shows who mode stays on after the first click.
		assertTrue(out.contains("[Wh] \u00a79The message was added by Al\n[Wh] \u00a74This head does not have a message"), out);
	}

	@Test
	void breakingAHeadTakesTheRightPermission() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "place 3 64 3 SKULL", "Al /th add", "Al click 3 64 3", "Al chat B", "Al chat b",
				"place 5 64 5 STONE", "join Bo", "join Cy aurora.talkheads.removeown", "join Mo aurora.talkheads.remove",
				"Bo break 1 64 2", "Cy break 1 64 2", "Bo break 5 64 5", "Mo break 1 64 2", "Al break 3 64 3"));
		// Bo, with no nodes, may break the plain stone but not a head; Cy with removeown may not
		// break Al's head when its message is someone else's.
		assertEquals(1, count(out, "[Bo] \u00a7cYou do not have permission to remove this head"), out);
		assertEquals(1, count(out, "[Cy] \u00a7cYou do not have permission to remove this head"), out);
		// A refused break is cancelled, so the block stays and no "broke" line follows.
		assertFalse(out.contains("Cy broke"), out);
		assertTrue(out.contains("Bo broke 5 64 5"), out);
		assertTrue(out.contains("[Mo] \u00a74The following message was removed:\n[Mo] " + GREETER + "\nMo broke 1 64 2"), out);
		assertTrue(out.contains("[Al] \u00a76[\u00a7rB\u00a76] \u00a7rb\nAl broke 3 64 3"), out);
		// Al's count falls from 2 to 0, and no head entry of the form "x,64,z" is left.
		assertTrue(config().contains("Al: '0'") && !config().contains("64,"), config());
	}

	@Test
	void reloadTakesAnEditOfTheFile() throws Exception {
		Console console = new Console(dir, Path.of("stubs/files.rss"));
		// Waits until startup has logged the update notice, so the saved defaults exist before the
		// file is edited.
		console.until("Get it from");
		Files.writeString(Console.config(dir), config().replace("group1: 5", "group1: 0"));
		console.type("join Al aurora.talkheads.add aurora.talkheads.group1 aurora.talkheads.reload", "Al /th reload", "Al /th add");
		String out = console.stop();
		assertTrue(out.contains("Talking Heads was reloaded"), out);
		// After reload the edited limit applies: a count of 0 already reaches group1's 0.
		assertTrue(out.contains("You have reached your heads limit of 0 heads"), out);
	}

	@Test
	void giveheadGivesAPlayerHead() throws Exception {
		String out = Console.run(dir, "join Al aurora.talkheads.givehead", "Al /th givehead Steve", "Al inventory");
		assertTrue(out.contains("Al has SKULL_ITEM x1 data 3 owner Steve"), out);
	}

	@Test
	void messagesCountsAPlayersMessages() throws Exception {
		String out = Console.run(dir, after(AL_ADDS, "join Bo aurora.talkheads.messages", "Bo /th messages Al", "Bo /th messages Zed"))
				.replaceAll("\u00a7.", "");
		assertTrue(out.contains("[Bo] Al has 1 messages.\n[Bo] Zed has not made any messages yet."), out);
	}

	@Test
	void opsAreToldOfAnotherVersionOnJoin() throws Exception {
		String out = Console.run(dir, "join Bo", "join Op op");
		assertTrue(out.contains("[Op] \u00a74Talking Heads V1.1 is available now, so update it!\n"
				+ "[Op] \u00a74Download it here: https://example.org/talking-heads/1.1"), out);
		// Bo is not op, so nothing is sent to Bo.
		assertFalse(out.contains("[Bo]"), out);

		Path feed = dir.resolve("same.rss");
		// Same feed with the plugin's own version, so no notice is expected.
		Files.writeString(feed, Files.readString(Path.of("stubs/files.rss")).replace("v1.1", "v1.0"));
		Console same = new Console(dir, feed);
		same.type("join Op op");
		assertFalse(same.stop().contains("[Op]"));

		// A feed file that does not exist makes the check log a warning and send no notice.
		Console missing = new Console(dir, dir.resolve("missing.rss"));
		missing.type("join Op op");
		out = missing.stop();
		assertTrue(out.contains("[WARNING] [TalkingHeads] Could not check for updates"), out);
		assertFalse(out.contains("[Op]"), out);

		// Uses the config saved by the runs above; with notifyonupdate false neither the log nor
		// ops hear of the new version.
		Files.writeString(Console.config(dir), config().replace("notifyonupdate: true", "notifyonupdate: false"));
		out = Console.run(dir, "join Op op");
		assertFalse(out.contains("[Op]") || out.contains("A new version"), out);
	}

	@Test
	void metricsPostsNameAndVersion() throws Exception {
		Console console = new Console(dir, Path.of("stubs/files.rss"));
		// The first post goes out at start, so waiting for the first "[web] POST" line is enough;
		// the console server prints each request with its form body.
		String out = console.until("[web] POST");
		console.stop();
		assertTrue(out.contains("[web] POST http://report.mcstats.org/plugin/TalkingHeads name=TalkingHeads&version=1.0"), out);
	}
}
