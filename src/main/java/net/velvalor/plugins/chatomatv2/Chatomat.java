/*
 * Loads the plugin's settings into static fields and serves its chat commands. On enable it writes
 * the bundled default config.yml if none exists, loads the file, copies each setting into the
 * static fields and then registers ChatListener, which reads those statics on every chat message.
 * The static fields are the shared state: readConfig must follow reloadConfig (on enable, on
 * /chatomat reload and after /bwadd) before chat sees a changed setting. Commands cover whispers
 * with optional spies, the spy toggle, plugin info and reload, adding bad words to the config, and
 * team and admin chat broadcast to players holding the matching read permission.
 */
package net.velvalor.plugins.chatomatv2;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.velvalor.plugins.chatomatv2.utils.Utils;
import net.velvalor.plugins.chatomatv2.utils.spyhash;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("LoggerStringConcat")
public class Chatomat extends JavaPlugin{

//######################## STUFF ####################################
    static final Logger lg = Bukkit.getLogger();
    /**
     * Used only by the bwadd command, which resets it to zero on each call before counting the
     * listed words that contain the new one.
     */
    public int bwMatches=0;
    /**
     * Holds the whisper-spy state, keyed by player name: /wspy sets it through changeSpy and /w
     * asks isSpy for each online player.
     */
    spyhash spy = new spyhash();
    
// stuff from config
    //########## modes and switches ###############
    public static boolean LIGHTMODE=false; //lightmode
    public static boolean urlfilter=true; //urlfilter on/off
    public static boolean cchecker=true; //overcaps filter
    public static boolean bwfilter=true; //badword filter
    public static boolean tstamp=true; //timestamp on/off
    public static boolean ksmsg=true; //kick on words
    public static boolean bsmsg=true; //ban on words
    public static boolean ipkick=false; // use kick on ip or urls?
    public static boolean ipban=false; // use ban on ip or urls?
    
    //########## Text Values ###############
    public static String bwreplace="****"; //replacer for badwords
    public static String urlreplace="Hidden URL/Host"; //replacer for urls/ips
    public static String kickmsg="kicked coz posted not whitelisted URL/Host"; //kickmsg
    public static String banmsg="banned coz posted not whitelisted URL/Host"; //banmsg
    
    //########## Integer Values ###############
    public static int cpercent=75;         //maximum allowed uppercase letters in percent

    //######## Lists #############
    public static List<String> BWLIST = new ArrayList<>(); //list with bad words
    public static List<String> WLLIST = new ArrayList<>(); //list with whitelisted allowed links/ips

    //flex stuff ~ o(＾-＾)o ~
    public static String tsBcolor, tsTcolor;


//######################## Server Stuff ####################################
    @Override
    public void onDisable()
    {
        lg.info("Chatomat by Quillmere disabled!");
    }

    @Override
    public void onEnable()
    {
        // Order matters: initConfig writes the default file to disk, reloadConfig loads that file,
        // and readConfig copies it into the statics before the listener is registered, so the
        // first chat message already sees the configured values.
        initConfig();
        reloadConfig();
        readConfig();
        Bukkit.getPluginManager().registerEvents(new ChatListener(), this);
        lg.info("Chatomat by Quillmere Enabled!");
    }
//######################## Config Stuff   ~(｝￣ｗ￣)｝ ############################################
   public void readConfig() {
        // Only readConfig copies the loaded config into the static fields that ChatListener and
        // /chatomat info read. A value changed in getConfig() has no effect on chat until this
        // runs again.
        tsBcolor=Utils.colorate(getConfig().getString("timestamp.tsbcolor"));
        tsTcolor=Utils.colorate(getConfig().getString("timestamp.tstcolor"));
        cpercent=getConfig().getInt("chatreplacer.capscheck.amount");
        LIGHTMODE = getConfig().getBoolean("lightmode"); //LightMode?
        urlfilter = getConfig().getBoolean("chatreplacer.urlfilter"); //UrlFilterOn?
        cchecker = getConfig().getBoolean("chatreplacer.capscheck.enable"); //writen IN CAPS ?
        bwfilter = getConfig().getBoolean("chatreplacer.badwordfilter"); // BadWordFilterOn ?
        tstamp = getConfig().getBoolean("timestamp.enable"); // Write a Timestamp ?
        ksmsg = getConfig().getBoolean("chatreplacer.kickmsg"); // just kickmsg on word ?
        bsmsg = getConfig().getBoolean("chatreplacer.banmsg"); // just ban on word ?
        ipkick = getConfig().getBoolean("chatreplacer.kickonip"); // kick on host/ip ?
        ipban = getConfig().getBoolean("chatreplacer.banonip"); // ban on host/ip ?
        bwreplace=getConfig().getString("badwordreplace"); //replace badwords with....
        urlreplace=getConfig().getString("chatreplacer.repwith"); //replace urls/ips with....
        kickmsg=getConfig().getString("chatreplacer.kickmsgtext"); //kick message text
        banmsg=getConfig().getString("chatreplacer.banmsgtext"); //ban message text
        // Each call replaces BWLIST and WLLIST with fresh lists from the config. The duplicate
        // check in /bwadd reads BWLIST, so it only knows words present at the last readConfig.
        BWLIST = getConfig().getStringList("badwords"); //badwordlist save to local
        WLLIST = getConfig().getStringList("whitelist"); //whitelist save to local
    }
   
