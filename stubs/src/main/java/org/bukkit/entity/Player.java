// Stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20.0;
    private int foodLevel = 20;

    public Player(String name) { super(name, false); }

    public UUID getUniqueId() { return uniqueId; }

    public boolean isOnline() { return Bukkit.getPlayer(uniqueId) == this; }

    public Location getLocation() { return location; }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    /** Tells the listeners first, and keeps the old mode when one of them cancels. */
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) gameMode = mode;
    }

    public double getHealth() { return health; }

    /**
     * Any value is accepted here, unlike Paper, which throws IllegalArgumentException for health
     * below zero or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    /** A copy, so that callers may remove effects while going through it. */
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void showTitle(Title title) { receive("title: " + plain(title.title()) + " / " + plain(title.subtitle())); }

    /**
     * Only the sound's name is recorded; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { receive("sound: " + sound); }
}
