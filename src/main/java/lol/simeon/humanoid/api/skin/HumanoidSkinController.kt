/*
 * Sets, clears or resolves a humanoid's skin, and the async calls report the outcome as a
 * HumanoidSkinState.
 */
package lol.simeon.humanoid.api.skin

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

interface HumanoidSkinController {

    val state: HumanoidSkinState

    fun apply(texture: String?, signature: String? = null): Boolean

    /**
     * Clearing is simply apply with both values null, so apply's null handling defines what
     * clearing does.
     */
    fun clear(): Boolean = apply(
        texture = null,
        signature = null
    )

    fun resolveAndApplyAsync(
        sourceUuid: UUID,
        applyExecutor: Executor? = null
    ): CompletableFuture<HumanoidSkinState>

    fun refresh(applyExecutor: Executor? = null): CompletableFuture<HumanoidSkinState>
}
