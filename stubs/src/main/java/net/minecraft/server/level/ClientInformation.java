// Stand-in of the Paper server for this project: a client's settings (only the default exists here).
package net.minecraft.server.level;

public final class ClientInformation {
    private ClientInformation() {
    }

    public static ClientInformation createDefault() {
        return new ClientInformation();
    }
}
