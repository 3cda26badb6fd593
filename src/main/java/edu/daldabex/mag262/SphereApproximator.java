package edu.daldabex.mag262;

import java.util.ArrayList;

/**
 * Produces approximations of a sphere as polyhedrons.
 * 
 */
public class SphereApproximator {
	
	/**
	 * The golden ratio, or the ratio of the golden section.
	 * <p>
	 * It is the only positive number x with (x2-1) = x, or x=(1+sqrt(5))/2
	 */
	private final double PHI = 1.618033988749895;
	
	/**
	 * List of vertices
	 * <p>
	 * Coordinates will be on the surface of a sphere centered on the
	 * origin with a radius of {@code radius}
	 */
	private ArrayList<Vertex3D> verts;
	
	/**
	 * Faces of the polyhedron.
	 * <p>
	 * Each entry is a triangle whose x, y and z hold the indices in
	 * {@code verts} of its three vertices.
	 * <p>
	 * This will be {@code null} if there are no faces, that is, if this
	 * approximates a sphere in a parameterized manner.
	 */
	private ArrayList<Vertex3D> faces;
	
	/**
	 * The radius of this approximation polyhedron
	 */
	private double radius = 1;
	
	
	/**
	 * Creates an empty {@code SphereApproximator}
	 */
	private SphereApproximator() {
		//never used
	}
	
	/**
	 * Approximates the sphere a sphere with meridians (azimuths)
	 * and parallels (inclinations).
	 * <p>
	 * Points are counted from north to south and counter-clockwise
	 * from east.
	 * <p>
	 * A horizontal (inclinational) parallel of the sphere is defined by
	 * <i>r = sin(inc) , z = cos(inc) </i>.
	 * <p>
	 * Azimuth has a range between 0 and 2&#960;, inclination has a range
	 * between 0 and &#960;.
	 * <p>
	 * No quadrilateral faces are provided (that is, no polygonal faces
	 * at all, so that GL_LINE_LOOP can be used for the meridians/azimuths).
	 * 
	 * @param horizontal The number of azimuths (between poles)
	 * @param vertical The number of parallels (including poles)
	 */
	public SphereApproximator(int horizontal, int vertical) {
		// With vertical = 5 parallels including both poles, this leaves 4 gaps, so each
		// inclination step is PI/4; horizontal = 8 gives azimuth steps of PI/4 as well.
		vertical--;//Adjust this because of counting on both poles
		double sinc = Math.PI/vertical, sazi = 2*Math.PI/horizontal;
		// The poles are added separately, so only the inner rings are generated: 5 parallels leave
		// 3 rings, giving 2 + 3*8 = 26 vertices, with the rings starting at index 2.
		vertical--;
		double inc, azi=0;
		verts = new ArrayList<Vertex3D>();
		//North Pole
		verts.add(new Vertex3D(0,0,1));
		//South Pole
		verts.add(new Vertex3D(0,0,-1));
		inc = 0;
		//Loop through parallels from N to S
		for(int i=0; i<vertical; i++) {
			// Incrementing before use skips the north pole at inc = 0, which is already added; the
			// last ring stops one step short of PI, the south pole.
			inc += sinc;
			azi = 0;
			//Loop through azimuths E to W (CCW in OpenGL)
			for(int a=0; a<horizontal; a++) {
				// This is the ring radius in the XY plane; with z = cos(inc) every vertex lies on
				// the unit sphere, matching the default radius of 1.
				double lxy = Math.sin(inc);
				verts.add(new Vertex3D(
						lxy*Math.cos(azi),
						lxy*Math.sin(azi),
						Math.cos(inc)
						));
				azi += sazi;
			}
		}
	}
	
	/**
	 * Approximates a sphere as an icosahedron (20 triangular faces) with
	 * additional vertices and faces for a specified number of subdivisions
	 * @param order Subdivisions of the icosahedron to achieve approximation;
	 * with 0 or less the plain icosahedron is kept.
	 */
	public SphereApproximator(int order) {
		//Circumradius of the icosahedron, sqrt(PHI*PHI+1)
		radius = 1.902113032590307;
		verts = new ArrayList<Vertex3D>();
		//Adds the vertices of an icosahedron to work from
		//Points in the YZ plane
		verts.add(new Vertex3D(0,1,PHI));
		verts.add(new Vertex3D(0,1,-PHI));
		verts.add(new Vertex3D(0,-1,PHI));
		verts.add(new Vertex3D(0,-1,-PHI));
		//Points in the XY plane
		verts.add(new Vertex3D(1,PHI,0));
		verts.add(new Vertex3D(1,-PHI,0));
		verts.add(new Vertex3D(-1,PHI,0));
		verts.add(new Vertex3D(-1,-PHI,0));
		//Points in the XZ plane
		verts.add(new Vertex3D(PHI,0,1));
		verts.add(new Vertex3D(PHI,0,-1));
		verts.add(new Vertex3D(-PHI,0,1));
		verts.add(new Vertex3D(-PHI,0,-1));
		//The vertices comprising faces of an icosahedron
		faces = new ArrayList<Vertex3D>();
		faces.add(new Vertex3D(0,4,8));
		faces.add(new Vertex3D(0,4,6));
		faces.add(new Vertex3D(0,6,10));
		faces.add(new Vertex3D(0,2,10));
		faces.add(new Vertex3D(0,8,2));
		
		faces.add(new Vertex3D(1,4,6));
		faces.add(new Vertex3D(1,4,9));
		faces.add(new Vertex3D(1,3,9));
		faces.add(new Vertex3D(1,3,11));
		faces.add(new Vertex3D(1,6,11));
		
		faces.add(new Vertex3D(2,5,8));
		faces.add(new Vertex3D(2,5,7));
		faces.add(new Vertex3D(2,7,10));
		
		faces.add(new Vertex3D(3,5,9));
		faces.add(new Vertex3D(3,5,7));
		faces.add(new Vertex3D(3,7,11));
		
		faces.add(new Vertex3D(4,8,9));
		faces.add(new Vertex3D(5,8,9));
		
		faces.add(new Vertex3D(6,10,11));
		faces.add(new Vertex3D(7,10,11));
		//And subdivide if necessary, that is the whole point
		for(int i=0; i<order; i++) {
			// Each pass quadruples the face count: order 1 gives 80 faces and 42 vertices, order 2
			// gives 320 faces and 162 vertices.
			subdivide();
		}
	}
	
