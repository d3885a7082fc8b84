/*
 * Drives the plug-in through ConsoleServer as a console would: each test writes an optional
 * config.yml into a temporary plugins folder, enables the plug-in from the code source of the
 * test's own Chatomat class, then feeds console lines through run and compares the captured
 * output. Each call to start builds a new server, and its constructor points Bukkit's static
 * access at it, so a second start in one test replaces the first. Chatomat's static fields are
 * read directly to check what the config loaded.
 */
package net.velvalor.plugins.chatomatv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/** Chat and the commands, run as console lines through the stand-in server with the plug-in enabled in it. */
public class ChatomatTest
{
    /**
     * A new root for each test serves as the plugins folder; PluginManager puts the data folder
     * under it by plugin.yml's name, which start expects to be ChatOmaT-V2.
     */
    @Rule public TemporaryFolder plugins = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    /** Writes config.yml (if given) into the data folder, then enables the plug-in as the server does. */
    private File start(String config) throws Exception
    {
        // The path is fixed before enabling so the test can read back whatever the plug-in writes
        // on its first start.
        File file = new File(plugins.getRoot(), "ChatOmaT-V2/config.yml");
        // With null the folder is left missing, so enabling runs as a first start.
        if (config != null) { file.getParentFile().mkdirs(); Files.writeString(file.toPath(), config); }
        server = new ConsoleServer(new PrintStream(out, true));
        server.enable(Chatomat.class.getProtectionDomain().getCodeSource().getLocation(), plugins.getRoot());
        return file;
    }

    private String run(String... lines) throws Exception
    {
        // Cleared first so the returned text holds only the replies to these lines.
        out.reset();
        for (String line : lines) { server.line(line); }
        return out.toString();
    }

    @Test
    public void firstStartWritesDefaultConfigAndLaterStartKeepsEdits() throws Exception
    {
        File file = start(null);
        assertTrue(Files.readString(file.toPath()).contains("badwordreplace: '****'"));
        assertEquals(75, Chatomat.cpercent);
        // The second start reads a file that has only amount 40: cpercent must come from the file,
        // urlreplace must fall back to the defaults, and the file must stay exactly as written, so
        // enabling may not save the copied defaults over an existing file.
        start("chatreplacer:\n  capscheck:\n    amount: 40\n");
        assertEquals(40, Chatomat.cpercent);
        assertEquals("Hidden URL/Host", Chatomat.urlreplace);
        assertEquals("chatreplacer:\n  capscheck:\n    amount: 40\n", Files.readString(file.toPath()));
    }

    @Test
    public void chatIsLoggedAsTyped() throws Exception
    {
        // The log folder is relative to the working directory, not the data folder, and today's
        // CSV is removed so its header line is expected again.
        File dir = new File("chatomat-log");
        String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        new File(dir, day + ".csv").delete();
        start("lightmode: true");
        // The % in the text would throw or misprint if the plug-in placed the message inside the
        // format instead of leaving it as the %2$s argument.
        assertEquals("[chat] <bob> 50% off\n", run("join bob", "bob: 50% off"));
        run("bob: again");
        assertTrue(Files.readString(new File(dir, day + ".log").toPath()).matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d\\]\\[bob\\] 50% off\r\n.*"));
        assertTrue(Files.readString(new File(dir, day + ".csv").toPath())
                .matches("Time;Player;message\r\n\\[[\\d:]{8}\\];\\[bob\\];\"50% off\"\r\n\\[[\\d:]{8}\\];\\[bob\\];\"again\"\r\n"));
        // ann's chat is held inside the listener while bob chats on another thread, as async chat does.
        CountDownLatch held = new CountDownLatch(1), resume = new CountDownLatch(1);
        // ann's getName blocks on its first call until resume is released, so her chat stays held
        // inside whichever listener step first asks for her name.
        server.players.put("ann", new Player("ann", List.of(), System.out) {
            @Override
            public String getName()
            {
                // Only the first call waits; later calls return at once, so printing her line
                // after the event does not block.
                if (held.getCount() > 0) { held.countDown(); try { resume.await(); } catch (InterruptedException e) { } }
                return super.getName();
            }
        });
        out.reset();
        Thread ann = chat("ann: mine");
        // Waits until ann's thread is held inside the listener before bob chats.
        held.await();
        Thread bob = chat("bob: yours");
        // bob gets up to half a second while ann is held; if the listener kept the message in
        // state shared between chats, bob's text could end up in ann's line, so the assert needs
        // each line with its own text.
        bob.join(500);
        resume.countDown();
        ann.join();
        bob.join();
        assertTrue(out.toString().contains("[chat] <ann> mine\n") && out.toString().contains("[chat] <bob> yours\n"));
    }

