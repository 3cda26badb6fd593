package edu.daldabex.mag262;

import java.util.ArrayList;

/**
 * The ShapeDescriptor defines a series of locations and the
 * sectors they belong to when used as a spherical shape descriptor.
 */
public class ShapeDescriptor {
	private ArrayList<Vertex3D> points;
	private SphereApproximator sphere;
	private double radius;
	private int shells;
	
	/**
	 * Instantiate a new spherical shape descriptor.
	 * @param radius Radius of the bounding sphere
	 * @param shells Number of shells in the shape descriptor
	 * @param sphere A spherical approximator which determines the sectors of each point
	 */
	public ShapeDescriptor(double radius, int shells, SphereApproximator sphere) {
		this.sphere = sphere;
		this.radius = radius;
		this.shells = shells;
		
		calculateLocations();
	}
	
	private void calculateLocations() {
		points = new ArrayList<Vertex3D>();
		
		// For example, radius 2 with 2 shells gives sep 1, so the shell points sit at r = 0.5 and
		// r = 1.5.
		double r, sep = radius / shells;
		int sectors = sphere.numVerts();
		
		for (int i = 0; i < shells; i++) {
			// Place the shell's points halfway through its radial band
			r = sep*(i + 0.5);
			ArrayList<Vertex3D> temp = sphere.getVertsScaled(r);
			for (int j = 0; j < sectors; j++) {
				// Points are stored shell by shell, so the point for shell s and sector k is at
				// index s × sectors + k.
				points.add(temp.get(j));
			}
		}
	}
	
	/**
	 * Returns a copy of the shape descriptor's points locations.
	 */
	public ArrayList<Vertex3D> getPoints() {
		ArrayList<Vertex3D> copy = new ArrayList<Vertex3D>();
		for (Vertex3D p : points) {
			copy.add(new Vertex3D(p));
		}
		return copy;
	}
	
	/**
	 * Returns bounding sphere radius.
	 */
	public double getRadius() {
		return radius;
	}
	
	/**
	 * Returns number of shells in the shape descriptor.
	 */
	public int getNumShells() {
		return shells;
	}
	
	/**
	 * Returns number of sectors in each shell in the shape descriptor.
	 */
	public int getNumSectors() {
		return sphere.numVerts();
	}
	
	/**
	 * Returns the number of unique points in the shape descriptor.
	 */
	public int getNumPoints() {
		// Always equals shells × sectors.
		return points.size();
	}
}
