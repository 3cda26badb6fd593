package edu.daldabex.mag262;

import java.util.ArrayList;

/**
 * Computes dᵀAd for d = a - b, where A[i][j] = exp(-theta · distance(p_i, p_j)) and the diagonal
 * is 1. The result is a squared distance; no root is taken.
 */
public class QuadraticFormDistance {
	ArrayList<Vertex3D> form;
	double[] similarity;
	
	@SuppressWarnings("unused")	// Disable the default constructor
	private QuadraticFormDistance() { }
	
	public QuadraticFormDistance(ArrayList<Vertex3D> form, double theta) {
		this.form = new ArrayList<Vertex3D>();
		
		for (Vertex3D p : form) {
			this.form.add(new Vertex3D(p));
		}
		
		calculateSimilarityMatrix(theta);
	}
	
	public void calculateSimilarityMatrix(double theta) {
		// Lower-triangular matrix stored in packed form
		similarity = new double[form.size()*(form.size() + 1)/2];
		
		// Populate diagonal values
		for (int i = 0; i < form.size(); i++) {
			similarity[(i+2)*(i+1)/2 - 1] = 1;
		}
		
		// Populate off-diagonal values
		for (int i = 0; i < form.size(); i++) {
			for (int j = 0; j < i; j++) {
				similarity[(i+1)*i/2 + j] = Math.pow(Math.E, -theta*form.get(i).distanceTo(form.get(j)));
			}
		}
	}
	
	/**
	 * a and b need at least form.size() entries each. The factor 2 covers the mirrored
	 * upper-triangle terms.
	 */
	public double getDistance(double[] a, double[] b) {
		double result = 0;
		double[] d = new double[form.size()];
		
		// Calculate difference vector
		for (int i = 0; i < form.size(); i++) {
			d[i] = a[i] - b[i];
		}
		
		// Add the straight distance formula (used for diagonal elements)
		for (int i = 0; i < form.size(); i++) {
			result += d[i]*d[i];
		}
		
		// Add the off diagonal quadratic pieces
		for (int i = 0; i < form.size(); i++) {
			for (int j = 0; j < i; j++) {
				result += 2 * similarity[(i+1)*i/2 + j] * d[i] * d[j];
			}
		}
		
		return result;
	}
}
