package lol.simeon.humanoid.core.equipment

import lol.simeon.humanoid.core.bridge.HumanoidEquipmentApplier

/** Creates humanoid equipment controllers. */
object HumanoidEquipmentControllers {
    /** Creates a new controller bound to the given [applier]. */
    fun create(applier: HumanoidEquipmentApplier): HumanoidEquipmentRuntime =
        SimpleHumanoidEquipmentController(applier)
}
