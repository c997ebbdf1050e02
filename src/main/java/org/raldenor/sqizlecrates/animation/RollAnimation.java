/*
 * Runs the spinning reward strip shown when a crate is opened. startAnimation builds the GUI and
 * starts a repeating task whose runs call updateAnimation to scroll five slots across a shuffled
 * reward list. After the last run, finishAnimation draws the winner, highlights it and, one second
 * later, passes it to the confirmation GUI. Per-player state lives in AnimationData, stored in
 * activeAnimations by player UUID from the start until that hand-off, or until cancelAnimation
 * removes it. The task also stops and drops the entry as soon as the player's open view no longer
 * carries the crate title.
 */
package org.raldenor.sqizlecrates.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;
import org.raldenor.sqizlecrates.utils.SoundUtils;

public class RollAnimation {
    
    private final SqizleCrates plugin;
    /**
     * One entry per rolling player, read by hasActiveAnimation; an entry stays in place until the
     * delayed hand-off in finishAnimation, the title check in the task, or cancelAnimation removes
     * it.
     */
    private final Map<UUID, AnimationData> activeAnimations = new HashMap<>();
    /**
     * Counted in task runs, not server ticks: 60 runs at a two-tick interval is 120 ticks, about
     * six seconds at 20 ticks per second. Runs skipped in the slow phase still count toward the
     * 60.
     */
    private final int ANIMATION_DURATION = 60;
    private final int ANIMATION_TICK_INTERVAL = 2;
    private final String TICK_SOUND = "BLOCK_NOTE_BLOCK_PLING";
    private final String FINAL_SOUND = "ENTITY_PLAYER_LEVELUP";
    
    public RollAnimation(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    public void startAnimation(Player player, Crate crate) {
        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Starting roll animation for player " + player.getName() + " with crate " + crate.getName());
            plugin.getDebugManager().log("Crate roll mode: " + crate.isRollMode());
            plugin.getDebugManager().log("Crate rewards count: " + crate.getRewards().size());
            plugin.getDebugManager().debugRollMode(crate);
        }
        
        // An empty list would break the modulo in updateAnimation and the nextInt in
        // finishAnimation, so the method returns before any GUI is opened.
        if (crate.getRewards().isEmpty()) {
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Cannot start animation: crate has no rewards");
            }
            return;
        }

        // Shuffles a copy, so each opening gets its own strip order while the crate's own list
        // keeps its order.
        List<Reward> rewards = new ArrayList<>(crate.getRewards());
        Collections.shuffle(rewards);
        
        String title = ChatColor.translateAlternateColorCodes('&', crate.getGuiTitle());
        // Clamped to 3..6 rows so there is always a row above and below the middle one; a
        // configured 1 becomes 3 rows (27 slots) and a configured 9 becomes 6.
        int rows = Math.min(6, Math.max(3, crate.getGuiRows()));
        int size = rows * 9;
        Inventory inventory = Bukkit.createInventory(null, size, title);
        
