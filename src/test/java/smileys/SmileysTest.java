/*
 * End-to-end tests for the Smileys plug-in. Each test copies the built jar into its own server
 * folder, starts the console host org.bukkit.Server as a separate java process, pipes console
 * lines to it and checks the text it prints. One loopback UpdateSite, started once for the class,
 * serves the update folder. The host JVM's HTTP proxy settings point at that site, so the
 * plug-in's update requests reach it whatever host they name.
 */
package smileys;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.UpdateSite;

class SmileysTest {
    /**
     * Config in which :P needs the smileys.:P permission and costs 10, shared by the chat, buy,
     * random and click tests.
     */
    static final String PAID = "Faces: [':)', ':P']\nFacesWPerms: [':P']\n':P': ☻\n':Pci': true\n':PPrice': 10\n";
    /**
     * Jar the site serves for version 2.1; the download test expects the plug-in jar to equal it
     * byte for byte.
     */
    static final Path served = Path.of("target/site/files/plugins/smileys/2.1.jar");
    static int port;
    /**
     * JUnit makes one instance per test by default, so each test gets its own server folder and no
     * config carries over.
     */
    final Path server = Path.of("target/servers/" + System.nanoTime());

    @BeforeAll
    static void serveUpdates() throws Exception {
        Files.createDirectories(served.getParent());
        Files.copy(Path.of("stubs/updates/files/plugins/smileys/update.txt"), served.resolveSibling("update.txt"), REPLACE_EXISTING);
        Files.writeString(served, "version 2.1");
        // The site binds port 0, so it gets a free port, which is read back here and passed to
        // each host as its HTTP proxy port.
        port = UpdateSite.start(Path.of("target/site")).getAddress().getPort();
    }

    String run(String config, String... lines) throws Exception {
        Files.createDirectories(server.resolve("plugins/Smileys"));
        Files.copy(Path.of("target/Smileys.jar"), server.resolve("plugins/Smileys.jar"), REPLACE_EXISTING);
        // Null writes no config, so the plug-in must write its own defaults when enabled.
        if (config != null) {
            Files.writeString(server.resolve("plugins/Smileys/config.yml"), config);
        }
        Process host = new ProcessBuilder("java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port, "-cp",
                "../../../stubs/target/classes:../../../stubs/target/dependency/*", "org.bukkit.Server")
                .directory(server.toFile()).redirectErrorStream(true).start();
        // Closing stdin ends the host's read loop, so the host disables plug-ins and exits, and
        // readAllBytes returns once its output closes.
        host.getOutputStream().write(String.join("\n", lines).getBytes(UTF_8));
        host.getOutputStream().close();
        String out = new String(host.getInputStream().readAllBytes(), UTF_8);
        // redirectErrorStream brings stack traces from the host's catch blocks into this text, so
        // any exception fails the test, with the output as the message.
        assertTrue(!out.contains("Exception"), out);
        return out;
    }

    @Test
    void enableWritesDefaultsAndKeepsEdits() throws Exception {
        run(null);
        String written = Files.readString(server.resolve("plugins/Smileys/config.yml"));
        assertTrue(written.matches("# If you mess.*\n:\\): ☺\n(.*\n)*:\\(ci: true\n(.*\n)*FacesWPerms: \\[]\n"), written);
        // Rerunning with ☺ edited to ☻ shows that the plug-in keeps an existing config instead of
        // rewriting the defaults.
        assertTrue(run(written.replace("☺", "☻"), "chat ann :)").endsWith("<ann> ☻\n"));
    }

    @Test
    void motdGetsFaces() throws Exception {
        Files.createDirectories(server);
        Files.writeString(server.resolve("server.properties"), "motd=Hi :(");
        // The host prints the MOTD after enabling plug-ins, so ☹ here means the plug-in rewrote
        // it.
        assertTrue(run(null).startsWith("MOTD: Hi ☹"));
    }

    @Test
    void smileyOpensFacesAndGivesBook() throws Exception {
        assertTrue(run(null, "cmd ann smiley", "inv ann")
                .endsWith("  3 SKULL_ITEM :'( [:'(]\n  0 WRITTEN_BOOK Smileys by Smileys Inc. pages [ :) :D :( :'(]\n"));
    }

