/*
 * Enables the plugin and handles the th or talkingheads command, which puts a player into one of
 * several head-editing modes or reports on heads and messages. Each mode is a map keyed by Player,
 * and a command only adds that key with a null value or removes it. The listener built from this
 * plugin is registered on enable, and the command handler locks on it. On enable, missing config
 * keys are filled from defaults and saved, an update notice may be logged, and Metrics is started.
 * Per-player head counts are kept in the config under players.<name> and limit adding mode by
 * permission group.
 */
package me.cyrarel.talkheads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{

	public static main plugin;
	protected Logger log;
	protected UpdateChecker updateChecker;
	
	
	/**
	 * The listener receives this plugin, is registered in onEnable, and also serves as the lock
	 * object in onCommand, so it has to exist before either of those runs.
	 */
	public final listener pl = new listener(this);
	/**
	 * Mode maps: a player is in a mode exactly while their key is present. The commands here
	 * always store null as the value, so containsKey, not get, is the test that matters.
	 */
	public final HashMap<Player, ArrayList<Block>> addlist = new HashMap<Player, ArrayList<Block>>();
	public final HashMap<Player, ArrayList<Block>> namelist = new HashMap<Player, ArrayList<Block>>();
	public final HashMap<Player, ArrayList<Block>> textlist = new HashMap<Player, ArrayList<Block>>();
	public final HashMap<Player, ArrayList<Block>> removelist = new HashMap<Player, ArrayList<Block>>();
	public final HashMap<Player, ArrayList<Block>> wholist = new HashMap<Player, ArrayList<Block>>();
	public final HashMap<Player, String> tempLoc = new HashMap<Player, String>();
	public final HashMap<Player, String> headName = new HashMap<Player, String>();
	
	//OnEnable
    @Override
    public void onEnable() {
    	//Load/Write config
    	getConfig().options().copyDefaults(true);
    	// copyDefaults(true) merges keys from the bundled default config into the loaded one
    	// wherever they are absent, and saveConfig then writes the merged result to disk, so a
    	// fresh install gets a complete file.
    	saveConfig();
    	//Register events
		PluginManager pm = Bukkit.getServer().getPluginManager();
		// Registration binds the listener's event handlers to this plugin, so they stop being
		// called when the plugin is disabled.
		pm.registerEvents(pl, this);
		
		//Update check
		if(getConfig().getBoolean("notifyonupdate")){
			String updateURL = "http://dev.bukkit.org/bukkit-plugins/talking-heads/files.rss";
			// The checker is built from this plugin and the feed address. Only when updateNeeded
			// reports true are its version and link read and logged.
			updateChecker = new UpdateChecker(this, updateURL);
			if (updateChecker.updateNeeded()) {
				getLogger().info("A new version of Talking Heads is available: Version " + updateChecker.getVersion());
				getLogger().info("Get it from: " + updateChecker.getLink());
				}
			}
		
        // An IOException while creating or starting Metrics is caught and ignored, so enabling
        // finishes either way.
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
        }
			
    }
    
    //OnDisable
    @Override
    public void onDisable() {
    	
    }
    
    //Commands
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
    	// This is null for console or other non-player senders. Every branch that uses player sits
    	// behind the instanceof check below, which sends non-players only a text reply.
    	Player player = sender instanceof Player ? (Player) sender : null;
    	// Chat runs on its own thread, so modes and config change only under the listener's lock.
    	synchronized (pl) {
    	//Talking Heads command
    	if(commandLabel.equalsIgnoreCase("th") || commandLabel.equalsIgnoreCase("talkingheads")) {
    		if(sender instanceof Player){
    			//If no arguments
    			if(args.length == 0){
    				// With no arguments, the sender gets only the help lines their permissions
    				// allow.
    				this.getHelp(player);
    				//if one argument
    			} else if(args.length == 1){
    				if(args[0].equalsIgnoreCase("add")){
    					if(sender.hasPermission("aurora.talkheads.add")){
    						// A first-time adder gets a count of "0" stored as a string, because
    						// the limit checks below cast the stored value to String before
    						// parsing it.
    						if(!getConfig().contains("players." + player.getName())){
    							getConfig().set("players." + player.getName(), "0");
    						}
    						// Only the first matching group permission is used, checked in order
    						// group1, group2, group3, group4. For example, a player holding both
    						// group1 and group3 is always held to the group1 limit.
    						if(player.hasPermission("aurora.talkheads.group1")){
    							// Worked case: if group1 is 5 and players.<name> holds "3", then 3
    							// < 5 and the mode logic runs. At "5", the limit message is sent
    							// instead.
    							if(Integer.parseInt((String) this.getConfig().get("players." + player.getName())) < this.getConfig().getInt("group1")){
    								// While the player is in creation, removing or who-mode, /th
    								// add only leaves that mode. A second /th add is needed to
    								// enter adding mode.
    								if(this.namelist.containsKey(player)){
    									this.namelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Creation aborted");
    								}else if(this.removelist.containsKey(player)){
    									this.removelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Deletion aborted");
    								}else if(this.wholist.containsKey(player)){
    									this.wholist.remove(player);
    									player.sendMessage(ChatColor.RED + "Who-mode disabled");
    								}else if(this.addlist.containsKey(player)){
    									player.sendMessage(ChatColor.RED + "You are already in adding mode");
    								}else{
    									this.addlist.put(player, null);
    									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
    								}
    							}else{
    								player.sendMessage(ChatColor.RED + "You have reached your heads limit of " + this.getConfig().getInt("group1") + " heads");
    							}
    						}else if(player.hasPermission("aurora.talkheads.group2")){
    							if(Integer.parseInt((String) this.getConfig().get("players." + player.getName())) < this.getConfig().getInt("group2")){
    								if(this.namelist.containsKey(player)){
    									this.namelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Creation aborted");
    								}else if(this.removelist.containsKey(player)){
    									this.removelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Deletion aborted");
    								}else if(this.wholist.containsKey(player)){
    									this.wholist.remove(player);
    									player.sendMessage(ChatColor.RED + "Who-mode disabled");
    								}else if(this.addlist.containsKey(player)){
    									player.sendMessage(ChatColor.RED + "You are already in adding mode");
    								}else{
    									this.addlist.put(player, null);
    									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
    								}
    							}else{
    								player.sendMessage(ChatColor.RED + "You have reached your heads limit of " + this.getConfig().getInt("group2") + " heads");
    							}
    						}else if(player.hasPermission("aurora.talkheads.group3")){
    							if(Integer.parseInt((String) this.getConfig().get("players." + player.getName())) < this.getConfig().getInt("group3")){
    								if(this.namelist.containsKey(player)){
    									this.namelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Creation aborted");
    								}else if(this.removelist.containsKey(player)){
    									this.removelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Deletion aborted");
    								}else if(this.wholist.containsKey(player)){
    									this.wholist.remove(player);
    									player.sendMessage(ChatColor.RED + "Who-mode disabled");
    								}else if(this.addlist.containsKey(player)){
    									player.sendMessage(ChatColor.RED + "You are already in adding mode");
    								}else{
    									this.addlist.put(player, null);
    									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
    								}
    							}else{
    								player.sendMessage(ChatColor.RED + "You have reached your heads limit of " + this.getConfig().getInt("group3") + " heads");
    							}
    						}else if(player.hasPermission("aurora.talkheads.group4")){
    							if(Integer.parseInt((String) this.getConfig().get("players." + player.getName())) < this.getConfig().getInt("group4")){
    								if(this.namelist.containsKey(player)){
    									this.namelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Creation aborted");
    								}else if(this.removelist.containsKey(player)){
    									this.removelist.remove(player);
    									player.sendMessage(ChatColor.RED + "Deletion aborted");
    								}else if(this.wholist.containsKey(player)){
    									this.wholist.remove(player);
    									player.sendMessage(ChatColor.RED + "Who-mode disabled");
    								}else if(this.addlist.containsKey(player)){
    									player.sendMessage(ChatColor.RED + "You are already in adding mode");
    								}else{
    									this.addlist.put(player, null);
    									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
    								}
    							}else{
    								player.sendMessage(ChatColor.RED + "You have reached your heads limit of " + this.getConfig().getInt("group4") + " heads");
    							}
    						}else if(player.hasPermission("aurora.talkheads.infinite")){
    							if(this.namelist.containsKey(player)){
									this.namelist.remove(player);
									player.sendMessage(ChatColor.RED + "Creation aborted");
								}else if(this.removelist.containsKey(player)){
									this.removelist.remove(player);
									player.sendMessage(ChatColor.RED + "Deletion aborted");
								}else if(this.wholist.containsKey(player)){
									this.wholist.remove(player);
									player.sendMessage(ChatColor.RED + "Who-mode disabled");
								}else if(this.addlist.containsKey(player)){
									player.sendMessage(ChatColor.RED + "You are already in adding mode");
								}else{
									this.addlist.put(player, null);
									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
								}
    						}else{
    							// A player with add permission but none of the group or infinite
    							// permissions also gets no count check, so this branch behaves the
    							// same as the infinite one.
    							if(this.namelist.containsKey(player)){
									this.namelist.remove(player);
									player.sendMessage(ChatColor.RED + "Creation aborted");
								}else if(this.removelist.containsKey(player)){
									this.removelist.remove(player);
									player.sendMessage(ChatColor.RED + "Deletion aborted");
								}else if(this.wholist.containsKey(player)){
									this.wholist.remove(player);
									player.sendMessage(ChatColor.RED + "Who-mode disabled");
								}else if(this.addlist.containsKey(player)){
									player.sendMessage(ChatColor.RED + "You are already in adding mode");
								}else{
									this.addlist.put(player, null);
									player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
								}
    						}
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
    				} else if(args[0].equalsIgnoreCase("remove")){
    					// Either remove or removeown is enough to enter removing mode. Which heads
    					// may actually be removed is not decided in this command.
    					if(sender.hasPermission("aurora.talkheads.remove") || sender.hasPermission("aurora.talkheads.removeown")){
    						if(this.namelist.containsKey(player)){
    							this.namelist.remove(player);
    							player.sendMessage(ChatColor.RED + "Creation aborted");
    						}else if(this.textlist.containsKey(player)){
    							this.textlist.remove(player);
    							player.sendMessage(ChatColor.RED + "Creation aborted");
    						}else if(this.wholist.containsKey(player)){
    							this.wholist.remove(player);
    							player.sendMessage(ChatColor.RED + "Who-mode disabled");
    						}else if(this.removelist.containsKey(player)){
    							player.sendMessage(ChatColor.RED + "You are already in removing mode");
    						}else{
    							// This puts the player into removing mode. Here the mode checks
    							// run in this order: creation, textlist, who-mode, then removing
    							// mode.
    							this.removelist.put(player, null);
    							// The same abort instruction is shown as for adding mode, so the
    							// listener is the part that acts on the clicks in both modes.
    							player.sendMessage(ChatColor.GREEN + "Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to abort.");
    						}
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
    				} else if(args[0].equalsIgnoreCase("who")){
    					if(sender.hasPermission("aurora.talkheads.who")){
    						// Who-mode checks only its own map, so entering it leaves any other
    						// mode the player is in untouched.
    						if(this.wholist.containsKey(player)){
    							player.sendMessage(ChatColor.RED + "You are already in who-mode");
    						}else{
    							this.wholist.put(player, null);
    							player.sendMessage(ChatColor.GREEN + "You are now in who-mode! Rightclick the head with a Diamond Hoe. Write " + ChatColor.DARK_GREEN + "'th-exit'" + ChatColor.GREEN + " to exit this mode.");
    						}
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
    				} else if(args[0].equalsIgnoreCase("reload")){
						if(sender.hasPermission("aurora.talkheads.reload")){
							// reloadConfig replaces the in-memory config with the file's contents,
							// and it runs inside the listener lock like the other config changes.
							this.reloadConfig();
							sender.sendMessage(ChatColor.DARK_GREEN + "Talking Heads was reloaded");
							}else{
							sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
						}
					}else if(args[0].equalsIgnoreCase("givehead")){
						if(sender.hasPermission("aurora.talkheads.givehead")){
    						// givehead without a player name cannot build a head, so the sender is
    						// shown the help page instead.
    						getHelp(player);
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
					}else if(args[0].equalsIgnoreCase("messages")){
						if(sender.hasPermission("aurora.talkheads.messages")){
    						// messages without a player name likewise falls back to the help page.
    						getHelp(player);
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
					}else{
    					getHelp(player);
    				}
    				//When 2 arguments are given
    			} else if (args.length == 2){
    				if(args[0].equalsIgnoreCase("givehead")){
    					if(sender.hasPermission("aurora.talkheads.givehead")){
    						Inventory pi = player.getInventory();
    						// Damage value 3 selects the player-head variant of the legacy skull
    						// item, which is the variant whose skin comes from the owner set next.
    						ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
    						SkullMeta meta = (SkullMeta) skull.getItemMeta();
    						// The owner is the name exactly as typed in the second argument. The
    						// head takes that player's skin, and no check is made that the player
    						// exists.
    						meta.setOwner(args[1]);
    						skull.setItemMeta(meta);
    						pi.addItem(skull);
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
					}else if(args[0].equalsIgnoreCase("messages")){
						if(sender.hasPermission("aurora.talkheads.messages")){
							// Counts are looked up by the typed name under players.<name>, the
							// same key the add branch creates, so the name must match the stored
							// key exactly.
							if(this.getConfig().contains("players." + args[1])){
								// The stored value is printed as is, the string counter kept under
								// that player's key.
								sender.sendMessage(ChatColor.AQUA + args[1] + ChatColor.BLUE + " has " + ChatColor.AQUA + this.getConfig().get("players." + args[1]) + ChatColor.BLUE + " messages.");
							}else{
								sender.sendMessage(ChatColor.AQUA + args[1] + ChatColor.BLUE + " has not made any messages yet.");
							}
    					}else{
    						sender.sendMessage(ChatColor.RED + "You do not have permissions to perform this command");
    					}
					}else{
    					getHelp(player);
    				}
				}else{
				// Three or more arguments match no command, so the help page is sent.
				getHelp(player);
    			}
    		}else{
    			sender.sendMessage("You have to be a Player to perform this command");
    		}
    	}
    	}
    	// Every handled command returns true, so Bukkit sends no usage text after these messages.
    	return true;
    }

    /**
     * Help lines are filtered by permission, but all of them are nested inside a check for add,
     * remove, removeown or who. A player who holds only reload, givehead or messages therefore
     * receives nothing.
     */
    public void getHelp(Player sender){
    	//Sends a nice help page to a player
    	if(sender.hasPermission("aurora.talkheads.add") || sender.hasPermission("aurora.talkheads.remove") || sender.hasPermission("aurora.talkheads.removeown") || sender.hasPermission("aurora.talkheads.who")){
    		sender.sendMessage(ChatColor.BLUE + "Usage:");
    		if(sender.hasPermission("aurora.talkheads.add")){
    			// Each usage line below is sent only when the player holds the permission that the
    			// matching subcommand in onCommand checks.
    			sender.sendMessage(ChatColor.BLUE + "/th add " + ChatColor.DARK_AQUA + "to add text to a head");
    		}
    		if(sender.hasPermission("aurora.talkheads.remove") || sender.hasPermission("aurora.talkheads.removeown")){
    			// Either the remove or the removeown permission shows this line, matching the
    			// either-or check on the remove subcommand.
    			sender.sendMessage(ChatColor.BLUE + "/th remove " + ChatColor.DARK_AQUA + "to remove text from a head");
    		}
    		if(sender.hasPermission("aurora.talkheads.who")){
    			sender.sendMessage(ChatColor.BLUE + "/th who " + ChatColor.DARK_AQUA + "to see whp added the text to a head");
    		}
    		if(sender.hasPermission("aurora.talkheads.reload")){
    			sender.sendMessage(ChatColor.BLUE + "/th reload " + ChatColor.DARK_AQUA + "to reload the config file");
    		}
    		if(sender.hasPermission("aurora.talkheads.givehead")){
    			// Only the two-argument form is listed, since givehead with no name just shows
    			// this page again.
    			sender.sendMessage(ChatColor.BLUE + "/th givehead <Playername> " + ChatColor.DARK_AQUA + "to get the head with a players skin");
    		}
			if(sender.hasPermission("aurora.talkheads.messages")){
    			// As with givehead, only the two-argument form is listed, since messages with no
    			// name falls back to this page.
    			sender.sendMessage(ChatColor.BLUE + "/th messages <Playername> " + ChatColor.DARK_AQUA + "to see how many messages a player has already set");
    		}
    	}
    }
}
