// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
    }

    public PotionEffectType getType() { return type; }

    @Override
    public String toString() { return type + " for " + duration + " ticks"; }
}
