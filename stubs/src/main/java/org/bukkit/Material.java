// Stand-in for the Bukkit API's Material: a handful of items with their numeric ids.
package org.bukkit;

public enum Material {
    STONE(1), COBBLESTONE(4), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), EMERALD(388);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Null when no item has that id. */
    public static Material getMaterial(int id) {
        for (Material material : values())
            if (material.id == id)
                return material;
        return null;
    }

    /** Null when no item has that name. */
    public static Material matchMaterial(String name) {
        for (Material material : values())
            if (material.name().equalsIgnoreCase(name))
                return material;
        return null;
    }
}
