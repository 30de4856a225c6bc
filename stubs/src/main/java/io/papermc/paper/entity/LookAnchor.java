// Stand-in of the Paper server for this project: the part of a player that Player.lookAt aims from.
package io.papermc.paper.entity;

public enum LookAnchor {
    EYES,
    FEET
}
