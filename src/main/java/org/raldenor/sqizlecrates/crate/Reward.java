/*
 * Holds one crate reward: how it is shown (a material name as a string, a display name, lore
 * lines), what it gives (a type string, an item or a command) and a slot number. It is a plain
 * holder whose setters store values without checks.
 */
package org.raldenor.sqizlecrates.crate;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class Reward {
    private String id;
    private String displayMaterial;
    private String displayName;
    private List<String> displayLore;
    private String giveType;
    private ItemStack giveItem;
    private String giveCommand;
    private int slot;

    /**
     * Only id and slot are set here. giveType starts as "item", and every other field stays null
     * until its setter runs, so code that reads a Reward must cope with null display and give
     * fields.
     */
    public Reward(String id, int slot) {
        this.id = id;
        this.slot = slot;
        this.giveType = "item";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayMaterial() {
        return displayMaterial;
    }

    public void setDisplayMaterial(String displayMaterial) {
        this.displayMaterial = displayMaterial;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the stored list itself, so changes made through it change this reward's lore.
     */
    public List<String> getDisplayLore() {
        return displayLore;
    }

    public void setDisplayLore(List<String> displayLore) {
        this.displayLore = displayLore;
    }

    public String getGiveType() {
        return giveType;
    }

    public void setGiveType(String giveType) {
        this.giveType = giveType;
    }

    public ItemStack getGiveItem() {
        return giveItem;
    }

    public void setGiveItem(ItemStack giveItem) {
        this.giveItem = giveItem;
    }

    public String getGiveCommand() {
        return giveCommand;
    }

    public void setGiveCommand(String giveCommand) {
        this.giveCommand = giveCommand;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