    private Thread chat(String line)
    {
        // A failure is rethrown unchecked and ends only that thread; its line is then missing and
        // the assert below fails.
        Thread thread = new Thread(() -> { try { server.line(line); } catch (Exception e) { throw new RuntimeException(e); } });
        thread.start();
        return thread;
    }

    @Test
    public void filtersReplaceUnlessAllowed() throws Exception
    {
        start("lightmode: true\nwhitelist: [Good.org]\nbadwords: [Darn]\n");
        assertEquals("[chat] <bob> see Hidden URL/Host, Hidden URL/Host and Hidden URL/Host or www.good.org/x v1.2 **** ****\n",
                run("join bob", "bob: see evil.com, https://x.net:8080/a and 203.0.113.5:25565 or www.good.org/x v1.2 darn DARN"));
        assertEquals("[chat] <eve> evil.com darn\n",
                run("join eve chatomat.chat.allowip chatomat.chat.allowbw", "eve: evil.com darn"));
        // &c becomes §c for col, who holds the colour permission; &z stays, since z is not in the
        // code set 0-9, a-f, k-o, r; bob lacks the permission and keeps &c.
        assertEquals("[chat] <col> \u00a7cred &zx\n[chat] <bob> &cred\n",
                run("join col chatomat.chat.color", "col: &cred &zx", "bob: &cred"));
    }

    @Test
    public void capsAreLoweredAboveThePercentFromThreeLetters() throws Exception
    {
        start("lightmode: true");
        // HELLO THERE has 10 of 10 letters upper, 1000 > 750, so it is lowered; OK! has only 2
        // letters; ABCd gives 300 > 300, false, so it stays; ABCDe gives 400 > 375 and is lowered;
        // eve's allowcaps skips the check.
        assertEquals("[chat] <bob> hello there\n[chat] <bob> OK!\n[chat] <bob> ABCd\n[chat] <bob> abcde\n[chat] <eve> HELLO\n",
                run("join bob", "join eve chatomat.chat.allowcaps", "bob: HELLO THERE", "bob: OK!", "bob: ABCd", "bob: ABCDe", "eve: HELLO"));
    }

    @Test
    public void chatLineHasTimestampAndFirstHeldPrefix() throws Exception
    {
        start(null);
        // The permissions are listed with 2 before 1, so the expected [Admin] prefix pins which
        // one wins; the time is matched as eight digits or colons between the §8 brackets.
        assertTrue(run("join bob chatomat.prefix.2 chatomat.prefix.1", "bob: 100% in")
                .matches("\\[chat\\] \u00a78\\(\u00a77[\\d:]{8}\u00a78\\)\u00a7r\u00a7r\u00a7c\\[Admin\\]\u00a7r\\(bob\\)100% in\n"));
    }