        // An unknown material name falls back to black glass. Every slot is filled first, so the
        // strip and marker items placed afterwards overwrite filler.
        if (crate.isFillerEnabled()) {
            Material fillerMaterial;
            try {
                fillerMaterial = Material.valueOf(crate.getFillerMaterial());
            } catch (IllegalArgumentException e) {
                fillerMaterial = Material.BLACK_STAINED_GLASS_PANE;
            }
            
            ItemBuilder filler = new ItemBuilder(fillerMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', crate.getFillerName()));
            
            for (int i = 0; i < size; i++) {
                inventory.setItem(i, filler.build());
            }
        }
        
        // The strip is columns 2 to 6 of the middle row: 3 rows give slots 11 to 15 with centre
        // 13, and 6 rows give slots 29 to 33 with centre 31.
        int middleRow = rows / 2;
        int[] animationSlots = new int[5];
        int startSlot = 2;
        for (int i = 0; i < 5; i++) {
            animationSlots[i] = middleRow * 9 + startSlot + i;
        }
        
        int centerSlot = animationSlots[animationSlots.length / 2];
        ItemBuilder identifier = new ItemBuilder(Material.GOLD_BLOCK.name())
                .setName(ChatColor.GOLD + "⬇ Selection Area ⬇");
        
        // Gold markers go straight above and below the centre slot, for example slots 4 and 22
        // around centre 13.
        if (centerSlot >= 9) {
            inventory.setItem(centerSlot - 9, identifier.build());
        }
        if (centerSlot + 9 < size) {
            inventory.setItem(centerSlot + 9, identifier.build());
        }
        
        // Position starts at 0 and the task is attached only after scheduling, so until setTask
        // runs, getTask is null and cancelAnimation leaves the entry alone.
        AnimationData animationData = new AnimationData(
            player.getUniqueId(),
            inventory,
            rewards,
            animationSlots,
            0,
            null
        );
        
        activeAnimations.put(player.getUniqueId(), animationData);
        player.openInventory(inventory);
        
        BukkitTask task = new BukkitRunnable() {
            int tick = 0;
            int speed = 1;
            
            @Override
            public void run() {
                // Compares titles only: closing the GUI or opening any differently titled view
                // ends the roll with no reward and removes the player's entry.
                if (!player.getOpenInventory().getTitle().equals(title)) {
                    cancel();
                    activeAnimations.remove(player.getUniqueId());
                    return;
                }
                
                tick++;
                
                // Past 45 runs (three quarters of 60), odd runs return early, so the strip and
                // tick sound advance only every other run. Run 60 is even, so the finish check
                // below is always reached.
                if (tick > ANIMATION_DURATION * 0.5 && speed > 1) {
                    speed = 1;
                } else if (tick > ANIMATION_DURATION * 0.75 && tick % 2 != 0) {
                    return;
                }
                
                // speed is the number of one-slot steps the strip takes in a single run.
                for (int i = 0; i < speed; i++) {
                    updateAnimation(animationData);
                }
                
                SoundUtils.playSound(player, TICK_SOUND);
                
                // Cancelled before finishing so no further run fires during the one-second
                // hand-off delay.
                if (tick >= ANIMATION_DURATION) {
                    cancel();
                    finishAnimation(player, crate, animationData);
                }
            }
        }.runTaskTimer(plugin, 0L, ANIMATION_TICK_INTERVAL);
        
        animationData.setTask(task);
    }
    
    /**
     * Moves the start index on by one and redraws all five slots from it, wrapping with modulo.
     * With rewards [A,B,C] and position 1, the slots show B,C,A,B,C, so short lists repeat across
     * the strip.
     */
    private void updateAnimation(AnimationData animationData) {
        List<Reward> rewards = animationData.getRewards();
        int[] slots = animationData.getAnimationSlots();
        Inventory inventory = animationData.getInventory();
        
        int position = animationData.getPosition();
        position = (position + 1) % rewards.size();
        animationData.setPosition(position);
        
        for (int i = 0; i < slots.length; i++) {
            int rewardIndex = (position + i) % rewards.size();
            Reward reward = rewards.get(rewardIndex);
            
            ItemStack displayItem = createDisplayItem(reward);
            inventory.setItem(slots[i], displayItem);
        }
    }
    
    /**
     * Item rewards show a clone of the real item, with the configured display name and lore laid
     * over it when they are set. Other rewards, and item rewards with no item, show their display
     * material named after the reward, with stone used for an unknown material name.
     */
    private ItemStack createDisplayItem(Reward reward) {
        if (reward.getGiveType().equalsIgnoreCase("item") && reward.getGiveItem() != null) {
            ItemStack displayItem = reward.getGiveItem().clone();
            ItemMeta meta = displayItem.getItemMeta();
            
            if (meta != null) {
                if (reward.getDisplayName() != null && !reward.getDisplayName().isEmpty()) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));
                }
                
                if (reward.getDisplayLore() != null && !reward.getDisplayLore().isEmpty()) {
                    List<String> lore = new ArrayList<>();
                    for (String line : reward.getDisplayLore()) {
                        lore.add(ChatColor.translateAlternateColorCodes('&', line));
                    }
                    meta.setLore(lore);
                }
                