	/**
	 * Subdivides each face (triangle) into 4.
	 * <p>
	 * Every face is and must remain a triangle.
	 */
	private void subdivide() {
		ArrayList<Vertex3D> newFaces = new ArrayList<Vertex3D>();
		Vertex3D f,a,b,c;
		int ai, bi, ci;
		//Every face in {faces} must be 3D
		//Loop through currently existing faces and subdivide
		for(int i=0; i<faces.size(); i++) {
			f = faces.get(i);
			// Adjacent faces share each edge, so the same midpoint is computed twice, once from
			// each face, with the endpoints in opposite roles.
			a = verts.get((int)f.x).midpoint(verts.get((int)f.y));
			b = verts.get((int)f.y).midpoint(verts.get((int)f.z));
			c = verts.get((int)f.z).midpoint(verts.get((int)f.x));
			//Adjust joining vertices for circumscribed radius
			a.scaleToLength(radius);
			b.scaleToLength(radius);
			c.scaleToLength(radius);
			//The indices of the new vertices
			ai = vertContains(a);
			// Reusing an existing index keeps shared edges joined; without it each face would get
			// its own copy of the vertex. Because the lookup is a linear scan, each pass takes
			// time proportional to faces times vertices.
			if(ai == -1) {
				//If it does not contain the vertice, add it
				ai = verts.size();
				verts.add(a);
			}
			//Do for b
			bi = vertContains(b);
			if(bi == -1) {
				bi = verts.size();
				verts.add(b);
			}
			//Do for c
			ci = vertContains(c);
			if(ci == -1) {
				ci = verts.size();
				verts.add(c);
			}
			// The three corner triangles each keep one original vertex, and the fourth, built only
			// from midpoints, fills the centre.
			newFaces.add(new Vertex3D(ai,f.x,ci));
			newFaces.add(new Vertex3D(f.y,ai,bi));
			newFaces.add(new Vertex3D(bi,ci,f.z));
			newFaces.add(new Vertex3D(ai,ci,bi));
		}
		// The new faces go into a separate list, so the loop above only walks the faces that
		// existed when it began.
		faces = newFaces;
	}
	
	
	/**
	 * Tells whether or not {@code verts} contains a copy (equal within
	 * an epsilon) of the specified {@code Vertex3D}.
	 * <p>
	 * This is a linear search over all vertices.
	 * @param v The vertex to check
	 * @return The index in {@code verts} of the first item to equal v,
	 * or -1 if none can be found
	 */
	private int vertContains(Vertex3D v) {
		// The first match wins, and epsilon equality means near-duplicates also map to an existing
		// index.
		for(int i=0; i<verts.size(); i++) {
			if(v.equals(verts.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Duplicates and scales the vertices of this SphereApproximator
	 * @param radius The radius to which to scale the result
	 * @return A new ArrayList<Vertex3D> containing the vertices
	 */
	public ArrayList<Vertex3D> getVertsScaled(double radius) {
		// A negative length would flip each vertex through the origin, so the sign is dropped.
		radius = Math.abs(radius);
		ArrayList<Vertex3D> newVerts = new ArrayList<Vertex3D>();
		for(int i=0; i<verts.size(); i++) {
			// Copying first means scaling never alters the stored vertices.
			Vertex3D v = new Vertex3D(verts.get(i));
			v.scaleToLength(radius);
			newVerts.add(v);
		}
		return newVerts;
	}
	
	/**
	 * @return The radius of this approximator
	 */
	public double getRadius() {
		return radius;
	}
	
	/**
	 * @return A copy of the vertices of this approximator
	 */
	public ArrayList<Vertex3D> getVerts() {
		ArrayList<Vertex3D> copy = new ArrayList<Vertex3D>();
		for(Vertex3D v : verts) {
			copy.add(new Vertex3D(v));
		}
		return copy;
	}
	
	/**
	 * @return An ArrayList<Vertex3D> containing the verts of each face.
	 * This will be {@code null} if this approximator has no faces
	 */
	public ArrayList<Vertex3D> getFaces() {
		// Only the parameterized constructor leaves faces null.
		if(faces == null) {
			return null;
		}
		ArrayList<Vertex3D> copy = new ArrayList<Vertex3D>();
		for(Vertex3D f : faces) {
			copy.add(new Vertex3D(f));
		}
		return copy;
	}
	
	/**
	 * @return The number of vertices in this object, or 0 if there are none
	 */
	public int numVerts() {
		return verts.size();
	}
	
	/**
	 * @return The number of faces in this object, or 0 if there are none
	 */
	public int numFaces() {
		return (faces == null)? 0 : faces.size();
	}
	
	
}
