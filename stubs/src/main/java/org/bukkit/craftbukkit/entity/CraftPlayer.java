// Stand-in of the Paper server for this project: an online player; keeps its packets, messages and shown dialog for tests.
package org.bukkit.craftbukkit.entity;

import com.mojang.authlib.GameProfile;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.entity.LookAnchor;
import io.papermc.paper.math.Position;
import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class CraftPlayer implements Player {
    private static final double EYE_HEIGHT = 1.62;
    private static final double SIGHT_STEP = 0.1;

    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final ServerPlayer handle;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private Location location;
    private boolean online = true;
    private DialogLike shownDialog;

    /** Made by CraftServer.join; the player is in the location's world. */
    public CraftPlayer(CraftServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        CraftWorld world = (CraftWorld) location.getWorld();
        this.handle = new ServerPlayer(server.getServer(), world.getHandle(), new GameProfile(uuid, name),
            ClientInformation.createDefault());
        syncHandle();
    }

    public ServerPlayer getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public int getEntityId() {
        return handle.getId();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0.0, EYE_HEIGHT, 0.0);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        // Only the online flag counts in this stub; in Bukkit a dead player is not valid either.
        return online;
    }

    @Override
    public boolean hasLineOfSight(Location target) {
        // Only the same world object counts. The stub then samples the segment from the eye at
        // 0.1-block steps and stops on any cell whose material is solid, so a slab or stair blocks
        // its whole cell; the server traces against block shapes.
        if (target == null || target.getWorld() != location.getWorld()) {
            return false;
        }
        CraftWorld world = (CraftWorld) location.getWorld();
        Location eye = getEyeLocation();
        double dx = target.getX() - eye.getX();
        double dy = target.getY() - eye.getY();
        double dz = target.getZ() - eye.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(distance / SIGHT_STEP));
        for (int i = 0; i < steps; i++) {
            double t = (double) i / steps;
            int bx = (int) Math.floor(eye.getX() + dx * t);
            int by = (int) Math.floor(eye.getY() + dy * t);
            int bz = (int) Math.floor(eye.getZ() + dz * t);
            if (world.getType(bx, by, bz).isSolid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void lookAt(Position position, LookAnchor anchor) {
        Location from = anchor == LookAnchor.EYES ? getEyeLocation() : getLocation();
        double dx = position.x() - from.getX();
        double dy = position.y() - from.getY();
        double dz = position.z() - from.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal == 0.0 && dy == 0.0) {
            return;
        }
        if (horizontal > 0.0) {
            location.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)) + 0.0f); // + 0 turns -0 into 0
        }
        location.setPitch((float) Math.toDegrees(Math.atan2(-dy, horizontal)) + 0.0f);
        syncHandle();
    }

    @Override
    public boolean teleport(Location to) {
        Location from = getLocation();
        // The event's cancellation and any destination a handler sets are ignored: the move always
        // goes to the given location and true is returned, while Bukkit returns false for a
        // cancelled teleport.
        Bukkit.getPluginManager().callEvent(new PlayerTeleportEvent(this, from, to.clone()));
        moveTo(to);
        if (from.getWorld() != to.getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from.getWorld()));
        }
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(Dialog.plainText(message));
    }

    @Override
    public void showDialog(DialogLike dialog) {
        shownDialog = dialog;
    }

    @Override
    public void closeDialog() {
        shownDialog = null;
    }

    // ---- harness ----

    /** Plain text of every message sent to this player, oldest first (live; tests may clear it). */
    public List<String> getMessages() {
        return messages;
    }

    /** The dialog on screen, or null. */
    public Dialog getShownDialog() {
        return shownDialog instanceof Dialog ? (Dialog) shownDialog : null;
    }

    /**
     * Clicks the shown dialog's button with that plain label, running its custom-click callback
     * with this player as the audience. False if no dialog is shown, no button has that label, or
     * the button has no action.
     */
    public boolean clickDialogButton(String label) {
        Dialog dialog = getShownDialog();
        if (dialog == null) {
            return false;
        }
        ActionButton button = dialog.getButton(label);
        if (button == null || button.getAction() == null) {
            return false;
        }
        button.getAction().getCallback().accept(null, this);
        return true;
    }

    /** Every packet sent to this player's connection, oldest first (live; tests may clear it). */
    public List<Packet<?>> getSentPackets() {
        return handle.connection.getSentPackets();
    }

    /** Moves the player without any event (across worlds too). */
    public void setLocation(Location to) {
        moveTo(to);
    }

    /** Used by CraftServer.quit. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    private void moveTo(Location to) {
        World fromWorld = location.getWorld();
        location = to.clone();
        if (fromWorld != to.getWorld()) {
            if (fromWorld instanceof CraftWorld) {
                ((CraftWorld) fromWorld).removePlayer(this);
            }
            if (online && to.getWorld() instanceof CraftWorld) {
                ((CraftWorld) to.getWorld()).addPlayer(this);
            }
        }
        syncHandle();
    }

    private void syncHandle() {
        handle.setPosRaw(location.getX(), location.getY(), location.getZ());
        handle.setRot(location.getYaw(), location.getPitch());
        handle.setYHeadRot(location.getYaw());
    }

    @Override
    public String toString() {
        return "CraftPlayer{" + name + "}";
    }
}