                displayItem.setItemMeta(meta);
            }
            
            return displayItem;
        } else {
            Material displayMaterial;
            try {
                displayMaterial = Material.valueOf(reward.getDisplayMaterial());
            } catch (IllegalArgumentException e) {
                displayMaterial = Material.STONE;
            }
            
            return new ItemBuilder(displayMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()))
                    .build();
        }
    }
    
    /**
     * The winner is drawn uniformly from the crate's full reward list, independent of which reward
     * the strip stopped on.
     */
    private void finishAnimation(Player player, Crate crate, AnimationData animationData) {
        SoundUtils.playSound(player, FINAL_SOUND);
        
        List<Reward> rewards = crate.getRewards();
        Reward randomReward = rewards.get(new Random().nextInt(rewards.size()));
        
        highlightWinningReward(animationData, randomReward);
        
        // The confirmation GUI opens 20 ticks later, and only then is the entry removed, so
        // hasActiveAnimation stays true during that second.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            plugin.getConfirmationGui().openConfirmationGui(player, randomReward, crate.getName());
            activeAnimations.remove(player.getUniqueId());
        }, 20L);
    }
    
    /**
     * Clears the strip, puts the winner in its centre and marks the four neighbouring slots with
     * emerald blocks. For centre 13 those are 4, 22, 12 and 14, so the side markers land on
     * cleared strip slots. The % 9 checks keep the left and right markers in the same row.
     */
    private void highlightWinningReward(AnimationData animationData, Reward winningReward) {
        Inventory inventory = animationData.getInventory();
        int[] slots = animationData.getAnimationSlots();
        int size = inventory.getSize();
        
        for (int slot : slots) {
            inventory.clear(slot);
        }
        
        int centerSlot = slots[slots.length / 2];
        inventory.setItem(centerSlot, createDisplayItem(winningReward));
        
        ItemBuilder indicator = new ItemBuilder(Material.EMERALD_BLOCK.name())
                .setName(ChatColor.GREEN + "✓ WINNER ✓");
        
        if (centerSlot >= 9) inventory.setItem(centerSlot - 9, indicator.build());
        if (centerSlot + 9 < size) inventory.setItem(centerSlot + 9, indicator.build());
        if (centerSlot % 9 > 0) inventory.setItem(centerSlot - 1, indicator.build());
        if (centerSlot % 9 < 8) inventory.setItem(centerSlot + 1, indicator.build());
    }
    
    /**
     * Acts only when an entry exists and its task is set: it stops the task and forgets the entry,
     * and the rest only logs.
     */
    public void cancelAnimation(UUID playerUuid) {
        AnimationData animationData = activeAnimations.get(playerUuid);
        if (animationData != null && animationData.getTask() != null) {
            animationData.getTask().cancel();
            activeAnimations.remove(playerUuid);
            
            Player player = Bukkit.getPlayer(playerUuid);
            if (player != null && plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Player " + player.getName() + " escaped from roll animation, returning key");
            }
        }
    }
    
    public boolean hasActiveAnimation(UUID playerUuid) {
        return activeAnimations.containsKey(playerUuid);
    }
    
    /**
     * Mutable per-roll state: the GUI, the shuffled rewards, the strip slots, the current start
     * index and the repeating task.
     */
    private static class AnimationData {
        private final UUID playerUuid;
        private final Inventory inventory;
        private final List<Reward> rewards;
        private final int[] animationSlots;
        private int position;
        private BukkitTask task;
        
        public AnimationData(UUID playerUuid, Inventory inventory, List<Reward> rewards, int[] animationSlots, int position, BukkitTask task) {
            this.playerUuid = playerUuid;
            this.inventory = inventory;
            this.rewards = rewards;
            this.animationSlots = animationSlots;
            this.position = position;
            this.task = task;
        }
        
        public UUID getPlayerUuid() {
            return playerUuid;
        }
        
        public Inventory getInventory() {
            return inventory;
        }
        
        public List<Reward> getRewards() {
            return rewards;
        }
        
        public int[] getAnimationSlots() {
            return animationSlots;
        }
        
        public int getPosition() {
            return position;
        }
        
        public void setPosition(int position) {
            this.position = position;
        }
        
        public BukkitTask getTask() {
            return task;
        }
        
        public void setTask(BukkitTask task) {
            this.task = task;
        }
    }
}
