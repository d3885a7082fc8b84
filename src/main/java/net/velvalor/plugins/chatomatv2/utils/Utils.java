package net.velvalor.plugins.chatomatv2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat filters and helpers that Chatomat and ChatListener call.
 */
public class Utils
{
    /**
     * A URL or host name (name.tld), with or without scheme, port and path, or an IPv4 address with
     * or without a port.
     */
    static final Pattern HOST = Pattern.compile("(?i)\\b([a-z][a-z0-9+.-]*://)?(((\\d{1,3}\\.){3}\\d{1,3})|([a-z0-9-]+\\.)+[a-z]{2,})(:\\d+)?(/\\S*)?");

    /** "&" followed by a colour or format code becomes "§" and that code. */
    public static String colorate(String text)
    {
        return text.replaceAll("&([0-9a-fk-or])", "\u00a7$1");
    }

    /** Replaces each URL, host or IP that contains no whitelist entry (ignoring case), unless allowed. */
    public static String urlCheck(String message, List<String> whitelist, String replacement, boolean allowed)
    {
        if (allowed) { return message; }
        return HOST.matcher(message).replaceAll(found -> {
            String host = found.group().toLowerCase();
            boolean listed = whitelist.stream().anyMatch(entry -> host.contains(entry.toLowerCase()));
            return Matcher.quoteReplacement(listed ? found.group() : replacement);
        });
    }

    /** Replaces each occurrence of a listed word, in any case, unless allowed. */
    public static String bwCheck(String message, List<String> badwords, String replacement, boolean allowed)
    {
        if (allowed) { return message; }
        for (String word : badwords)
        {
            message = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(message).replaceAll(Matcher.quoteReplacement(replacement));
        }
        return message;
    }

    /**
     * Lowers a message of at least minLetters letters of which more than percent per cent are upper
     * case, unless allowed.
     */
    public static String capCheck(String message, int percent, int minLetters, boolean allowed)
    {
        if (allowed) { return message; }
        int letters = 0, upper = 0;
        for (char c : message.toCharArray())
        {
            if (Character.isLetter(c)) { letters++; }
            if (Character.isUpperCase(c)) { upper++; }
        }
        return letters >= minLetters && upper * 100 > percent * letters ? message.toLowerCase() : message;
    }

    /** The time of day now, HH:mm:ss as in the chat log. */
    public static String getTimestamp()
    {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
