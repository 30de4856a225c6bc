// Stand-in of the Paper server for this project: a player's connection; it keeps every packet sent for tests to read.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }

    /** Every packet sent so far, oldest first (live; tests may clear it). */
    public List<Packet<?>> getSentPackets() {
        return sentPackets;
    }
}
