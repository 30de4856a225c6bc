// Stand-in of the Paper server for this project: a packet the server sends to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
