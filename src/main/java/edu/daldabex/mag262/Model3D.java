package edu.daldabex.mag262;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Stores 3D geometric model information.
 * Upon instantiation, geometry is optionally normalized and
 * then translated to the origin.
 */
public class Model3D {
	/**
	 * Owned by this model; getVertices hands out copies.
	 */
	private ArrayList<Vertex3D> vertices;
	private BoundingSphere bsphere;
	
	// Disable the default constructor
	@SuppressWarnings("unused")
	private Model3D() { }
	
	/**
	 * Creates a new model from raw vertex data.
	 * @param filename Absolute or relative path to an .obj or .off model file.
	 * @param normalize Use of model normalization routine?
	 */
	public Model3D(String filename, boolean normalize) {
		this.vertices = new ArrayList<Vertex3D>();
		try {
			// A read failure is reported and ends the program.
			readPointsFromFile(filename, vertices);
		} catch (IOException e) {
			System.err.println("Error reading from object file in constructing Model3D object.");
			System.exit(1);
		}
		
		// Centering must come first. Both the mean-length scaling and the covariance in
		// applyPcaTransform measure from the origin.
		if (normalize) {
			subtractMeans(vertices);
			// For example, a mean vertex length of 3 scales every vertex length by 1.5 / 3 = 0.5.
			rescaleByMean(1.5, vertices);
			applyPcaTransform(vertices);
		}
		
		// Built only after all transforms, so it describes the final coordinates.
		this.bsphere = BoundingSphere.boundingBox(vertices);
		this.bsphere.toOrigin(vertices);
	}
	
	/**
	 * Creates a model transformed using the principal axes from a model info file.
	 * @param filename .off file containing model geometry.
	 * @param modelInfo Text file containing model info.
	 */
	public Model3D(String filename, String modelInfo) {
		this.vertices = new ArrayList<Vertex3D>();
		
		/* Read in the points from a raw data file */
		try {
			readPointsFromFile(filename, vertices);
		} catch (IOException e) {
			System.err.println("Error reading from object file in constructing Model3D object.");
			System.exit(1);
		}
		
		/* Use the model info data to transform vertices */
		ModelInfo info = readModelInfo(modelInfo);
		// Only principalAxes from the info file is used. The centering and scaling are recomputed
		// from the vertices, and so are the axes when the info file gives none.
		subtractMeans(vertices);
		rescaleByMean(1.5, vertices);
		if (info.principalAxes == null) {
			applyPcaTransform(vertices);
		} else {
			applyPcaTransform(vertices, info.principalAxes);
		}
		
		this.bsphere = BoundingSphere.boundingBox(vertices);
		this.bsphere.toOrigin(vertices);
	}
	
	/** Returns a copy of the model's vertices */
	public ArrayList<Vertex3D> getVertices() {
		ArrayList<Vertex3D> copy = new ArrayList<Vertex3D>();
		for (Vertex3D v : vertices) {
			copy.add(new Vertex3D(v));
		}
		return copy;
	}
	
	/** Returns a reference to the object's bounding sphere */
	public BoundingSphere getBoundingSphere() {
		return this.bsphere;
	}
	
	/** Returns the distance of the furthest point from origin in a set of points */
	public static double furthestPoint(ArrayList<Vertex3D> points) {
		// The list must be non-empty, because get(0) throws on an empty list.
		double max = points.get(0).length();
		double h;
		for (int i = 1; i < points.size(); ++i) {
			h = points.get(i).length();
			if (h > max) {
				max = h;
			}
		}
		return max;
	}
	
	/** Resizes points so that the furthest point from origin has given length */
	public static void rescale(double radius, ArrayList<Vertex3D> points) {
		// For example, if the furthest point is at 4 and radius is 1.5, a point at length 2 ends
		// up at 0.75. All points at the origin gives max 0 and a division by zero.
		double max = furthestPoint(points);
		for (Vertex3D v : points) {
			v.scaleToLength(v.length() / max * radius);
		}
	}
	
	/** Resizes points so the mean point length is given radius */
	public static void rescaleByMean(double radius, ArrayList<Vertex3D> points) {
		double meanLength = 0;
		
		// Get mean distance
		for (Vertex3D v : points) {
			meanLength += v.length();
		}
		// An empty list gives 0 / 0, which is NaN.
		meanLength /= points.size();
		
		// Rescale all points
		for (Vertex3D v : points) {
			v.times(radius / meanLength);
		}
	}
	