    @Test
    void facesMenuClickSaysFace() throws Exception {
        assertTrue(run(null, "cmd ann smiley", "click ann 2", "cmd ann smiley", "click ann 2").endsWith("<ann> ☹\n"));
    }

    @Test
    void chatReplacesFacesByPermissionAndCase() throws Exception {
        // Without smileys.:P, :p stays as typed; after the grant, the lowercase :p becomes ☻, so
        // matching ignores case.
        assertTrue(run(PAID, "chat ann :) :p", "perm ann smileys.:P", "chat ann :p").endsWith("<ann> ☺ :p\n<ann> ☻\n"));
    }

    @Test
    void signGetsFaces() throws Exception {
        assertTrue(run(null, "sign ann :)|a|:(|").endsWith("sign: ☺|a|☹|\n"));
    }

    @Test
    void bookGetsFaces() throws Exception {
        assertTrue(run(null, "book ann :) a|b :(").endsWith("pages [☺ a, b ☹]\n"));
    }

    @Test
    void buyTakesMoneyAndGrantsFace() throws Exception {
        // Depositing 0 only prints the balance: 15 minus the price of 10 leaves 5.0, and the
        // purchase also makes :P work in chat.
        assertTrue(run(PAID, "money ann 15", "cmd ann smiley buy :P", "money ann 0", "chat ann :P").endsWith("ann: 5.0\n<ann> ☻\n"));
    }

    @Test
    void opJoinToldOfUpdate() throws Exception {
        // matches needs the whole output: the non-op bob gets no update lines, and the op ann gets
        // two.
        assertTrue(run(null, "join bob", "join ann op").matches("MOTD.*\n\\[bob] 1\n\\[ann] 1\n\\[ann] 2\n(\\[ann] An update is availible.*\n){2}"));
    }

    @Test
    void updateMenuListsVersions() throws Exception {
        // Without smileys.update, the first command prints nothing at all.
        assertTrue(run(null, "cmd ann smiley update", "perm ann smileys.update", "cmd ann smiley update")
                .matches("MOTD.*\n\\[ann] opens SmileysUpdate\n  0 VINE Smileys-1.9 \\[http.*1.9.jar]\n  1 VINE Smileys-2.1 \\[http.*2.1.jar]\n"));
    }

    @Test
    void updateClickDownloadsVersion() throws Exception {
        run(null, "join ann op", "cmd ann smiley update", "click ann 1");
        // Files.mismatch gives -1 only when the two files are identical.
        assertEquals(-1, Files.mismatch(served, server.resolve("plugins/Smileys.jar")));
    }

    @Test
    void randomMenuGrantsFaceOnce() throws Exception {
        assertTrue(run(PAID, "cmd ann smiley random", "perm ann smileys.random", "cmd ann smiley random", "click ann 4", "chat ann :P",
                "cmd ann smiley random", "click ann 0")
                .matches("MOTD.*\n\\[ann] opens RandomSmileys\n(  .*\n){9}<ann> ☻\n\\[ann] opens RandomSmileys\n(  .*\n){9}.*already have.*\n"));
    }

    @Test
    void buyRefusals() throws Exception {
        // Buying an already granted face gets the same refusal as an unknown face.
        assertTrue(run(PAID, "cmd ann smiley buy :x", "money ann 9", "cmd ann smiley buy :P", "perm ann smileys.:P", "cmd ann smiley buy :P")
                .matches("MOTD.*\n\\[ann] That face does not.*\n.*9.0\n\\[ann] You do not have enough money.*\n\\[ann] That face does not.*\n"));
    }

    @Test
    void clickWithoutPermissionOrMenu() throws Exception {
        // A click with no menu open prints nothing; clicking slot 1 makes ann chat :P, left
        // unreplaced without its permission, followed by the red refusal.
        assertTrue(run(PAID, "click ann 0", "cmd ann smiley", "click ann 9", "click ann 1").endsWith("<ann> :P\n[ann] §cLOL U TRIED TO GET PAST THE PERMISSION MAN?\n"));
    }
}
