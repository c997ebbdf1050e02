// Stand-in server (stubs/): a loaded world whose blocks are AIR until set.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class StandInWorld implements World {
    private final String name;
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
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
