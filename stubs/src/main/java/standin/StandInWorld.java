// Stand-in server (stubs/): a loaded world whose blocks are AIR until set.
package standin;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class StandInWorld implements World {
    private final String name;
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();
    private final PrintStream out;

    StandInWorld(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The item is left on the ground, which is printed as "[world] dropped MATERIAL xAMOUNT at X Y Z".
     */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        out.println("[" + name + "] dropped " + item.getType() + " x" + item.getAmount() + " at "
                + (int) location.getX() + " " + (int) location.getY() + " " + (int) location.getZ());
        // This is an empty object that holds neither the stack nor the location, where Bukkit
        // spawns an item entity at a slightly scattered spot near the location.
        return new Item() {
        };
    }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new StandInBlock(this, x, y, z));
    }

    static final class StandInBlock implements Block {
        private final Location location;
        private Material type = Material.AIR;

        StandInBlock(World world, int x, int y, int z) {
            this.location = new Location(world, x, y, z);
        }

        @Override
        public Material getType() {
            return type;
        }

        void setType(Material type) {
            this.type = type;
        }

        @Override
        public Location getLocation() {
            return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
        }
    }
}
