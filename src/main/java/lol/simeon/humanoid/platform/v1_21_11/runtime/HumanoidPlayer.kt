/*
 * A server-side player entity that reports itself as neither spectator nor creative, whatever its
 * game mode.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import com.mojang.authlib.GameProfile
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

class HumanoidPlayer(
    server: MinecraftServer,
    level: ServerLevel,
    profile: GameProfile,
    clientInformation: ClientInformation
) : ServerPlayer(server, level, profile, clientInformation) {
    /**
     * Both overrides return a constant false, so every caller of these two methods sees a normal
     * player.
     */
    override fun isSpectator(): Boolean = false

    override fun isCreative(): Boolean = false
}
