// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;

public class PlayerInventory {
    private final List<ItemStack> contents = new ArrayList<>();

    /** The stacks held, in the order they came; changes to the list change the inventory. */
    public List<ItemStack> getContents() { return contents; }

    public void addItem(ItemStack... items) { contents.addAll(List.of(items)); }

    /** Takes away every stack of the given type. */
    public void remove(Material type) { contents.removeIf(stack -> stack.getType() == type); }

    public void clear() { contents.clear(); }
}
