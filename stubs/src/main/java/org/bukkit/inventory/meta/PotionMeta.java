// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

/**
 * Only declared: no item here carries potion meta.
 */
public interface PotionMeta extends ItemMeta {
    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    PotionData getBasePotionData();

    void setBasePotionData(PotionData data);

    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    @Override
    PotionMeta clone();
}
