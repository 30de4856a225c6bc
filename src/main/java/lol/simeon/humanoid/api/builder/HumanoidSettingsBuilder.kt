/*
 * Collects humanoid settings in mutable fields and turns them into one HumanoidSettings value when
 * build is called. Identity is held as a single HumanoidIdentity that the name, uuid and skin
 * members replace through copy, so each change keeps the other identity fields. The movement,
 * navigation and debug sections start from default settings. Each call to their block function
 * seeds a nested builder with the current section, applies the block and stores the result, so
 * repeated calls add to earlier changes rather than reset them. build reads the fields as they
 * currently stand.
 */
package lol.simeon.humanoid.api.builder

import java.util.UUID

import lol.simeon.humanoid.api.HumanoidIdentity
import lol.simeon.humanoid.api.settings.HumanoidDebugSettings
import lol.simeon.humanoid.api.settings.HumanoidMovementSettings
import lol.simeon.humanoid.api.settings.HumanoidNavigationSettings
import lol.simeon.humanoid.api.settings.HumanoidSettings

/**
 * Mutable builder for [HumanoidSettings].
 */
public class HumanoidSettingsBuilder {
    /**
     * Each builder draws a fresh random UUID, so two builders left at their defaults yield
     * different uuids.
     */
    public var identity: HumanoidIdentity =
        HumanoidIdentity(
            uuid = UUID.randomUUID(),
            name = "Humanoid",
        )
    public var showInTab: Boolean = false
    public var maxHealth: Double = 20.0
    public var initialHealth: Double = 20.0
    public var invincible: Boolean = false
    private var movementSettings: HumanoidMovementSettings = HumanoidMovementSettings()
    private var navigationSettings: HumanoidNavigationSettings = HumanoidNavigationSettings()
    private var debugSettings: HumanoidDebugSettings = HumanoidDebugSettings()

    /**
     * name and uuid have no storage of their own; they read from and write into identity.
     */
    public var name: String
        get() = identity.name
        set(value) {
            identity = identity.copy(name = value)
        }

    public var uuid: UUID
        get() = identity.uuid
        set(value) {
            identity = identity.copy(uuid = value)
        }

    public fun skin(
        texture: String?,
        signature: String? = null,
    ) {
        // Calling skin with only a texture also sets the signature back to null, because the
        // default argument overwrites any earlier signature.
        identity = identity.copy(skinTexture = texture, skinSignature = signature)
    }

    public fun movement(block: HumanoidMovementSettingsBuilder.() -> Unit) {
        movementSettings = HumanoidMovementSettingsBuilder(movementSettings).apply(block).build()
    }

    public fun navigation(block: HumanoidNavigationSettingsBuilder.() -> Unit) {
        navigationSettings = HumanoidNavigationSettingsBuilder(navigationSettings).apply(block).build()
    }

    public fun debug(block: HumanoidDebugSettingsBuilder.() -> Unit) {
        debugSettings = HumanoidDebugSettingsBuilder(debugSettings).apply(block).build()
    }

    public fun build(): HumanoidSettings =
        HumanoidSettings(
            identity = identity,
            showInTab = showInTab,
            maxHealth = maxHealth,
            initialHealth = initialHealth,
            invincible = invincible,
            movement = movementSettings,
            navigation = navigationSettings,
            debug = debugSettings,
        )
}
