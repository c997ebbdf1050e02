/*
 * Converts crates to and from YAML, one file per crate, named after the crate, in the crates
 * folder of the plugin data directory. loadCrate builds a Crate from the file's crate section,
 * filling in defaults for missing settings. It holds back locations whose world is not loaded and
 * builds item rewards through ItemBuilder. saveCrate writes a Crate back to the same paths and
 * replaces the whole file. The two path layouts must stay in step so that a saved crate loads back
 * the same.
 */
package org.raldenor.sqizlecrates.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class CrateConfig {
    private final SqizleCrates plugin;
    private final File crateFolder;

    /**
     * The folder is created up front so that load and save can assume it exists; the result of
     * mkdirs is not checked.
     */
    public CrateConfig(SqizleCrates plugin) {
        this.plugin = plugin;
        this.crateFolder = new File(plugin.getDataFolder(), "crates");
        if (!crateFolder.exists()) {
            crateFolder.mkdirs();
        }
    }

    public Crate loadCrate(String name) {
        // The name is used as the file name without change; for example "vote" reads
        // crates/vote.yml.
        File file = new File(crateFolder, name + ".yml");
        if (!file.exists()) return null;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        Crate crate = new Crate(name);

        // Load crate settings
        ConfigurationSection crateSection = config.getConfigurationSection("crate");
        // A file without a crate section returns null, the same as a missing file, so callers
        // cannot tell the two cases apart.
        if (crateSection == null) {
            return null;
        }

        // Basic settings
        crate.setDisplayName(crateSection.getString("display-name", "&c" + name + " Crate"));
        crate.setKey(crateSection.getString("key", name));
        crate.setPermission(crateSection.getString("permission", ""));
        crate.setKeyRequired(crateSection.getBoolean("key-required", true));
        crate.setRollMode(crateSection.getBoolean("roll-mode", false));
        crate.setRerollChances(crateSection.getInt("reroll-chances", 1));

        // GUI settings
        ConfigurationSection guiSection = crateSection.getConfigurationSection("gui");
        // Without a gui section, none of the GUI or filler setters are called, and the crate keeps
        // whatever values Crate starts with.
        if (guiSection != null) {
            crate.setGuiTitle(guiSection.getString("title", "&c" + name + " Crate Rewards"));
            // Needs ConfigManager.loadConfig to have run already, otherwise getSettings is null
            // here. The global row count is used only when the crate sets no rows of its own.
            int globalGuiRows = plugin.getConfigManager().getSettings().getGuiRows();
            crate.setGuiRows(guiSection.getInt("rows", globalGuiRows));

            ConfigurationSection filler = guiSection.getConfigurationSection("filler");
            if (filler != null) {
                crate.setFillerEnabled(filler.getBoolean("enabled", true));
                crate.setFillerMaterial(filler.getString("material", "BLACK_STAINED_GLASS_PANE"));
                crate.setFillerName(filler.getString("name", " "));
            }
        }

        // Sound settings
        ConfigurationSection soundSection = crateSection.getConfigurationSection("sound");
        if (soundSection != null) {
            crate.setOpenSound(soundSection.getString("on-open", "BLOCK_ENDER_CHEST_OPEN"));
            crate.setClaimSound(soundSection.getString("on-claim", "ENTITY_ENDER_DRAGON_GROWL"));
        }

        // Location settings
        ConfigurationSection locationSection = crateSection.getConfigurationSection("location");
        if (locationSection != null) {
            String worldName = locationSection.getString("world");
            double x = locationSection.getDouble("x");
            double y = locationSection.getDouble("y");
            double z = locationSection.getDouble("z");

            // When the world is not loaded yet, the raw coordinates are kept as pending values;
            // saveCrate writes them back, so the location is not lost.
            World world = plugin.getServer().getWorld(worldName);
            if (world != null) {
                crate.setLocation(new Location(world, x, y, z));
            } else {
                // World not loaded, store location data to be set later
                crate.setPendingWorldName(worldName);
                crate.setPendingX(x);
                crate.setPendingY(y);
                crate.setPendingZ(z);
                plugin.getLogger().info("World '" + worldName + "' not loaded yet for crate " + crate.getName() + ". Location will be set when world loads.");
            }
        }

        // Load rewards
        ConfigurationSection rewardsSection = crateSection.getConfigurationSection("rewards");
        if (rewardsSection != null) {
            List<Reward> rewards = new ArrayList<>();
            // getKeys(false) returns only the direct children, so each key is one reward id.
            for (String rewardId : rewardsSection.getKeys(false)) {
                ConfigurationSection rewardSection = rewardsSection.getConfigurationSection(rewardId);
                // An entry that is a plain value rather than a section is skipped without a
                // message.
                if (rewardSection == null) continue;

                // A reward with no slot goes to slot 10.
                Reward reward = new Reward(rewardId, rewardSection.getInt("slot", 10));

                // Display settings
                ConfigurationSection display = rewardSection.getConfigurationSection("display");
                if (display != null) {
                    reward.setDisplayMaterial(display.getString("material"));
                    reward.setDisplayName(display.getString("name"));
                    reward.setDisplayLore(display.getStringList("lore"));
                }

                // Give settings
                reward.setGiveType(rewardSection.getString("give.type", "item"));
                if (reward.getGiveType().equals("item")) {
                    ConfigurationSection itemSection = rewardSection.getConfigurationSection("give.item");
                    // An item reward without a give.item section gets no give item set.
                    if (itemSection != null) {
                        ItemBuilder builder = new ItemBuilder(itemSection.getString("material", "STONE"));
                        builder.setAmount(itemSection.getInt("amount", 1));

                        // Add enchantments if present
                        ConfigurationSection enchants = itemSection.getConfigurationSection("enchantments");
                        if (enchants != null) {
                            for (String enchantKey : enchants.getKeys(false)) {
                                // Enchantment names are lowercased and looked up in the minecraft
                                // namespace, so "SHARPNESS" resolves to minecraft:sharpness.
                                // Unknown names are skipped without a message, and a level that is
                                // not a number reads as 0.
                                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantKey.toLowerCase()));
                                if (enchantment != null) {
                                    builder.addEnchantment(enchantment, enchants.getInt(enchantKey));
                                }
                            }
                        }
                        reward.setGiveItem(builder.build());
                    }
                } else {
                    reward.setGiveCommand(rewardSection.getString("give.command"));
                }

                rewards.add(reward);
            }
            // Rewards are set only when a rewards section exists; otherwise the crate keeps its
            // initial reward list.
            crate.setRewards(rewards);
        }

        return crate;
    }

    /**
     * A new, empty YamlConfiguration is used, so anything in the old file that is not written
     * below, comments included, is lost when the file is replaced.
     */
    public void saveCrate(Crate crate) {
        File file = new File(crateFolder, crate.getName() + ".yml");
        YamlConfiguration config = new YamlConfiguration();

        // Save crate settings
        config.set("crate.name", crate.getName());
        config.set("crate.display-name", crate.getDisplayName());
        config.set("crate.key", crate.getKey());
        config.set("crate.permission", crate.getPermission());
        config.set("crate.key-required", crate.isKeyRequired());
        config.set("crate.roll-mode", crate.isRollMode());
        config.set("crate.reroll-chances", crate.getRerollChances());

        // GUI settings
        config.set("crate.gui.title", crate.getGuiTitle());
        config.set("crate.gui.rows", crate.getGuiRows());
        config.set("crate.gui.filler.enabled", crate.isFillerEnabled());
        config.set("crate.gui.filler.material", crate.getFillerMaterial());
        config.set("crate.gui.filler.name", crate.getFillerName());

        // Sound settings
        config.set("crate.sound.on-open", crate.getOpenSound());
        config.set("crate.sound.on-claim", crate.getClaimSound());

        // Location settings
        if (crate.getLocation() != null) {
            Location loc = crate.getLocation();
            config.set("crate.location.world", loc.getWorld().getName());
            config.set("crate.location.x", loc.getX());
            config.set("crate.location.y", loc.getY());
            config.set("crate.location.z", loc.getZ());
        } else if (crate.getPendingWorldName() != null) {
            // A crate whose world is not loaded keeps the location it was loaded with
            config.set("crate.location.world", crate.getPendingWorldName());
            config.set("crate.location.x", crate.getPendingX());
            config.set("crate.location.y", crate.getPendingY());
            config.set("crate.location.z", crate.getPendingZ());
        }

        // Save rewards
        for (Reward reward : crate.getRewards()) {
            String path = "crate.rewards." + reward.getId();

            // Basic settings
            config.set(path + ".slot", reward.getSlot());

            // Display settings
            config.set(path + ".display.material", reward.getDisplayMaterial());
            config.set(path + ".display.name", reward.getDisplayName());
            config.set(path + ".display.lore", reward.getDisplayLore());

            // Give settings
            config.set(path + ".give.type", reward.getGiveType());
            if (reward.getGiveType().equals("item")) {
                ItemStack item = reward.getGiveItem();
                if (item != null) {
                    // Only the material, amount and enchantments are written, so other item data
                    // such as a custom name or lore does not survive a save and load.
                    config.set(path + ".give.item.material", item.getType().name());
                    config.set(path + ".give.item.amount", item.getAmount());

                    // Save enchantments if present
                    if (item.getEnchantments() != null && !item.getEnchantments().isEmpty()) {
                        for (Map.Entry<Enchantment, Integer> enchant : item.getEnchantments().entrySet()) {
                            // Only the key part of the enchantment's namespaced key is written,
                            // for example "sharpness" for minecraft:sharpness, and loadCrate
                            // always puts it back in the minecraft namespace.
                            config.set(path + ".give.item.enchantments." + enchant.getKey().getKey().getKey(),
                                    enchant.getValue());
                        }
                    }
                }
            } else {
                config.set(path + ".give.command", reward.getGiveCommand());
            }
        }

        // A failed write is only logged, and the caller is not told.
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save crate " + crate.getName() + ": " + e.getMessage());
        }
    }
}
