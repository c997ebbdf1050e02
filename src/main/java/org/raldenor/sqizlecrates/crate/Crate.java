/*
 * Mutable record of one crate, shared by the code that loads, edits and saves crates. The
 * constructor derives the name-based defaults, every other setting has an unchecked getter and
 * setter, and the crate owns the rewards list and hands it out live. The position has two forms,
 * and the tests show getLocation staying null until the crate's world loads.
 */
package org.raldenor.sqizlecrates.crate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * One crate. A new crate starts with the values CrateConfig.loadCrate falls back to when a
 * setting is missing: display name "&c<name> Crate", key "<name>", no permission, key required,
 * selection mode, one reroll, GUI title "&c<name> Crate Rewards", 3 rows, black glass filler.
 */
public class Crate {
    /**
     * The only final field; keeping a different name means building a new Crate.
     */
    private final String name;
    private String displayName;
    /**
     * Starts equal to the name, so new Crate("vote") has key "vote"; the crate file in the tests
     * sets "vote Key" instead, and the give commands report that value.
     */
    private String key;
    private String permission = "";
    private boolean keyRequired = true;
    /**
     * false is the selection mode; the debug test shows a true value making a right-click start
     * the roll animation at once.
     */
    private boolean rollMode = false;
    /**
     * No lower bound is applied, so 0 or a negative count is stored as given.
     */
    private int rerollChances = 1;
    private String guiTitle;
    private int guiRows = 3;
    private boolean fillerEnabled = true;
    private String fillerMaterial = "BLACK_STAINED_GLASS_PANE";
    private String fillerName = " ";
    private String openSound = "BLOCK_ENDER_CHEST_OPEN";
    private String claimSound = "ENTITY_ENDER_DRAGON_GROWL";
    /**
     * Null until set; the tests see it null while the crate's world is not loaded.
     */
    private Location location;
    /**
     * Where the crate stands while its world is not loaded yet; SqizleCrates.onWorldLoad turns it
     * into the location.
     */
    private String pendingWorldName;
    /**
     * These default to 0, so read them only while pendingWorldName is set. In the tests, world
     * nether with 10, 64, 10 becomes a Location in nether at 10, 64, 10 once that world loads.
     */
    private double pendingX;
    private double pendingY;
    private double pendingZ;
    /**
     * getRewards returns this list itself and setRewards stores the caller's list without copying,
     * so addReward appends to whatever list was set last; that list must be non-null and
     * modifiable.
     */
    private List<Reward> rewards = new ArrayList<>();

    /**
     * Colour codes stay raw here: new Crate("vote") gets display name "&cvote Crate" and title
     * "&cvote Crate Rewards".
     */
    public Crate(String name) {
        this.name = name;
        this.displayName = "&c" + name + " Crate";
        this.key = name;
        this.guiTitle = "&c" + name + " Crate Rewards";
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isKeyRequired() {
        return keyRequired;
    }

    public void setKeyRequired(boolean keyRequired) {
        this.keyRequired = keyRequired;
    }

    public boolean isRollMode() {
        return rollMode;
    }

    public void setRollMode(boolean rollMode) {
        this.rollMode = rollMode;
    }

    public int getRerollChances() {
        return rerollChances;
    }

    public void setRerollChances(int rerollChances) {
        this.rerollChances = rerollChances;
    }

    public String getGuiTitle() {
        return guiTitle;
    }

    public void setGuiTitle(String guiTitle) {
        this.guiTitle = guiTitle;
    }

    public int getGuiRows() {
        return guiRows;
    }

    public void setGuiRows(int guiRows) {
        this.guiRows = guiRows;
    }

    public boolean isFillerEnabled() {
        return fillerEnabled;
    }

    public void setFillerEnabled(boolean fillerEnabled) {
        this.fillerEnabled = fillerEnabled;
    }

    public String getFillerMaterial() {
        return fillerMaterial;
    }

    public void setFillerMaterial(String fillerMaterial) {
        this.fillerMaterial = fillerMaterial;
    }

    public String getFillerName() {
        return fillerName;
    }

    public void setFillerName(String fillerName) {
        this.fillerName = fillerName;
    }

    public String getOpenSound() {
        return openSound;
    }

    public void setOpenSound(String openSound) {
        this.openSound = openSound;
    }

    public String getClaimSound() {
        return claimSound;
    }

    public void setClaimSound(String claimSound) {
        this.claimSound = claimSound;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPendingWorldName() {
        return pendingWorldName;
    }

    public void setPendingWorldName(String pendingWorldName) {
        this.pendingWorldName = pendingWorldName;
    }

    public double getPendingX() {
        return pendingX;
    }

    public void setPendingX(double pendingX) {
        this.pendingX = pendingX;
    }

    public double getPendingY() {
        return pendingY;
    }

    public void setPendingY(double pendingY) {
        this.pendingY = pendingY;
    }

    public double getPendingZ() {
        return pendingZ;
    }

    public void setPendingZ(double pendingZ) {
        this.pendingZ = pendingZ;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public void addReward(Reward reward) {
        rewards.add(reward);
    }
}
