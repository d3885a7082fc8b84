package net.velvalor.plugins.chatomatv2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.velvalor.plugins.chatomatv2.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Handles every chat message. It logs the raw text, runs the enabled filters, then builds the chat
 * line. Its state comes from the static fields of Chatomat.
 */
public class ChatListener implements Listener
{
	public String message;
    public String format;
    public String dateNow;
    public String timeNow;
    public String tstamp;
    public String prefix;
    
    String logmsg;
    
    boolean permBW=false;
    boolean permURL=false;
    boolean permCap=false;
    boolean permColor=false;

    //######################## Player Event ####################################
    @EventHandler(priority = EventPriority.LOW)
    public synchronized void onPlayerChat(AsyncPlayerChatEvent event) throws IOException
    {
        permBW=event.getPlayer().hasPermission("chatomat.chat.allowbw");
        permURL=event.getPlayer().hasPermission("chatomat.chat.allowip");
        permCap=event.getPlayer().hasPermission("chatomat.chat.allowcaps");
        permColor=event.getPlayer().hasPermission("chatomat.chat.color");
        message = event.getMessage(); // message to local
        
        // "log" stuff ༼つಢ‿ಢ༽つ
        Date now = new Date();
        // One log file per day, named with this day.month.year pattern. The .log and .csv files
        // for the same day share that name.
        SimpleDateFormat fdate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat ftime = new SimpleDateFormat("HH:mm:ss");
        dateNow = fdate.format(now);
        timeNow = ftime.format(now);
        
        //create files ⊆｜◕ᴥ◕｜⊇
        File dir = new File("chatomat-log");
        // A relative path, so the folder is created in the server's working directory rather than
        // in the plugin data folder.
        if (!dir.exists()) { dir.mkdir(); }
        
        // writing normal Log files
        logmsg="["+ftime.format(now)+"]["+event.getPlayer().getName()+"] "+message;
        // Append mode, so messages from earlier in the day are kept. Each entry ends with \r\n.
        try  (PrintWriter output = new PrintWriter(new FileWriter(dir.getAbsolutePath()+"/"+fdate.format(now)+".log",true))){
            output.write(logmsg);
            output.printf("%s\r\n", "");
        }catch (Exception e) { Chatomat.lg.warning("[ChatOmaT] could not write the chat log: " + e); }
        
        // create csv header
        File csvLog = new File(dir.getAbsolutePath()+"/"+fdate.format(now)+".csv");
        // The header is written only while the file does not exist yet, which keeps it as the
        // first line.
        if (!csvLog.exists()) {
        	try  (PrintWriter output = new PrintWriter(new FileWriter(dir.getAbsolutePath()+"/"+fdate.format(now)+".csv",true))){
                output.write("Time;Player;message");
                output.printf("%s\r\n", "");
            }catch (Exception e) { Chatomat.lg.warning("[ChatOmaT] could not write the chat log: " + e); }
        }
        
        // writing data to csv
        logmsg="["+ftime.format(now)+"];["+event.getPlayer().getName()+"];\""+message.replace("\"", "\"\"")+"\"";
        // Fields are split by ';' and the message is wrapped in double quotes, its own quotes doubled.
        try  (PrintWriter output = new PrintWriter(new FileWriter(dir.getAbsolutePath()+"/"+fdate.format(now)+".csv",true))){
            output.write(logmsg);
            output.printf("%s\r\n", "");
        }catch (Exception e) { Chatomat.lg.warning("[ChatOmaT] could not write the chat log: " + e); }
        
        // Both logs above hold the text before any filter runs. Each filter below works on the
        // output of the one before it.
        if (Chatomat.urlfilter) { message=Utils.urlCheck(message,Chatomat.WLLIST,Chatomat.urlreplace,permURL); } //Url Filter checker
        if (permColor){ message=Utils.colorate(message); }

        if (Chatomat.bwfilter) { message=Utils.bwCheck(message,Chatomat.BWLIST,Chatomat.bwreplace,permBW); } //badword filter

        if (Chatomat.cchecker) { message=Utils.capCheck(message,Chatomat.cpercent,3,permCap); } //overcaps filter

        //######## Build Chat Message ###########        
        if (!Chatomat.LIGHTMODE)
        {
        	String nowperm="";
        	prefix="";
        	int i=1;
        	// Prefixes are numbered from 1. The search stops at the first missing number, so a gap
        	// hides every prefix after it. The first prefix the player has permission for wins.
        	while (Bukkit.getPluginManager().getPlugin("ChatOmaT-V2").getConfig().isSet("prefix."+i)) {
        		nowperm="chatomat.prefix."+i;
        		if (event.getPlayer().hasPermission(nowperm)){
                	prefix=Utils.colorate(Bukkit.getPluginManager().getPlugin("ChatOmaT-V2").getConfig().getString("prefix."+i));
                	break;
                }
        		i++;
        	}
        	//time stamp
            if (Chatomat.tstamp) { tstamp = Chatomat.tsBcolor+"(" + Chatomat.tsTcolor + Utils.getTimestamp() + Chatomat.tsBcolor + ")" +ChatColor.RESET; } 
            else { tstamp = ""; }
           	
        	// The format has no placeholders, so the name and the filtered message are fixed into
        	// it directly. Every % of the message is doubled because setFormat's string is run as a
        	// format pattern, where a lone % would be read as a format specifier.
        	String format = tstamp + ChatColor.RESET + prefix + ChatColor.RESET + "(" + event.getPlayer().getName() + ")" + message.replace("%", "%%");
            event.setFormat(format);
        }
        else { event.setMessage(message); }
    }
}
