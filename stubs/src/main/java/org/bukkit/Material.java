// Stand-in for the Paper API, which no registry here serves.
package org.bukkit;

public enum Material { DIAMOND_SWORD, DIAMOND_AXE, CROSSBOW, BOW, ARROW, SHIELD, COOKED_BEEF, COBWEB }
