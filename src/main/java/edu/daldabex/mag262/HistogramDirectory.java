package edu.daldabex.mag262;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Walks a model directory tree and writes one .ghist file per model into a single flat output
 * directory. Output names come only from the model's file name, not its subdirectory.
 */
public class HistogramDirectory {
	public static final int NORMALIZE	= 0;
	public static final int MODEL_INFO	= 1;
	public static final int VANILLA		= 2;
	
	private int shells;
	private SphereApproximator sphere;
	private Path storagePath;
	private Path modelPath;
	
	@SuppressWarnings("unused") // Disabling default constructor
	private HistogramDirectory() { }
	
	/**
	 * Generates new global histograms for all 3D model files within 
	 * a given directory path.
	 * Histograms with a .ghist extension are written to a given directory.
	 * @param modelPath An absolute or relative path to a directory containing 3D models.
	 * @param storagePath An absolute or relative path to a directory to store histograms in.
	 * @param shells Number of shells in the histogram's shape descriptor.
	 * @param sphere A spherical approximator to define histogram sectors.
	 */
	public HistogramDirectory(String modelPath, String storagePath, int shells, SphereApproximator sphere) {
		this.modelPath = Paths.get(modelPath);
		this.storagePath = Paths.get(storagePath);
		this.shells = shells;
		this.sphere = sphere;
	}
	
	/**
	 * Generates a directory of {@code .ghist} files
	 * @param mode The mode of histogram generation (See class constants)
	 */
	public void generate(int mode) {
		try {
			// Any failure here is ignored, including the directory already existing, so an
			// existing output directory is reused.
			Files.createDirectory(storagePath);
		} catch (Exception e) { }
		
		// A mode other than the three constants generates nothing but still prints the finished
		// message.
		switch (mode) {
		case NORMALIZE:
			generateAuxNormalize(modelPath.toFile());
			break;
		case MODEL_INFO:
			generateAuxInfo(modelPath.toFile());
			break;
		case VANILLA:
			generateAuxVanilla(modelPath.toFile());
			break;
		}
		// The trailing spaces overwrite leftover progress text, because the progress lines start
		// with a carriage return and no newline.
		System.out.println("\rFinished generating histograms!                  ");
	}
	
	/** Define helper method to recurse through model directories */
	private void generateAuxNormalize(File node) {
		if (node.isDirectory()) {
			for (String filename : node.list()) {
				generateAuxNormalize(new File(node, filename));
			}
		} else {
			// Lowercasing makes the match case-insensitive. The name needs at least one character
			// before a ".off" or ".obj" ending.
			if (node.getName().toLowerCase().matches("[\\s\\S]+((\\.of{2})|(\\.obj))")) {
				Model3D model = new Model3D(node.getAbsolutePath(), true);
				GlobalHistogram hist = new GlobalHistogram(model, shells, sphere);
				// The rename replaces the ".off" or ".obj" ending, in any case. For example,
				// chair.off becomes chair.ghist.
				hist.saveToFile(
						storagePath.toAbsolutePath() + System.getProperty("file.separator")
						+ node.getName().replaceAll("(?i)\\.(off|obj)$", ".ghist"));
				System.out.print("\rGenerating histogram " + node.getName().replaceAll("(\\.off)|(\\.obj)", "") + "       ");
			}
		}
	}
	
	/** Defines helper method to recurse through PSB model directories */
	private void generateAuxInfo(File node) {
		if (node.isDirectory()) {
			for (String filename : node.list()) {
				generateAuxInfo(new File(node, filename));
			}
		} else {
			// Only .off files are taken, because the info file path is derived from the ".off"
			// ending. For example, /m/m12.off pairs with /m/m12_info.txt.
			if (node.getName().toLowerCase().matches("[\\s\\S]+(\\.of{2})")) {
				String filepath = node.getAbsolutePath();
				Model3D model = new Model3D(filepath, filepath.replaceAll("(?i)\\.off$", "_info.txt"));
				GlobalHistogram hist = new GlobalHistogram(model, shells, sphere);
				hist.saveToFile(
						storagePath.toAbsolutePath() + System.getProperty("file.separator")
						+ node.getName().replaceAll("(?i)\\.(off|obj)$", ".ghist"));
				System.out.print("\rGenerating histogram " + node.getName().replaceAll("(\\.off)|(\\.obj)", "") + "       ");
			}
		}
	}
	
	/** Defines helper method to recurse through model directories, saving un-normalized histograms */
	private void generateAuxVanilla(File node) {
		if (node.isDirectory()) {
			for (String filename : node.list()) {
				generateAuxVanilla(new File(node, filename));
			}
		} else {
			if (node.getName().toLowerCase().matches("[\\s\\S]+((\\.of{2})|(\\.obj))")) {
				String filepath = node.getAbsolutePath();
				// Not normalized, so the model is only moved by its bounding sphere.
				Model3D model = new Model3D(filepath, false);
				GlobalHistogram hist = new GlobalHistogram(model, shells, sphere);
				hist.saveToFile(
						storagePath.toAbsolutePath() +
						System.getProperty("file.separator") +
						node.getName().replaceAll("(?i)\\.(off|obj)$", ".ghist"));
				System.out.print("\rGenerating histogram " + node.getName().replaceAll("(\\.off)|(\\.obj)", "") + "       ");
			}
		}
	}
}
