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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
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

    /**
     * Crate vote at world 10 64 10, with an item reward at slot 10 and a command reward at 12.
     */
    static final String VOTE_CRATE = """
            crate:
              key: vote Key
              location: {world: world, x: 10.0, y: 64.0, z: 10.0}
              rewards:
                diamonds:
                  slot: 10
                  display: {material: DIAMOND, name: '&bShiny', lore: ['&7Three diamonds']}
                  give: {type: item, item: {material: DIAMOND, amount: 3}}
                money:
                  slot: 12
                  display: {material: PAPER, name: '&aMoney'}
                  give: {type: command, command: 'eco give %player% 100'}
            """;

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
     * Lets ticks pass, a few milliseconds apart, until the condition holds; database work runs on
     * other threads.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) fail("Condition not met; output:\n" + output());
    }

    /**
     * The first column of each row the query gives, as numbers.
     */
    List<Integer> numbers(String sql) {
        List<Integer> numbers = new ArrayList<>();
        try (ResultSet rs = plugin.getDatabase().getConnection().createStatement().executeQuery(sql)) {
            while (rs.next()) numbers.add(rs.getInt(1));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }

    Player player(String name) {
        return Bukkit.getPlayer(name);
    }

    /**
     * The title of what the player has open ("Crafting" when nothing is).
     */
    String title(String name) {
        return player(name).getOpenInventory().getTitle();
    }

    int storedKeys(String name) {
        return plugin.getKeyStorage().getKeyCount(player(name).getUniqueId(), "vote Key");
    }

    /**
     * The player's key items for crate vote, as "amount x name".
     */
    List<String> keyItems(String name) {
        List<String> items = new ArrayList<>();
        for (ItemStack item : player(name).getInventory().getContents()) {
            if (item != null && item.getType() == Material.TRIPWIRE_HOOK) items.add(item.getAmount() + " x " + item.getItemMeta().getDisplayName());
        }
        return items;
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            assertEquals(List.of(), server.getErrors());
        }
    }
}
