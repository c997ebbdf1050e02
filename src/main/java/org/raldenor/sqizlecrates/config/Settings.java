/*
 * Holds each setting exactly as passed to its setter, with no checks, conversions or defaults, so
 * a field stays null, false or 0 until it is set. A reload changes what the getters return, as the
 * reload test shows for getKeyName. Callers that need the current value therefore read it through
 * getSettings() when they use it.
 */
package org.raldenor.sqizlecrates.config;

import java.util.List;

/**
 * The values of config.yml as ConfigManager.loadConfig read them. Getters exist for the values
 * the plug-in reads.
 */
public class Settings {
    private String language;
    /**
     * UpdateChecker.checkForUpdates returns at once when this is false, before it even looks at
     * update-url.
     */
    private boolean checkUpdates;
    private boolean databaseEnabled;
    private String databaseType;
    /**
     * SQLiteDatabase.connect resolves this against the plug-in's data folder, so a bare file name
     * lands inside that folder.
     */
    private String databaseFile;
    private boolean physicalItems;
    private String keyMaterial;
    /**
     * Kept as written, with colour codes and the %key_name% placeholder unresolved: after a reload
     * with keys.name "&6%key_name% (key)", getKeyName returns exactly that text.
     */
    private String keyName;
    /**
     * The list is stored and returned as the same reference, so a caller that changes the returned
     * list changes the setting.
     */
    private List<String> keyLore;
    private String openSound;
    private String claimSound;
    private String errorSound;
    /**
     * Any int is accepted, including 0 or a negative number; this class does not check it.
     */
    private int guiRows;
    private boolean fillerEnabled;
    private String fillerMaterial;
    private String fillerName;
    private int defaultRerollChances;
    private boolean chatPrefixEnabled;
    /**
     * Stored independently of chatPrefixEnabled; setting the flag to false leaves this text in
     * place.
     */
    private String chatPrefix;

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isCheckUpdates() {
        return checkUpdates;
    }

    public void setCheckUpdates(boolean checkUpdates) {
        this.checkUpdates = checkUpdates;
    }

    public void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getDatabaseFile() {
        return databaseFile;
    }

    public void setDatabaseFile(String databaseFile) {
        this.databaseFile = databaseFile;
    }

    public boolean isPhysicalItems() {
        return physicalItems;
    }

    public void setPhysicalItems(boolean physicalItems) {
        this.physicalItems = physicalItems;
    }

    public String getKeyMaterial() {
        return keyMaterial;
    }

    public void setKeyMaterial(String keyMaterial) {
        this.keyMaterial = keyMaterial;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<String> getKeyLore() {
        return keyLore;
    }

    public void setKeyLore(List<String> keyLore) {
        this.keyLore = keyLore;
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

    public String getErrorSound() {
        return errorSound;
    }

    public void setErrorSound(String errorSound) {
        this.errorSound = errorSound;
    }

    public int getGuiRows() {
        return guiRows;
    }

    public void setGuiRows(int guiRows) {
        this.guiRows = guiRows;
    }

    public void setFillerEnabled(boolean fillerEnabled) {
        this.fillerEnabled = fillerEnabled;
    }

    public void setFillerMaterial(String fillerMaterial) {
        this.fillerMaterial = fillerMaterial;
    }

    public void setFillerName(String fillerName) {
        this.fillerName = fillerName;
    }

    public void setDefaultRerollChances(int defaultRerollChances) {
        this.defaultRerollChances = defaultRerollChances;
    }

    public boolean isChatPrefixEnabled() {
        return chatPrefixEnabled;
    }

    public void setChatPrefixEnabled(boolean chatPrefixEnabled) {
        this.chatPrefixEnabled = chatPrefixEnabled;
    }

    public String getChatPrefix() {
        return chatPrefix;
    }

    public void setChatPrefix(String chatPrefix) {
        this.chatPrefix = chatPrefix;
    }
}
