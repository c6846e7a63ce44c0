// Stand-in for the Bukkit API's PlayerInventory: 36 slots, each empty or holding one stack.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** The first empty slot, or -1 when there is none. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null)
                return i;
        return -1;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** True for a stack of exactly that type and amount. */
    public boolean contains(ItemStack item) {
        for (ItemStack slot : slots)
            if (item.equals(slot))
                return true;
        return false;
    }

    /** True when the stacks of that type hold at least amount items in all. */
    public boolean contains(Material type, int amount) {
        int count = 0;
        for (ItemStack slot : slots)
            if (slot != null && slot.getType() == type)
                count += slot.getAmount();
        return count >= amount;
    }

    /** Takes each item's amount from the stacks of its type, first slots first. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] == null || slots[i].getType() != item.getType())
                    continue;
                int taken = Math.min(left, slots[i].getAmount());
                left -= taken;
                slots[i] = taken == slots[i].getAmount() ? null : new ItemStack(item.getType(), slots[i].getAmount() - taken);
            }
        }
    }
}
