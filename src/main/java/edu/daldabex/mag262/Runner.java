package edu.daldabex.mag262;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class Runner {
	/**
	 * These defaults hold when params.dat is missing or gives a count other than two or three
	 * integers.
	 */
	private static SphereApproximator sphere = new SphereApproximator(3);
	private static int shells = 2;
	private static double similarity = 2.0;
	
	public static void main(String[] rawArgs) {
		
		// params.dat is read from the working directory. Integers are consumed first, so the
		// similarity must not look like an integer. For example, "2 3 1.5" gives ORDER 2, SHELLS
		// 3, SIML 1.5. "2 3 2" is read as H_SEC 2, V_SEC 3, SHELLS 2 and then exits, because no
		// double follows.
		try (Scanner s = new Scanner(new FileInputStream("params.dat"))) {
			ArrayList<Integer> params = new ArrayList<Integer>();
			while (s.hasNextInt()) {
				params.add(s.nextInt());
			}
			if (params.size() == 2) {
				sphere = new SphereApproximator(params.get(0));
				shells= params.get(1);
				System.out.printf("\nORDER(%d), SHELLS(%d)", params.get(0), params.get(1));
			}
			else if (params.size() == 3) {
				sphere = new SphereApproximator(params.get(0), params.get(1));
				shells= params.get(2);
				System.out.printf("\nH_SEC(%d), V_SEC(%d), SHELLS(%d)",
						params.get(0), params.get(1), params.get(2));
			}
			if (s.hasNextDouble()) {
				similarity = s.nextDouble();
				System.out.printf(", SIML(%01.1f)\n", similarity);
			} else {
				System.out.println("Malformed parameter file ('params.dat')!");
				System.exit(1);
			}
		} catch (FileNotFoundException e) {
			System.out.println("\nParameter file ('params.dat') not found!");
			System.out.println("You better be generating a distance matrix...");
		}
		System.out.println();
		
		
		// Print a list of valid operations if no arguments are passed
		if (rawArgs.length == 0) {
			System.out.println("To generate histograms directory:");
			System.out.println("\tjava -jar ghist.jar <MDL_DIR> <OUT_DIR>");
			System.out.println("\tjava -jar ghist.jar <PSB_DIR> <OUT_DIR> --psb");
			System.out.println("\tjava -jar ghist.jar <MDL_DIR> <OUT_DIR> --vanilla\n");
			System.out.println("To compare single model against histogram directory:");
			System.out.println("\tjava -jar ghist.jar <HIST_DIR> <(OBJ|OFF)_FILE> <OUT_FILE>");
			System.out.println("\tjava -jar ghist.jar <HIST_DIR> <(OBJ|OFF)_FILE> <OUT_FILE> --vanilla");
			System.out.println("\tjava -jar ghist.jar <HIST_DIR> <OFF_FILE> <MODEL_INFO> <OUT_FILE>\n");
			System.out.println("To create distance matrix:");
			System.out.println("\tjava -jar ghist.jar <HIST_DIR> <CLA_FILE> <OUT_FILE>");
			System.out.println("\tjava -jar ghist.jar <HIST_DIR> <CLA_FILE> <OUT_FILE> --generic\n");
		}
		
		// Histogram a directory of regular .obj or .off files
		else if (rawArgs.length == 2) {
			new HistogramDirectory(rawArgs[0], rawArgs[1], shells, sphere).generate(HistogramDirectory.NORMALIZE);
		}
		
		// Compare a model, create a distance matrix, or histogram a directory
		else if (rawArgs.length == 3) {
			// User wants to compare a raw model to a database of global histograms.
			if (rawArgs[1].toLowerCase().endsWith("obj") || rawArgs[1].toLowerCase().endsWith("off")) {
				GlobalHistogram hist = new GlobalHistogram(new Model3D(rawArgs[1], true), shells, sphere);
				hist.compareWith(rawArgs[0], rawArgs[2], similarity);
			}
			
			// User wants to create a distance matrix of various sets of global histograms.
			else if (rawArgs[1].toLowerCase().endsWith("cla")) {
				ShapeDescriptor shape = new ShapeDescriptor(2, shells, sphere);
				GlobalHistogram.createDistanceMatrix(rawArgs[0], rawArgs[1], rawArgs[2], shape, similarity);
			}
			
			// User wants to histogram a PSB model directory.
			else if (rawArgs[2].toLowerCase().contains("psb")) {
				new HistogramDirectory(rawArgs[0], rawArgs[1], shells, sphere).generate(HistogramDirectory.MODEL_INFO);
			}
			
			// User wants to histogram a directory of models without normalizing.
			else if (rawArgs[2].toLowerCase().contains("vanilla")) {
				new HistogramDirectory(rawArgs[0], rawArgs[1], shells, sphere).generate(HistogramDirectory.VANILLA);
			}
		}
		
		// Compare a model to global histograms or create a generic distance matrix
		else if (rawArgs.length == 4) {
			// User wants to compare a PSB model to a database of global histograms.
			if (rawArgs[2].toLowerCase().endsWith("txt") && !rawArgs[3].toLowerCase().endsWith("vanilla")
					&& !rawArgs[3].toLowerCase().endsWith("generic")) {
				GlobalHistogram hist = new GlobalHistogram(new Model3D(rawArgs[1], rawArgs[2]), shells, sphere);
				hist.compareWith(rawArgs[0], rawArgs[3], similarity);
			}
			
			// User wants to create a generic distance matrix.
			else if (rawArgs[3].toLowerCase().contains("generic")) {
				// Uses none of the params.dat values.
				GlobalHistogram.createDistanceMatrix(rawArgs[0], rawArgs[1], rawArgs[2]);
			}
			
			// User wants to compare a raw model to a database of NON-NORMALIZED histograms
			else if (rawArgs[3].toLowerCase().contains("vanilla")) {
				GlobalHistogram hist = new GlobalHistogram(new Model3D(rawArgs[1], false), shells, sphere);
				hist.compareWith(rawArgs[0], rawArgs[2], similarity);
			}
		}
	}
}
