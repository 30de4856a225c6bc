package lol.simeon.humanoid.core.equipment

import lol.simeon.humanoid.api.equipment.HumanoidEquipmentController

/** Runtime view of the humanoid equipment controller. */
interface HumanoidEquipmentRuntime : HumanoidEquipmentController
