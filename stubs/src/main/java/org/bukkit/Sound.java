// Stand-in for the Paper API, which no registry here serves.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_PLING, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_WITHER_DEATH, ENTITY_LIGHTNING_BOLT_THUNDER }
