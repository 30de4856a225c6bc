// Stand-in of the Paper server for this project: a point in space (Location implements it).
package io.papermc.paper.math;

public interface Position {
    double x();

    double y();

    double z();
}
