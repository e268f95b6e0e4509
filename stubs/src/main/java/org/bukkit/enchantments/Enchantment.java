// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.enchantments;

public enum Enchantment { PIERCING, INFINITY }