    public void initConfig()
    {
        File file = new File(getDataFolder(), "/config.yml");
        // Also true when a directory is named config.yml, since that exists but is not a file.
        if (!file.exists() | !file.isFile())
        {

            lg.info("[ChatOmaT] no config.yml found -> extracting included default config.yml...");
            // Creates the plugin data folder so that save can create the file inside it.
            file.getParentFile().mkdirs();
            
            try
            {
                ClassLoader cl = getClass().getClassLoader();
                URL url = cl.getResource("config.yml");
                if (url != null)
                {
                    URLConnection connection = url.openConnection();
                    // Turning off caching keeps the jar resource from being read through a cached
                    // connection, so the stream reflects the bundled file.
                    connection.setUseCaches(false);
                    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(connection.getInputStream());
                    defConfig.save(file);
                }
            } catch (Exception ex){ lg.warning("[ChatOmaT] could not extract default config.yml: " + ex); return; }
            lg.info("[ChatOmaT] extracted default config.yml to data folder");
        }
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
    {
        // pl stays null for the console or any other non-player sender, and every permission check
        // below only applies when pl is set, so such senders pass all of them.
        Player pl = null;
        if(sender instanceof Player)
        { pl = (Player) sender; }

        ///// WHISPER /w /////////
        if (cmd.getName().equalsIgnoreCase("w"))
        {
            if (pl != null && !pl.hasPermission("chatomat.whisper.whisper"))
            {
                sender.sendMessage("you can not do this");return true;
            }
            // Needs a target and at least one word. With fewer arguments nothing is sent and true
            // is returned, so Bukkit shows no usage text.
            if(args.length > 1)
            {

                if(Bukkit.getPlayer(args[0]) != null && Bukkit.getPlayer(args[0]).isOnline())
                {
                    String message = "";
                    // Joins the words after the target with single spaces, e.g. "/w Alex hi there"
                    // gives "hi there".
                    for(int i = 1; i<args.length; i++)
                        { message += (i > 1 ? " " : "") + args[i]; }
                    Bukkit.getPlayer(args[0]).sendMessage(ChatColor.GOLD + "[" + ChatColor.RED + sender.getName() + ChatColor.GOLD + " to You] " + ChatColor.RESET + message);

                    sender.sendMessage("[You to " + Bukkit.getPlayer(args[0]).getName() + "] " + message);
                    // Every online player flagged as a spy gets a copy, including the sender or
                    // the target if they are spies themselves.
                    for (int i = 0; i < Bukkit.getOnlinePlayers().length; i++) {
                        if (spy.isSpy(Bukkit.getOnlinePlayers()[i].getName())) {
                            // The spy line puts "/w" straight after the sender's name, e.g.
                            // "--->Bob/w Alex hi there".
                            Bukkit.getOnlinePlayers()[i].sendMessage(ChatColor.GREEN + "--->" + ChatColor.RED + sender.getName() + "/w " + args[0] + " " + message);
                        }
                    }
                }
            }
            return true;
        }
        ///// WSPY /wspy /////////
        if (cmd.getName().equalsIgnoreCase("wspy"))
        {
            if (pl != null && !pl.hasPermission("chatomat.whisper.spy"))
            {
                sender.sendMessage("you can not do this");return true;
            }
            
            // Needs exactly one argument. Any value other than "on" turns spying off, so "/wspy
            // yes" disables it.
            if(args.length==1) {
                switch (args[0]){
                    case "on": 
                        spy.changeSpy(sender.getName(), true);
                        sender.sendMessage("Whisperspy ON");
                       break;
                    case "off":
                        spy.changeSpy(sender.getName(), false);
                        sender.sendMessage("Whisperspy OFF");
                        break;
                    default: 
                        spy.changeSpy(sender.getName(), false);
                        sender.sendMessage("Whisperspy OFF");
                        break;
                }
            }
            return true;
        }

        ///////// ChatOmaT /////////
        if (cmd.getName().equalsIgnoreCase("chatomat"))
        {
            if (pl != null && !pl.hasPermission("chatomat.command.chatomat"))
            {
                sender.sendMessage("you can not do this");return true;
            }

            // Accepts exactly one argument. An unknown subcommand falls through the switch and
            // prints nothing.
            if(args.length > 0 && args.length <2)
            {
                switch (args[0]){
                	
                    case "info":
                        sender.sendMessage(ChatColor.GREEN + "Chatomat Info");
                        sender.sendMessage(ChatColor.GREEN + "*****************************");
                        sender.sendMessage(ChatColor.GREEN + "URL-Filter: " + urlfilter);
                        sender.sendMessage(ChatColor.GREEN + "BadWord-Filter :" + bwfilter);
                        sender.sendMessage(ChatColor.GREEN + "Caps-Filter :" + cchecker);
                        sender.sendMessage(ChatColor.GREEN + "TimeStamp :" + tstamp);
                        sender.sendMessage(ChatColor.GREEN + "KickOn IP/HOST :" + ipkick);
                        sender.sendMessage(ChatColor.GREEN + "BanOn IP/HOST :" + ipban);
                        sender.sendMessage(ChatColor.GREEN + "*****************************");
                        break;
                    case "reload":
                        // Same reload order as onEnable, so the next chat event already uses the
                        // new filter settings and lists.
                        this.reloadConfig();
                        readConfig();

                        sender.sendMessage("[ChatOmaT] Config reloaded");
                        break;
                    case "?":
                        sender.sendMessage("Use:");
                        sender.sendMessage("/chatomat ? <- to get this info");
                        sender.sendMessage("/chatomat info <- to get config infos");
                        sender.sendMessage("/chatomat reload <- to reload config file");
                        break;
                }
            }
            return true;
        }
///////////////////////////////////////////////////////////////////////////////////////
        if (cmd.getName().equalsIgnoreCase("bwadd") && (pl == null || pl.hasPermission("chatomat.command.bwadd")))
        {
            // Adds exactly one word per call. Zero or several arguments get the refusal message.
            if(args.length > 0 && args.length < 2)
            {
            	// Builds on the list as currently loaded in the config rather than on BWLIST, then
            	// writes it back under the same key.
            	List<String> newbadlist=getConfig().getStringList("badwords");
            	bwMatches=0;
            	for (String listed : BWLIST) {
            	 // This is a substring test, not equality. With "badword" listed, adding "bad"
            	 // counts as a match and is refused as already in the list.
            	 if (listed.contains(args[0])){ bwMatches++; }
            	}
                if(bwMatches==0){
	                try
		            {
	                	newbadlist.add(args[0]);
	                	getConfig().set("badwords", newbadlist);
	                	getConfig().options().copyDefaults(true);
	                	// The config is saved first, then reloaded and copied through readConfig
	                	// so BWLIST picks up the new word for chat filtering straight away.
	                	saveConfig();
	                	sender.sendMessage("Badword \u00a74'"+args[0]+"'\u00a7f added");
	                	reloadConfig();
	                    readConfig();
		            } catch (Exception ex){}
                }
                else { sender.sendMessage("Badword \u00a74'"+args[0]+"'\u00a7f is allready in List!");}
            }
            else { sender.sendMessage("you can not do this"); }
            return true;
        }
///////////////////////////////////////////////////////////////////////////////////////
        if (cmd.getName().equalsIgnoreCase("tc"))
        {
            // A refused sender still gets true back, so no usage text follows the refusal.
            if (pl != null && !pl.hasPermission("chatomat.teamchat.send"))
            { sender.sendMessage("you can't not do this"); }
            else
            {
                if(args.length > 0)
                {
                    // Only players with the read permission receive the message. The sender sees
                    // their own text only if they hold that permission too.
                    Player[] players = Bukkit.getOnlinePlayers();
                    for(Player plyr : players)
                    {
                        if(plyr.hasPermission("chatomat.teamchat.read"))
                        {
                            String message ="";
                            for(String s : args)
                            {
                                // Each word is preceded by a space, so "/tc hello all" reaches
                                // readers as "[Teamchat] hello all".
                                message = message + " " + s;
                               
                            }
                            plyr.sendMessage(ChatColor.RED + "[Teamchat]"+ChatColor.RESET + message );
                        }
                    }
                }
                else if (pl != null) { pl.sendMessage( "You should write a text to send!"); }
            }
            return true;
        }
///////////////////////////////////////////////////////////////////////////////////////
        if (cmd.getName().equalsIgnoreCase("ac"))
        {
            if (pl != null && !pl.hasPermission("chatomat.adminchat.send"))
            { sender.sendMessage("you can't not do this"); }
            else
            {
                if(args.length > 0)
                {
                    // Works like /tc, with the admin send and read permissions and an
                    // "[Adminchat]" tag.
                    Player[] players = Bukkit.getOnlinePlayers();
                    for(Player plyr : players)
                    {
                        if(plyr.hasPermission("chatomat.adminchat.read"))
                        {
                            String message ="";
                            for(String s : args) { message = message + " " + s; }
                            plyr.sendMessage(ChatColor.RED + "[Adminchat]"+ChatColor.RESET + message );
                        }
                    }
                }
                else if (pl != null) { pl.sendMessage( "You should write a text to send!"); }
            }
            return true;
        }
        // Reached for command names not handled above, and for /bwadd from a player lacking its
        // permission, since that permission check is part of the branch condition. Returning false
        // makes Bukkit show the command's usage text.
        return false;
    }
}
