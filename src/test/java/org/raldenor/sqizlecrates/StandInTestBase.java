package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server in a temporary server folder, as the start command
 * does, and runs console lines against it.
 */
abstract class StandInTestBase {
    @TempDir
    File serverFolder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    SqizleCrates plugin;

    File dataFile(String path) {
        return new File(serverFolder, "plugins/SqizleCrates/" + path);
    }

    void write(String path, String text) throws IOException {
        File file = dataFile(path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Changes one value of the bundled config.yml before the start.
     */
    void config(String path, Object value) throws IOException {
        File file = dataFile("config.yml");
        if (!file.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    SqizleCrates start() throws Exception {
        server = new StandInServer(serverFolder, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (SqizleCrates) server.start(getClass().getClassLoader());
        return plugin;
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs console lines and returns what they printed.
     */
    String run(String... lines) {
        int mark = output.size();
        for (String line : lines) {
            server.runLine(line);
        }
        byte[] all = output.toByteArray();
        return new String(Arrays.copyOfRange(all, mark, all.length), StandardCharsets.UTF_8);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Lets ticks pass, a few milliseconds apart, until the console output holds the text.
     */
    void awaitOutput(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !output().contains(text); i++) {
            server.tick();
            Thread.sleep(10);
        }
        if (!output().contains(text)) fail("No \"" + text + "\" in:\n" + output());
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            assertEquals(List.of(), server.getErrors());
        }
    }
}