	/** Centers points at origin as required by some transforms */
	public static void subtractMeans(ArrayList<Vertex3D> points) {
		Vertex3D mean = new Vertex3D(0, 0, 0);
		
		// Compute mean
		for (Vertex3D v : points) {
			mean.add(v);
		}
		// An empty list makes this factor 1.0 / 0, so the mean is not finite.
		mean.times(1.0 / points.size());
		
		// Shift points
		for (Vertex3D v : points) {
			v.sub(mean);
		}
	}
	
	/** Applies principal component analysis transformation to vertices */
	public static void applyPcaTransform(ArrayList<Vertex3D> points) {
		double[][] cov_matrix = new double[3][3];	// Covariance matrix
		
		// Zero-out the covariance matrix
		for (int i = 0; i < 3; ++i) {
			Arrays.fill(cov_matrix[i], 0.0);
		}
		
		// Calculate covariance matrix
		double n = 1.0 / (points.size() - 1);
		for (int i = 0; i < points.size(); ++i) {
			cov_matrix[0][0] += points.get(i).x * points.get(i).x * n;
			cov_matrix[0][1] += points.get(i).x * points.get(i).y * n;
			cov_matrix[0][2] += points.get(i).x * points.get(i).z * n;
			
			cov_matrix[1][0] += points.get(i).y * points.get(i).x * n;
			cov_matrix[1][1] += points.get(i).y * points.get(i).y * n;
			cov_matrix[1][2] += points.get(i).y * points.get(i).z * n;
			
			cov_matrix[2][0] += points.get(i).z * points.get(i).x * n;
			cov_matrix[2][1] += points.get(i).z * points.get(i).y * n;
			cov_matrix[2][2] += points.get(i).z * points.get(i).z * n;
		}
		
		// Calculate eigen vectors of covariance matrix
		Matrix cov = new Matrix(cov_matrix);
		EigenvalueDecomposition eig_dec = cov.eig();
		Matrix eigvec_matrix = new Matrix(3,3);
		
		// Order the matrix so largest eigen values have first eigenvectors
		double[] eig_values = eig_dec.getRealEigenvalues();
		double max_v = 0.0;
		int max_i = 0;
		for (int count = 0; count < 3; ++count) {
			max_v = Double.NEGATIVE_INFINITY;
			max_i = 0;
			for (int i = 0; i < 3; ++i) {
				if (eig_values[i] > max_v) {
					max_v = eig_values[i];
					max_i = i;
				}
			}
			for (int i = 0; i < 3; ++i) {
				eigvec_matrix.set(i, count, eig_dec.getV().get(i, max_i));
			}
			max_v = 0.0;
			eig_values[max_i] = Double.NEGATIVE_INFINITY;
		}
		
		// Create a matrix with vertices as columns
		Matrix verts = new Matrix(3, points.size());
		for (int i = 0; i < points.size(); ++i) {
			verts.set(0, i, points.get(i).x);
			verts.set(1, i, points.get(i).y);
			verts.set(2, i, points.get(i).z);
		}
		
		// Apply transform and copy changes
		Matrix new_vert = eigvec_matrix.transpose().times(verts);
		for (int i = 0; i < points.size(); ++i) {
			points.get(i).x = new_vert.get(0, i);
			points.get(i).y = new_vert.get(1, i);
			points.get(i).z = new_vert.get(2, i);
		}
	}
	
	/** Applies a principal component analysis transformation to vertices using the given axes */
	public static void applyPcaTransform(ArrayList<Vertex3D> points, double[][] pcaBasis) {
		// Create matrix with principal axes
		Matrix eigvec_matrix = new Matrix(pcaBasis,3,3);
		
		// Create a matrix with vertices as columns
		Matrix verts = new Matrix(3, points.size());
		for (int i = 0; i < points.size(); ++i) {
			verts.set(0, i, points.get(i).x);
			verts.set(1, i, points.get(i).y);
			verts.set(2, i, points.get(i).z);
		}
		
		// Apply transform and copy changes
		Matrix new_vert = eigvec_matrix.transpose().times(verts);
		for (int i = 0; i < points.size(); ++i) {
			points.get(i).x = new_vert.get(0, i);
			points.get(i).y = new_vert.get(1, i);
			points.get(i).z = new_vert.get(2, i);
		}
	}
	
