// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, STRENGTH, GLOWING, BLINDNESS, INVISIBILITY, JUMP_BOOST, SLOWNESS, WEAKNESS, REGENERATION }
