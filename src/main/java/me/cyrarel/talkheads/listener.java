package me.cyrarel.talkheads;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Handles the talking-head workflow: hoe clicks pick a head for add, remove or who mode, chat
 * supplies the name and text, and block breaks clean up stored messages. The mode maps are used as
 * sets, and their values are always null.
 */
public class listener implements Listener {
	
	public main plugin;
	
	public listener(main plugin) {
        this.plugin = plugin;
    }

	@EventHandler
	public synchronized void onPlayerUse(PlayerInteractEvent event) {
		// Variables
		Player p = event.getPlayer();
				
		
		// getClickedBlock is null when the player clicks air, so it must be checked before reading
		// the type.
		if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.SKULL) {
			// Creating or removing messages
			
			// Checking if player's holding a diamond hoe
			if (p.getItemInHand().getType() == Material.DIAMOND_HOE) {
				
				// Checking if player is allowed activate any features
				if (p.hasPermission("aurora.talkheads.add") ||
						p.hasPermission("aurora.talkheads.remove") ||
						p.hasPermission("aurora.talkheads.removeown") ||
						p.hasPermission("aurora.talkheads.who")) {
					// Is player in addmode?
					if (plugin.addlist.containsKey(p)) {
						
						// Get the location of the clicked block
						Location loc = event.getClickedBlock().getLocation();
						
						// Checking if the head's already got a message
						if (plugin.getConfig().contains("heads." + getChoords(loc))) {
							// Give a warning that this is an invalid choice
							p.sendMessage(ChatColor.DARK_RED + "This head already has a message");
							// A rejected pick ends add mode, so the player has to start over
							// rather than pick another head.
							plugin.addlist.remove(p);
						} else {
							// Add user and location to tasklist and marker added
							plugin.tempLoc.put(p, getChoords(loc));
							// This moves the player to the name step. tempLoc keeps the chosen
							// coordinates until the text arrives in chat.
							plugin.namelist.put(p, null);
							plugin.addlist.remove(p);
							
							// Give hint about exiting through th-exit
							p.sendMessage(ChatColor.GREEN + "Please enter the name of the head into the chat. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
						}
						
					} else
					
					// Is player in removemode?
					if (plugin.removelist.containsKey(p)) {
						
						// Checking if the head has a message
						if (plugin.getConfig().contains("heads." + getChoords(event.getClickedBlock().getLocation()))) {
							
							// Check for permission if player can remove other's messages
							if (p.hasPermission("aurora.talkheads.remove")) {
								// Split message information (name|message|player) before it is removed
								String[] headmessage3 = plugin.getConfig().get("heads." + getChoords(event.getClickedBlock().getLocation())).toString().split("\\|");
								
								// Remove message from config
								plugin.getConfig().set("heads." + getChoords(event.getClickedBlock().getLocation()), null);
								
								// Decrease message counter on author by 1
								if (plugin.getConfig().contains("players." + headmessage3[2])) {
									// Counters are stored as strings, so they are parsed, changed
									// and written back as text. For example, "3" becomes "2".
									int number = Integer.parseInt((String) plugin.getConfig().get("players." + headmessage3[2])) - 1;
									plugin.getConfig().set("players." + headmessage3[2], Integer.toString(number));
								}
								
								// Save and close remove mode
								plugin.saveConfig();
								plugin.removelist.remove(p);
								p.sendMessage(ChatColor.RED + "Message removed");
								
							// Check for permission if player is allowed remove his own message
							} else if (p.hasPermission("aurora.talkheads.removeown")) { 
								
								// Split message information (name|message|player)
								String[] whowas = plugin.getConfig().get("heads." + getChoords(event.getClickedBlock().getLocation())).toString().split("\\|");
								// Field 2 of the stored value is the author's name. Only the
								// author may remove the message in removeown mode.
								if (whowas[2].equals(p.getName())) {
									// Remove message from config
									plugin.getConfig().set("heads." + getChoords(event.getClickedBlock().getLocation()), null);
									
									// Decrease message counter on author by 1
									if (plugin.getConfig().contains("players." + whowas[2])) {
										int number = Integer.parseInt((String) plugin.getConfig().get("players." + whowas[2])) - 1;
										plugin.getConfig().set("players." + whowas[2], Integer.toString(number));
									}
									
									// Save and close remove mode
									plugin.saveConfig();
									plugin.removelist.remove(p);
									p.sendMessage(ChatColor.RED + "Message removed");
								} else {
									// Remove mode stays on here, so the player can click another
									// head.
									p.sendMessage(ChatColor.RED + "This is not your message");
								}
								
							}
							
						} else {
							// Gives a warning that the useage was invalid
							p.sendMessage(ChatColor.RED + "This head does not have a message");
							// Clicking an empty head ends remove mode.
							plugin.removelist.remove(p);
						}
					} else
					
					// Is player in who-mode?
					if (plugin.wholist.containsKey(p)) {
						
						// Get the location of the clicked block
						Location loc = event.getClickedBlock().getLocation();
						
						// Checking if there's a message on the head
						if (plugin.getConfig().contains("heads." + getChoords(loc))) {
							
							//	Split message information (name|message|player)
							String[] headmessage = plugin.getConfig().get("heads." + getChoords(loc)).toString().split("\\|");
							
							// Show the playername to the user
							p.sendMessage(ChatColor.BLUE + "The message was added by " + headmessage[2]);
							
						} else {
							// Give a warning that this is an invalid choice
							p.sendMessage(ChatColor.DARK_RED + "This head does not have a message");
						}
						
					}
					
									
				}
				
				// Check permission node if player is able to read any message
				if (p.hasPermission("aurora.talkheads.read")) {
					// Is player in other mode?
					if (!(plugin.addlist.containsKey(p)) &&
							!(plugin.removelist.containsKey(p)) &&
							!(plugin.namelist.containsKey(p)) &&
							!(plugin.textlist.containsKey(p)) &&
							!(plugin.wholist.containsKey(p))) {
						
						// Checking if the head has a message
						if (plugin.getConfig().contains("heads." + getChoords(event.getClickedBlock().getLocation()))) {
							
							// Splitting message information (name|message|player)
							String[] headmessage = plugin.getConfig().get("heads." + getChoords(event.getClickedBlock().getLocation())).toString().split("\\|");
										
							// Send message to the player
							p.sendMessage(ChatColor.GOLD + "[" + ChatColor.RESET + headmessage[0] + ChatColor.GOLD + "] " + ChatColor.RESET + headmessage[1]);
						}
					}
				}

			}
			
			// Read messages without diamond hoe
			// Check if player is allowed to read a message
			if (p.hasPermission("aurora.talkheads.read")) {
							
				// Is player in other modes?
				if (p.getItemInHand().getType() != Material.DIAMOND_HOE &&
						!(plugin.addlist.containsKey(p)) &&
						!(plugin.removelist.containsKey(p)) &&
						!(plugin.namelist.containsKey(p)) &&
						!(plugin.textlist.containsKey(p)) &&
						!(plugin.wholist.containsKey(p))) {
								
					// Checking if the head has a message
					if (plugin.getConfig().contains("heads." + getChoords(event.getClickedBlock().getLocation()))) {
										
						// Splitting message information (name|message|player)
						String[] headmessage = plugin.getConfig().get("heads." + getChoords(event.getClickedBlock().getLocation())).toString().split("\\|");
										
						// Show message to the player
						p.sendMessage(ChatColor.GOLD + "[" + ChatColor.RESET + headmessage[0] + ChatColor.GOLD + "] " + ChatColor.RESET + headmessage[1]);
											
					}
				}
								
			}			
		}
	}
	/**
	 * Chat drives the add steps: namelist expects the head name, then textlist expects the text.
	 * th-exit leaves whichever mode is active.
	 * It runs on the chat thread, so it, the click and break handlers and main.onCommand lock this
	 * listener.
	 */
	@EventHandler
	public synchronized void onPlayerChat(AsyncPlayerChatEvent event) {
		// Variables
		Player p = event.getPlayer();
		// Every branch that consumes the input cancels the event, so names, texts and th-exit
		// never show up in public chat.
		String message = event.getMessage();
		
		
		
		// Check if message is exit-hatch
		if (message.equalsIgnoreCase("th-exit")) {
			// Check if player is in the name step
			if (plugin.namelist.containsKey(p)) {
				// The name step only set tempLoc, so that is all there is to clear.
				plugin.namelist.remove(p);
				plugin.tempLoc.remove(p);
				p.sendMessage(ChatColor.RED + "Creation aborted.");
				event.setCancelled(true);
			} 
			// Check if player is in addmode (no head chosen yet)
			else if (plugin.addlist.containsKey(p)) {
				plugin.addlist.remove(p);
				p.sendMessage(ChatColor.RED + "Creation aborted.");
				event.setCancelled(true);
			} 
			// Check if player is in the text step
			else if (plugin.textlist.containsKey(p)) {
				// The text step also holds a head name, so headName is cleared along with tempLoc.
				plugin.textlist.remove(p);
				plugin.tempLoc.remove(p);
				plugin.headName.remove(p);
				p.sendMessage(ChatColor.RED + "Creation aborted.");
				event.setCancelled(true);
			}
			// Check if player is in removemode
			else if (plugin.removelist.containsKey(p)) {
				plugin.removelist.remove(p);
				p.sendMessage(ChatColor.RED + "Deletion aborted.");
				event.setCancelled(true);
			}
			// Check if player is in who-mode
			else if (plugin.wholist.containsKey(p)) {
				plugin.wholist.remove(p);
				p.sendMessage(ChatColor.RED + "Who-mode disabled.");
				event.setCancelled(true);
			}
		} else {
			// Is the user in first addmode?
			if (plugin.namelist.containsKey(p)) {
				// '|' separates name, text and author in the stored value. Letting it through
				// would shift the fields that every reader splits on.
				if (message.contains("|")) {
					// Give a warning that this is an invalid choice
					p.sendMessage(ChatColor.RED + "You are not allowed to use the symbol " + "|");
				} else {
					// Store the head name temporarily, translating any '&' into Minecraft Colorcodes
					String message2 = ChatColor.translateAlternateColorCodes('&', message);
					plugin.headName.put(p, message2);
					
					// Switch the user into second addmode
					plugin.textlist.put(p, null);
					plugin.namelist.remove(p);
					p.sendMessage(ChatColor.GREEN + "Please enter the text the head should say into the chat. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
				}
				// The event is cancelled even on rejection, and the player stays in this step to
				// try again.
				event.setCancelled(true);
			} else
			// Is the user in second addmode?
			if (plugin.textlist.containsKey(p)) {
				if (message.contains("|")) {
					// Give a warning that this is an invalid choice
					p.sendMessage(ChatColor.RED + "You are not allowed to use the symbol " + "|");
				} else {
					// Store name, message and author in the config, translating any '&' into Minecraft Colorcodes
					String message2 = ChatColor.translateAlternateColorCodes('&', message);
					// Stored as "name|text|author" under the head's block coordinates. Colour
					// codes are translated before storing, so readers show the value unchanged.
					plugin.getConfig().set("heads." + plugin.tempLoc.get(p), plugin.headName.get(p) + "|" + message2 + "|" + p.getName());
					
					// Increase message counter on player by 1
					int number = Integer.parseInt((String) plugin.getConfig().get("players." + event.getPlayer().getName())) + 1;
					plugin.getConfig().set("players." + event.getPlayer().getName(), Integer.toString(number));
					
					// Save the config and remove user from all tasklists
					plugin.saveConfig();
					// The player is removed from every map used during creation, so the read
					// checks in onPlayerUse stop skipping them.
					plugin.textlist.remove(p);
					plugin.tempLoc.remove(p);
					plugin.headName.remove(p);
					
					// Give feedback 
					p.sendMessage(ChatColor.GOLD + "Message set.");
				}
				event.setCancelled(true);
			}	
		}
	}
	@EventHandler
	public synchronized void onBlockBreak(BlockBreakEvent event) {
		// Only skulls can hold a message, so other blocks are not looked up.
		if (event.getBlock().getType() == Material.SKULL) {
			
			// Checking if the block's a skull with a message on it
			if (plugin.getConfig().contains("heads." + getChoords(event.getBlock().getLocation()))) {
				
				// Check for permission if player can remove other's head-messages
				if (event.getPlayer().hasPermission("aurora.talkheads.remove")) {
					
					// Show deleted message feedback to player
					event.getPlayer().sendMessage(ChatColor.DARK_RED + "The following message was removed:");
					// The message is read before its entry is cleared, so the removed text can
					// still be shown.
					String[] headmessage2 = plugin.getConfig().get("heads." + getChoords(event.getBlock().getLocation())).toString().split("\\|");
					event.getPlayer().sendMessage(ChatColor.GOLD + "[" + ChatColor.RESET + headmessage2[0] + ChatColor.GOLD + "] " + ChatColor.RESET + headmessage2[1]);
					
					// Get message author and decrease his message counter
					String playername = headmessage2[2];
					if (plugin.getConfig().contains("players." + playername)) {
						int number = Integer.parseInt((String) plugin.getConfig().get("players." + playername)) - 1;
						plugin.getConfig().set("players." + playername, Integer.toString(number));
					}
					
					// Remove message from contig and save it
					plugin.getConfig().set("heads." + getChoords(event.getBlock().getLocation()), null);
					// The counter change and the removal are saved together.
					plugin.saveConfig();
					
				// Check for permission if player is allowed remove his own message
				} else if (event.getPlayer().hasPermission("aurora.talkheads.removeown")) {
					
					// Split message information (name|message|player)
					String[] headmessage3 = plugin.getConfig().get("heads." + getChoords(event.getBlock().getLocation())).toString().split("\\|");
					
					// Check if the message is from the player who wants to remove it
					if (headmessage3[2].equals(event.getPlayer().getName())) {
						// Show deleted message feedback to player
						event.getPlayer().sendMessage(ChatColor.DARK_RED + "The following message was removed:");
						event.getPlayer().sendMessage(ChatColor.GOLD + "[" + ChatColor.RESET + headmessage3[0] + ChatColor.GOLD + "] " + ChatColor.RESET + headmessage3[1]);
						
						// Remove message from contig
						plugin.getConfig().set("heads." + getChoords(event.getBlock().getLocation()), null);
						
						// Decrease his message counter
						if (plugin.getConfig().contains("players." + event.getPlayer().getName())) {
							// The author matched the breaker above, so decrementing the breaker's
							// counter updates the author's.
							int number = Integer.parseInt((String) plugin.getConfig().get("players." + event.getPlayer().getName())) - 1;
							plugin.getConfig().set("players." + event.getPlayer().getName(), Integer.toString(number));
						}
						
						// Save new config
						plugin.saveConfig();
						
					} else {
						// User is not allowed to delete others' messages
						event.setCancelled(true);
						// Cancelling the break keeps both the head and its config entry in place.
						event.getPlayer().sendMessage(ChatColor.RED + "You do not have permission to remove this head");
					}
					
				} else {
					// User is not allowed to delete heads
					event.setCancelled(true);
					event.getPlayer().sendMessage(ChatColor.RED + "You do not have permission to remove this head");
				}
				
			}
		}
	}
	
	// Get location coordinates
	public String getChoords(Location loc) {
		// Variables to read coordinates
		int x = loc.getBlockX();
		// Heads are keyed by whole block coordinates only. For example, a head at x 10.7, y 64, z
		// -3.2 gives "10,64,-4", because getBlockZ rounds down.
		int y = loc.getBlockY();
		int z = loc.getBlockZ();
		return x + "," + y + "," + z;
	}
	/**
	 * The update check runs on each join of an op while notifyonupdate is true, and a new checker
	 * is created every time.
	 */
	@EventHandler
	public void playerJoin(PlayerJoinEvent event) {
		// Check if player is OP
		if (event.getPlayer().isOp()) {
				
			// Check if user wants to be notified on update
			if (plugin.getConfig().getBoolean("notifyonupdate")) {
				
				// Create update checker for the plugin's RSS feed
				plugin.updateChecker = new UpdateChecker(plugin, "http://dev.bukkit.org/bukkit-plugins/talking-heads/files.rss");
				
				// Check for update and update info to player
				if (plugin.updateChecker.updateNeeded()) {
					event.getPlayer().sendMessage(ChatColor.DARK_RED + "Talking Heads V" + plugin.updateChecker.getVersion() + " is available now, so update it!");
					event.getPlayer().sendMessage(ChatColor.DARK_RED + "Download it here: " + plugin.updateChecker.getLink());
				}
			}
		}
	}
}
