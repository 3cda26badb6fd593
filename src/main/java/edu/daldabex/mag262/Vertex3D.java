package edu.daldabex.mag262;

/**
 * A simple class to provide 3D vertex arithmetic and scaling.
 * 
 * The public variable names x, y, z are reserved for coordinates.
 * 
 * This class is intended for a convenient way to manipulate points in
 * 3D space.
 * 
 */
public class Vertex3D {
	
	/**
	 * The x-coordinate
	 */
	public double x;
	/**
	 * The y-coordinate
	 */
	public double y;
	/**
	 * The z-coordinate
	 */
	public double z;
	/*
	 * Absolute epsilon for comparisons, 2^-53
	 */
	private static final double ABS_EPS = 1.1102230246251565e-16;
	
	/**
	 * Simple constructor for 3D coordinates in Cartesian space
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 * @param z The z-coordinate
	 */
	public Vertex3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Creates a new Vertex3D at array[0], array[1], array[2]
	 * @param coords The coordinates of the new Vertex3D
	 * @throws IndexOutOfBoundsException if {@code coords} has a length less than 3
	 */
	public Vertex3D(double[] coords) {
		// Only the first three entries are read, and any extra entries are ignored.
		this(coords[0], coords[1], coords[2]);
	}
	
	/**
	 * Creates a new Vertex3D that is a copy of the one specified.
	 * @param v A vertex to copy
	 */
	public Vertex3D(Vertex3D v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	
	/**
	 * Adds the specified {@code Vertex} to this {@code Vertex3D}.
	 * @param v The vector to add
	 */
	public void add(Vertex3D v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}
	
	
	/**
	 * Subtracts the specified {@code Vertex3D} from this {@code Vertex3D}.
	 * @param v The vector to subtract
	 */
	public void sub(Vertex3D v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}
	
	
	/**
	 * Multiplies this {@code Vertex3D} by a scalar.
	 * @param s The scalar to multiply by
	 */
	public void times(double s) {
		x *= s;
		y *= s;
		z *= s;
	}
	
	
	/**
	 * Tells whether or not this {@code Vertex3D} has the same magnitude, direction,
	 * etc, as {@code v}.
	 * @param v The vertex to compare
	 * @return {@code true} on a match
	 */
	public boolean equals(Vertex3D v) {
		// This overloads rather than overrides equals(Object), so it applies only where the
		// argument's static type is Vertex3D.
		if(		equalEps(x,v.x) &&
				equalEps(y,v.y) &&
				equalEps(z,v.z)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Adaptively tells whether or not {@code a} is equal some {@code b}
	 * using an epsilon value based on the IEEE 754 spec.
	 * @param a One value to compare
	 * @param b The other value to compare
	 * @return {@code true} if a and b are sufficiently close in value
	 */
	public static boolean equalEps(double a, double b) {
		// A NaN input fails every test below and returns false.
		double diff = Math.abs(b - a);
		// The absolute test covers values near zero, where a relative tolerance would shrink
		// toward nothing.
		if (diff <= ABS_EPS) {  
		    return true;  
		}  
		//Values of different sign are never equal
		if((a < 0f) == (b >= 0f)) {
			return false;	
		}
		// Values that differ by more than ABS_EPS and lie on opposite sides of zero are rejected
		// before the relative test.
		if((b < 0f) == (a >= 0f)) {
			return false;
		}
		// larger additive error in direct proportion to number of  
		// operations on the numbers.  
		double largest = Math.max(Math.abs(a), Math.abs(b));  
		// The tolerance scales with the larger magnitude: for values near 1.9 it allows a
		// difference of about 3.8e-16.
		if (diff <= largest * ABS_EPS * 1.8) {  
		    return true;  
		}  
		return false;
	}
	
	/**
	 * Produces a new Vertex3D that is a result of the midpoint between
	 * this Vertex3D and v.
	 * <p>
	 * This method is more efficient than {@code add(v) ; times (0.5)}.
	 * @param v The other end point
	 * @return The midpoint vector between this Vertex3D and {@code v}
	 */
	public Vertex3D midpoint(Vertex3D v) {
		// Floating-point addition is commutative, so a.midpoint(b) and b.midpoint(a) give
		// identical coordinates, and the shared-edge lookup in SphereApproximator relies on this.
		return new Vertex3D((v.x+x)/2,(v.y+y)/2,(v.z+z)/2);
	}
	
	/**
	 * Produces the square of the distance from this {@code Vertex3D} to {@code v}
	 * in this vertex's coordinate system.
	 * @param v Another Vertex3D to use
	 * @return The square of the distance between this {@code Vertex3D} and {@code v}
	 */
	public double sqDistanceTo(Vertex3D v) {
		double xdiff = v.x-x, ydiff = v.y-y, zdiff = v.z-z;
		return xdiff*xdiff + ydiff*ydiff + zdiff*zdiff;
	}
	
	/**
	 * Calculates the literal distance between this {@code Vertex3D} and {@code v}
	 * in this vertex's coordinate system.
	 * <p>
	 * This method is potentially less efficient than {@code sqDistanceTo(v)}.
	 * @param v Another Vertex3D to use
	 * @return The distance between this {@code Vertex3D} and {@code v}
	 * @see #sqDistanceTo(Vertex3D)
	 */
	public double distanceTo(Vertex3D v) {
		return Math.sqrt(sqDistanceTo(v));
	}
	
	/**
	 * Produces the square of the distance between two vertices specified
	 * by their coordinates as double arrays
	 * <p>
	 * Works with vertices of 2 or more dimensions
	 * @param a coordinates (Cartesian)
	 * @param b another coordinates (Cartesian)
	 * @return The square of the distance between a and b
	 */
	public static double sqDistance(double[] a, double[] b) {
		double diff, result=0;
		// Only a's length is walked; b must have at least as many entries, or an
		// ArrayIndexOutOfBoundsException is thrown.
		for(int i=0; i<a.length; i++) {
			diff = b[i]-a[i];
			result += diff*diff;
		}
		return result;
	}
	
	/**
	 * Produces the current length of this Vertex3D
	 * @return The current length of this Vertex3D
	 */
	public double length() {
		return Math.sqrt(x*x + y*y + z*z);
	}
	
	
	/**
	 * Scales this Vertex3D to the specified length
	 * @param s The length to which to adjust
	 */
	public void scaleToLength(double s) {
		// A zero-length vertex gives 0/0 and NaN coordinates, a negative s reverses the direction,
		// and s = 0 collapses a nonzero vertex to the origin.
		double t = length()/s;
		x /= t;
		y /= t;
		z /= t;
	}
	
	/**
	 * Produces an array representation of this Vertex3D
	 * @return An array of length 3
	 */
	public double[] asArray() {
		return new double[]{x,y,z};
	}
	
	
	@Override
	public String toString() {
		// With only six decimal places, vertices that equals tells apart can print alike.
		return String.format("{%.6f, %.6f, %.6f}",x,y,z);
	}
	
}
