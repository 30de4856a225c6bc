/*
 * Turns a player UUID into the signed texture of its profile, either by blocking profile
 * completion or by an asynchronous profile update. Both paths check the shared cache first. They
 * store only results with a non-blank texture, so failed lookups are retried on the next call and
 * successful ones are reused until clearCache drops them.
 */
package lol.simeon.humanoid.core.skin

import com.destroystokyo.paper.profile.PlayerProfile
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit

object MojangSkinResolver {
    private val cache = ConcurrentHashMap<UUID, ResolvedSkin>()

    fun resolve(skinUuid: UUID): ResolvedSkin {
        val cached = cache[skinUuid]
        if (cached != null) return cached

        val profile = Bukkit.getServer().createProfile(skinUuid)
        // A thrown exception counts the same as a false result and yields an empty skin.
        val completed = runCatching { profile.complete(true) }.getOrDefault(false)
        val resolved = if (!completed) {
            ResolvedSkin(null, null)
        } else {
            toResolvedSkin(profile)
        }

        if (resolved.isResolved()) {
            cache[skinUuid] = resolved
        }
        return resolved
    }

    fun resolveAsync(skinUuid: UUID): CompletableFuture<ResolvedSkin> {
        val cached = cache[skinUuid]
        if (cached != null) {
            return CompletableFuture.completedFuture(cached)
        }

        val profile = Bukkit.getServer().createProfile(skinUuid)
        // handle turns both a failed future and a null profile into an empty skin instead of
        // passing the error on, so the returned future completes normally.
        return profile.update().handle { updated, throwable ->
            val resolved = if (throwable != null || updated == null) {
                ResolvedSkin(null, null)
            } else {
                toResolvedSkin(updated)
            }

            if (resolved.isResolved()) {
                cache[skinUuid] = resolved
            }
            resolved
        }
    }

    /**
     * A null argument empties the whole cache, while a UUID removes only that entry.
     */
    fun clearCache(skinUuid: UUID? = null) {
        if (skinUuid == null) {
            cache.clear()
            return
        }
        cache.remove(skinUuid)
    }

    private fun toResolvedSkin(profile: PlayerProfile): ResolvedSkin {
        // The property name is matched case-insensitively, and a profile without it gives a null
        // texture and signature.
        val textures = profile.properties.firstOrNull { it.name.equals("textures", ignoreCase = true) }
        return ResolvedSkin(
            texture = textures?.value,
            signature = textures?.signature,
        )
    }

    data class ResolvedSkin(
        val texture: String?,
        val signature: String?,
    ) {
        fun isResolved(): Boolean = !texture.isNullOrBlank()
    }
}
