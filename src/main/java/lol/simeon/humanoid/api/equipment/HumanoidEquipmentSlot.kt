/*
 * Six slot keys, two hands and four armor positions, for equipment.
 */
package lol.simeon.humanoid.api.equipment

enum class HumanoidEquipmentSlot {
    MAIN_HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
}
