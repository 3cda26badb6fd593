package edu.daldabex.mag262;

import java.util.ArrayList;

/**
 * Sphere around a vertex set, taken from its axis-aligned bounding box: the center is the box
 * midpoint and the radius is half the box diagonal. For example, box (0,0,0)-(2,2,1) has diagonal
 * 3, so radius 1.5 and center (1,1,0.5).
 */
public class BoundingSphere {

    private double radius;
    private Vertex3D center;

    private BoundingSphere() {
    }

    private BoundingSphere(double radius, Vertex3D center) {

        this.radius = radius;
        this.center = center;

    }

    //static method to create a bounding sphere using bounding box of given vertices
    public static BoundingSphere boundingBox(ArrayList<Vertex3D> vertices) {

        //initialize min and max point on box
        Vertex3D min = new Vertex3D(vertices.get(0));
        // min and max are new objects seeded from the first vertex, so widening them leaves the
        // list unchanged. An empty list throws at get(0).
        Vertex3D max = new Vertex3D(min);

        //find min and max of bounding box
        for (Vertex3D v : vertices) {
            if (v.x < min.x)
                min.x = v.x;
            if (v.x > max.x)
                max.x = v.x;
            if (v.y < min.y)
                min.y = v.y;
            if (v.y > max.y)
                max.y = v.y;
            if (v.z < min.z)
                min.z = v.z;
            if (v.z > max.z)
                max.z = v.z;
        }

        double radius = min.distanceTo(max) / 2;
        Vertex3D center = min.midpoint(max);

        return new BoundingSphere(radius, center);

    }

    /**
     * The points are shifted by the center before the center is zeroed. Reversing the order would
     * subtract a zero vector and leave the points in place.
     */
    public void toOrigin(ArrayList<Vertex3D> points) {

        //move points to origin
        for (Vertex3D v : points)
            v.sub(center);

        //move center to origin
        center.sub(center);

    }

    public double getRadius() {
        return radius;
    }

    public Vertex3D getCenter() {
        return center;
    }

}
