/*
 * Tracks and drives the skin of one humanoid through a platform handle, keeping the latest status
 * in a volatile field that callers read through state. apply pushes a texture at once.
 * resolveAndApplyAsync sets the state to RESOLVING, looks the skin up through MojangSkinResolver
 * and then pushes it, on an executor if one is given. refresh repeats that lookup for the last
 * source UUID.
 */
package lol.simeon.humanoid.core.skin

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import lol.simeon.humanoid.api.skin.HumanoidSkinController
import lol.simeon.humanoid.api.skin.HumanoidSkinState
import lol.simeon.humanoid.api.skin.HumanoidSkinStatus
import lol.simeon.humanoid.core.bridge.HumanoidPlatformHandle

class SimpleHumanoidSkinController(
    private val handle: HumanoidPlatformHandle,
) : HumanoidSkinController {
    @Volatile
    private var currentState: HumanoidSkinState = HumanoidSkinState(HumanoidSkinStatus.NONE)

    override val state: HumanoidSkinState
        get() = currentState

    override fun apply(texture: String?, signature: String?): Boolean {
        val changed = handle.updateSkin(texture, signature)
        currentState = HumanoidSkinState(
            status = if (texture.isNullOrBlank()) HumanoidSkinStatus.NONE else HumanoidSkinStatus.APPLIED,
            sourceUuid = state.sourceUuid,
            hasTexture = !texture.isNullOrBlank(),
            message = if (texture.isNullOrBlank()) "cleared" else "applied",
        )
        return changed
    }

    override fun resolveAndApplyAsync(sourceUuid: UUID, applyExecutor: Executor?): CompletableFuture<HumanoidSkinState> {
        currentState = HumanoidSkinState(status = HumanoidSkinStatus.RESOLVING, sourceUuid = sourceUuid, message = "resolving")
        val result = CompletableFuture<HumanoidSkinState>()

        // On a cache hit the future is already complete, so this callback runs on the calling
        // thread. Otherwise it runs on whichever thread completes the lookup.
        MojangSkinResolver.resolveAsync(sourceUuid).whenComplete { resolved, throwable ->
            if (throwable != null || resolved == null || !resolved.isResolved()) {
                val failed = HumanoidSkinState(
                    status = HumanoidSkinStatus.FAILED,
                    sourceUuid = sourceUuid,
                    hasTexture = false,
                    message = throwable?.message ?: "no textures",
                )
                currentState = failed
                result.complete(failed)
                return@whenComplete
            }

            val applyTask = Runnable {
                val changed = handle.updateSkin(resolved.texture, resolved.signature)
                val finalState = HumanoidSkinState(
                    status = if (changed) HumanoidSkinStatus.APPLIED else HumanoidSkinStatus.RESOLVED,
                    sourceUuid = sourceUuid,
                    hasTexture = true,
                    message = if (changed) "applied" else "resolved",
                )
                currentState = finalState
                result.complete(finalState)
            }

            // Without an executor, the update runs on the callback thread.
            if (applyExecutor != null) {
                applyExecutor.execute(applyTask)
            } else {
                applyTask.run()
            }
        }

        return result
    }

    override fun refresh(applyExecutor: Executor?): CompletableFuture<HumanoidSkinState> {
        // With no source recorded yet, the current state comes back as an already completed future
        // and no lookup is made.
        val source = state.sourceUuid ?: return CompletableFuture.completedFuture(state)
        return resolveAndApplyAsync(source, applyExecutor)
    }

    override fun clear(): Boolean {
        return super.clear()
    }
}
