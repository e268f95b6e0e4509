// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.enchants.putAll(enchants);
        return copy;
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        // Always true here; Paper returns whether the meta changed.
        return true;
    }

    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }
}