    @Test
    public void whisperReachesPartialNameAndSpies() throws Exception
    {
        start(null);
        run("join Bob", "join Alice chatomat.whisper.whisper", "join Spy chatomat.whisper.spy");
        assertEquals("[to Spy] Whisperspy ON\n", run("Spy: /wspy on"));
        // "bo" reaches Bob because the stub's getPlayer takes the shortest name starting with the
        // text, ignoring case; the spy gets the sender and the raw command.
        assertEquals("[to Bob] \u00a76[\u00a7cAlice\u00a76 to You] \u00a7rhi there\n[to Alice] [You to Bob] hi there\n"
                + "[to Spy] \u00a7a--->\u00a7cAlice/w bo hi there\n", run("Alice: /w bo hi there"));
        // An unknown target and a missing text both give no reply at all.
        assertEquals("", run("Alice: /w zed hi", "Alice: /w Bob"));
        assertEquals("[to Bob] you can not do this\n", run("Bob: /w Alice hi"));
    }

    @Test
    public void wspyAnyOtherWordTurnsSpyingOff() throws Exception
    {
        start(null);
        run("join Bob chatomat.whisper.whisper", "join Spy chatomat.whisper.spy", "Spy: /wspy on");
        // Any word but on turns spying off, so the whisper after it reaches Spy only as its
        // target, not as a spy copy.
        assertEquals("[to Spy] Whisperspy OFF\n[to Spy] \u00a76[\u00a7cBob\u00a76 to You] \u00a7rhi\n[to Bob] [You to Spy] hi\n",
                run("Spy: /wspy maybe", "Bob: /w Spy hi"));
        assertEquals("[to Bob] you can not do this\n", run("Bob: /wspy on"));
    }

    @Test
    public void chatomatCommandShowsHelpAndInfoAndReloads() throws Exception
    {
        File file = start(null);
        assertTrue(run("/chatomat ?").startsWith("[to console] Use:\n[to console] /chatomat ? <- to get this info\n"));
        // The file is rewritten behind the running plug-in, so only the reload can make the URL
        // filter off take effect.
        Files.writeString(file.toPath(), "lightmode: true\nchatreplacer:\n  urlfilter: false\n");
        assertEquals("[to console] [ChatOmaT] Config reloaded\n", run("/chatomat reload"));
        assertTrue(run("/chatomat info").contains("[to console] \u00a7aURL-Filter: false\n"));
        assertEquals("[chat] <bob> evil.com\n[to bob] you can not do this\n", run("join bob", "bob: evil.com", "bob: /chatomat info"));
    }

    @Test
    public void bwaddSavesWordUnlessListedOneContainsIt() throws Exception
    {
        File file = start("lightmode: true\nbadwords: [spamming]\n");
        assertEquals("[to console] Badword \u00a74'darn'\u00a7f added\n", run("/bwadd darn"));
        assertTrue(Files.readString(file.toPath()).contains("badwords:\n- spamming\n- darn\n"));
        assertEquals("[chat] <bob> **** it\n", run("join bob", "bob: Darn it"));
        // spam is refused because listed spamming contains it; bob's usage reply shows that
        // onCommand returned false, since the stub server then sends plugin.yml's usage.
        assertEquals("[to console] Badword \u00a74'spam'\u00a7f is allready in List!\n[to console] you can not do this\n[to bob] /bwadd <word>\n",
                run("/bwadd spam", "/bwadd a b", "bob: /bwadd x"));
    }

    /** /tc and /ac: sent to every reader, not the sender; no text and no permission answered. */
    private void groupChat(String command, String group, String read, String send) throws Exception
    {
        start(null);
        // mod may only read and bob may only send, so bob's text must reach mod and not come back
        // to bob; eve holds neither permission.
        run("join mod " + read, "join bob " + send, "join eve");
        assertEquals("[to mod] \u00a7c[" + group + "]\u00a7r hi all\n[to bob] You should write a text to send!\n[to eve] you can't not do this\n",
                run("bob: /" + command + " hi all", "bob: /" + command, "eve: /" + command + " hi"));
    }

    @Test
    public void teamchatReachesReaders() throws Exception
    {
        groupChat("tc", "Teamchat", "chatomat.teamchat.read", "chatomat.teamchat.send");
    }

    @Test
    public void adminchatReachesReaders() throws Exception
    {
        groupChat("ac", "Adminchat", "chatomat.adminchat.read", "chatomat.adminchat.send");
    }
}
