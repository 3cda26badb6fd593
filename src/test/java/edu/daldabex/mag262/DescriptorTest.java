/*
 * Checks the sector counts of sphere approximations built from one or two integers. Also checks
 * that the quadratic form distance between two histograms is exactly zero for identical input,
 * positive for differing input and the same in both directions.
 */
package edu.daldabex.mag262;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules the histogram jobs rest on: the sphere's sectors and the distance between histograms. */
class DescriptorTest {
	
	@Test
	void sphereApproximatorsHaveTheirSectorCounts() {
		SphereApproximator ico = new SphereApproximator(1);
		assertEquals(42, ico.numVerts());
		assertEquals(80, ico.numFaces());
		assertEquals(26, new SphereApproximator(8, 5).numVerts());
	}
	
	@Test
	void quadraticFormDistanceIsZeroForTheSameHistogramAndSymmetric() {
		// The histograms take their length from the descriptor's point count, so index 50 below
		// stays in range only while that count exceeds 50.
		ShapeDescriptor shape = new ShapeDescriptor(2, 2, new SphereApproximator(1));
		QuadraticFormDistance qfd = new QuadraticFormDistance(shape.getPoints(), 1.5);
		double[] a = new double[shape.getNumPoints()], b = new double[shape.getNumPoints()];
		a[0] = 0.5; a[3] = 0.5;
		b[1] = 0.25; b[50] = 0.75;
		// A cloned copy must give exactly zero, not merely a small value.
		assertEquals(0, qfd.getDistance(a, a.clone()));
		assertTrue(qfd.getDistance(a, b) > 0);
		// The two directions are compared within 1e-15, not exactly.
		assertEquals(qfd.getDistance(a, b), qfd.getDistance(b, a), 1e-15);
	}
}