	/**
	 * Reads model info data from a text file.
	 * Fields not found in the file are left unset.
	 * @param filename A text file containing model info data.
	 * @return Contains markers for expected model info data.
	 */
	public static ModelInfo readModelInfo(String filename) {
		ModelInfo info = new ModelInfo();

		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			// Lines are split on runs of anything other than digits, '.', '-' and '?'. The first
			// token made only of those characters is where the numbers start. If no token matches,
			// firstNum stays 0.
			String line, notNum = "[^\\-?\\.\\d]+", num = "[\\-?\\.\\d]+";
			String[] tokens;
			int firstNum;
			
			line = reader.readLine();
			while (line != null) {
				tokens = line.split(notNum);
				firstNum = 0;
				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i].matches(num)) {
						firstNum = i;
						break;
					}
				}
				
				// Keys are tested in this order, so a line matching an earlier key is never tested
				// for a later one. "principle_axes" and "principle_values" are matched as spelled.
				if (line.contains("center")) {
					info.center = new Vertex3D(
							Double.parseDouble(tokens[firstNum++]),
							Double.parseDouble(tokens[firstNum++]),
							Double.parseDouble(tokens[firstNum++]));
				} else if (line.contains("scale")) {
					info.scale = Double.parseDouble(tokens[firstNum]);
				} else if (line.contains("principle_axes")) {
					// Expects nine numbers given row by row. For example, row "a b c" becomes the
					// first entry of each of the three inner arrays.
					info.principalAxes = new double[][] {
							// Column 1
							{Double.parseDouble(tokens[firstNum]),
							 Double.parseDouble(tokens[firstNum + 3]),
							 Double.parseDouble(tokens[firstNum + 6])},
							// Column 2
							{Double.parseDouble(tokens[firstNum + 1]),
							 Double.parseDouble(tokens[firstNum + 4]),
							 Double.parseDouble(tokens[firstNum + 7])},
							// Column 3
							{Double.parseDouble(tokens[firstNum + 2]),
							 Double.parseDouble(tokens[firstNum + 5]),
							 Double.parseDouble(tokens[firstNum + 8])}
					};
				} else if (line.contains("principle_values")) {
					info.principalValues = new double[] {
							Double.parseDouble(tokens[firstNum++]),
							Double.parseDouble(tokens[firstNum++]),
							Double.parseDouble(tokens[firstNum++])
					};
				}
				line = reader.readLine();
			}			
		} catch (FileNotFoundException e) {
			System.out.println("Model info file not found!");
		} catch (IOException e) {
			System.out.println("Error closing model info file!");
		}
		return info;
	}
	
	// Take a file name of OBJ or OFF format and add the file's vertices to the given list.
	public static void readPointsFromFile(String filename, ArrayList<Vertex3D> vertices)
	throws IOException {
		double x, y, z;
		int numVertices;
		
		// The ending is tested without the dot, like the other extension checks.
		if (filename.toLowerCase().endsWith("off")) {
			FileReader in = new FileReader(filename);
			StreamTokenizer reader = new StreamTokenizer(in);
			// The header is read as: a word token, then vertex, face and edge counts. Only the
			// vertex count is kept.
			reader.nextToken();	// Dismiss the "OFF" token
			
			// Get the number of vertices
			reader.nextToken();
			numVertices = (int) reader.nval;
			// Ignore the faces and edges data
			reader.nextToken();
			reader.nextToken();
			
			// Read the data of each vertex
			for (int i = 0; i < numVertices; i++) {
				reader.nextToken();
				x = reader.nval;
				reader.nextToken();
				y = reader.nval;
				reader.nextToken();
				z = reader.nval;
				
				vertices.add(new Vertex3D(x, y, z));
			}
			in.close();
			
		} else if (filename.toLowerCase().endsWith("obj")) {
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			
			String line = reader.readLine();
			// Every line whose first token is "v" gives a vertex from the next three numbers,
			// wherever it stands. Every other line, such as a comment, a blank line or a face
			// line, is passed over.
			StringTokenizer toker;
			Vertex3D v;
			
			while (line != null) {
				toker = new StringTokenizer(line);
				if (toker.hasMoreTokens() && toker.nextToken().equals("v")) {
					v = new Vertex3D(Double.parseDouble(toker.nextToken()),
							Double.parseDouble(toker.nextToken()),
							Double.parseDouble(toker.nextToken()));
					vertices.add(v);
				}
				
				line = reader.readLine();
			}
			reader.close();
		}
	}
	
	/** Writes the points in a mesh to a file specified by filename */
	public static void writePointsToFile(String filename, ArrayList<Vertex3D> vertices) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
			for (int i = 0; i < vertices.size(); i++) {
				// Write the vertex to file
				writer.write(String.format("%f %f %f\n",
						vertices.get(i).x,
						vertices.get(i).y,
						vertices.get(i).z));
			}
		} catch (IOException e) {
			System.err.println("Problem writing to file.");
		}
	}
	
	/** Stores information from PSB model metadata files */
	static class ModelInfo {
		Vertex3D center;		// Model center
		double scale;			// Model scale factor
		double[][] principalAxes;	// 3x3 set of principal axes
		double[] principalValues;	// Principal values for each axis
		
		public ModelInfo() {	}
	}
}
