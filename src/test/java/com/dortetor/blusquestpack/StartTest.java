/*
 * Runs StandInLoader.main in-process as client or dedicated server on a fresh temporary game
 * folder, then checks what it wrote to standard error and under config/ftbquests/quests. Each test
 * goes through start, which redirects System.err only for that call, so the returned log covers
 * one run.
 */
package com.dortetor.blusquestpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    /** Starts the stand-in loader as the README does, on a temporary game folder, and returns its log. */
    private String start(String... args) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            StandInLoader.main(args);
        } finally {
            // Restored in finally so that a throwing main does not leave later output going into
            // this buffer.
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void clientSetupLogsTheUsername() throws Exception {
        String log = start("client", "--username", "Alice", "--gameDir", gameDir.toString());
        assertTrue(log.contains("HELLO FROM CLIENT SETUP") && log.contains("MINECRAFT NAME >> Alice"), log);
    }

    @Test
    void configScreenOpensFromTheModsScreen() throws Exception {
        String log = start("client", "--username", "Alice", "--gameDir", gameDir.toString());
        assertTrue(log.contains("Opened ConfigurationScreen for mod blus_quest_pack"), log);
    }

    @Test
    void dedicatedServerLeavesTheClientClassAlone() throws Exception {
        String log = start("server", "--gameDir", gameDir.toString());
        // The trailing space matches the loader's Created-for-mod line, so a longer class name
        // cannot match, and no Client text may appear at all.
        assertTrue(log.contains("Created com.dortetor.blusquestpack.BlusQuestPack ") && !log.contains("Client"), log);
    }

    @Test
    void serverStartInstallsOnlyMissingQuestFiles() throws Exception {
        Path data = gameDir.resolve("config/ftbquests/quests/data.snbt");
        Path chapter = data.resolveSibling("chapters/getting_started.snbt");
        start("server", "--gameDir", gameDir.toString());
        assertArrayEquals(bundled("data.snbt"), Files.readAllBytes(data));
        assertArrayEquals(bundled("chapters/getting_started.snbt"), Files.readAllBytes(chapter));

        Files.writeString(data, "edited");
        Files.delete(chapter);
        // With two bundled files, the edited data.snbt counts as present and the deleted chapter
        // is reinstalled, giving 1 and 1. A third bundled file would make it 2 already present.
        assertTrue(start("server", "--gameDir", gameDir.toString()).contains("installed 1 quest file(s), 1 already present"));
        assertEquals("edited", Files.readString(data));
        assertArrayEquals(bundled("chapters/getting_started.snbt"), Files.readAllBytes(chapter));
    }

    @Test
    void failedInstallDoesNotStopTheServer() throws Exception {
        // A plain file where the config folder belongs makes the install fail. Because start
        // returns a log, main did not throw.
        Files.writeString(gameDir.resolve("config"), "not a folder");
        assertTrue(start("server", "--gameDir", gameDir.toString()).contains("failed to install bundled file"));
    }

    private static byte[] bundled(String path) throws Exception {
        // A wrong path gives a null stream, so the test fails here with a NullPointerException.
        return StartTest.class.getResourceAsStream("/bundled_quests/" + path).readAllBytes();
    }
}
