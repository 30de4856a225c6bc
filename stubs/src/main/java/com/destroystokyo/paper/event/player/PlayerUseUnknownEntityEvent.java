// Stand-in of the Paper server for this project: fired when a player clicks an entity the server does not know (a packet-only one).
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerUseUnknownEntityEvent extends Event {
    private final Player player;
    private final int entityId;
    private final boolean attack;
    private final EquipmentSlot hand;

    public PlayerUseUnknownEntityEvent(Player player, int entityId, boolean attack, EquipmentSlot hand) {
        this.player = player;
        this.entityId = entityId;
        this.attack = attack;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isAttack() {
        return attack;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
