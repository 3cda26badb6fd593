/*
 * Drives each Runner command end to end. Each test writes parameter, model and class files into
 * the temporary folder, runs Runner there as a child JVM, and reads back the histograms, rankings
 * and matrices it leaves. The models are a box, its turned copy and a six-point star in two
 * formats, so tests can check that normalizing makes differently placed copies give equal
 * histograms. Outputs are read back through GlobalHistogram and CLAList rather than parsed by
 * hand.
 */
package edu.daldabex.mag262;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job: each starts Runner in a child JVM whose working directory is a temporary folder,
 * since Runner reads params.dat and writes revised.cla there and ends its error paths with
 * System.exit.
 */
class RunnerTest {
	@TempDir
	Path dir;
	
	record Run(int code, String out) { }
	
	/**
	 * Uses the current JVM and class path, merges stderr into stdout and writes both to one file,
	 * which each call overwrites. A run longer than 60 seconds is killed and fails the test.
	 */
	private Run ghist(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(
				System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "edu.daldabex.mag262.Runner"));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("stdout").toFile()).start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("ghist " + String.join(" ", args) + " did not end");
		}
		return new Run(p.exitValue(), Files.readString(dir.resolve("stdout")));
	}
	
	private void write(String name, String text) throws Exception {
		// Creating parent folders first lets callers pass nested names such as "mdl/sub/m6.off".
		Files.createDirectories(dir.resolve(name).getParent());
		Files.writeString(dir.resolve(name), text);
	}
	
	private double[] hist(String name) {
		return GlobalHistogram.openFromFile(dir.resolve(name).toFile());
	}
	
	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(dir.resolve(name));
	}
	
	/** A 4 x 2 x 1 box as an OFF file, turned by deg degrees about z and moved off the origin. */
	private static String box(double deg) {
		// Corners come from x in {-2,2}, y in {-1,1} and z in {-0.5,0.5}, turned about z and then
		// shifted by (5,-3,1). For example, at 0 degrees the corner (-2,-1,-0.5) becomes
		// (3,-4,0.5).
		double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
		// The OFF header "8 0 0" declares eight vertices and no faces or edges, so only the point
		// set matters.
		StringBuilder off = new StringBuilder("OFF\n8 0 0\n");
		for (int x = -2; x <= 2; x += 4)
			for (int y = -1; y <= 1; y += 2)
				for (double z = -0.5; z <= 0.5; z += 1)
					off.append((x*c - y*s + 5) + " " + (x*s + y*c - 3) + " " + (z + 1) + "\n");
		return off.toString();
	}
	
	/**
	 * Six points on the axes at distances 1, 2 and 3. Their centroid is the origin and each axis
	 * has a different extent.
	 */
	private static final String STAR = "1 0 0\n-1 0 0\n0 2 0\n0 -2 0\n0 0 3\n0 0 -3\n";
	/**
	 * Comment, material, object, normal and group lines sit among the v lines. Since m2 must match
	 * m3's histogram, none of these lines may change the vertex list.
	 */
	private static final String STAR_OBJ = "# exported by hand\nmtllib x.mtl\no star\nv 1 0 0\nv -1 0 0\n"
			+ "v 0 2 0\nvn 0 0 1\ng top\nv 0 -2 0\nv 0 0 3\nv 0 0 -3\nf 1 2 3\nf 4 5 6\n";
	
	/** Writes mdl/: a box, the box turned, a star as OBJ and as OFF, and the star with its centre. */
	private void models() throws Exception {
		// "1 2 1.5" is echoed as ORDER(1), SHELLS(2), SIML(1.5).
		write("params.dat", "1 2 1.5\n");
		write("mdl/m1.off", box(0));
		write("mdl/sub/m6.off", box(30));
		write("mdl/m2.obj", STAR_OBJ);
		write("mdl/m3.off", "OFF\n6 0 0\n" + STAR);
		// The same star plus a seventh vertex at the origin, which is its centroid.
		write("mdl/sub/m4.off", "OFF\n7 0 0\n" + STAR + "0 0 0\n");
	}
	
	/** Writes psb/ with the turned box and its axes, and the box with the plain axes. */
	private void psbModels() throws Exception {
		write("params.dat", "1 2 1.5\n");
		// The rotation's columns are written as principal_axes so that m7's info file describes
		// the 30-degree turn.
		double c = Math.cos(Math.toRadians(30)), s = Math.sin(Math.toRadians(30));
		write("psb/m7/m7.off", box(30));
		write("psb/m7/m7_info.txt", "mid 7\ncenter 5 -3 1\nscale 0.4\nprinciple_axes "
				+ c + " " + s + " 0 " + (-s) + " " + c + " 0 0 0 1\nprinciple_values 4 1 0.25\n");
		write("psb/m8/m8.off", box(0));
		write("psb/m8/m8_info.txt", "center 0 0 1\nscale 0.4\nprinciple_axes 1 0 0 0 1 0 0 0 1\n");
	}
	
	/** Checks "distance modelID" lines: as many as histograms, nearest first, model at 0. */
	private void assertRanking(String file, int count, String model) throws Exception {
		List<String> lines = lines(file);
		assertEquals(count, lines.size());
		// Starting at 0 also requires the first distance to be non-negative.
		double last = 0;
		boolean found = false;
		for (String line : lines) {
			String[] parts = line.split(" ");
			double d = Double.parseDouble(parts[0]);
			assertTrue(d >= last, file + " is not nearest first");
			last = d;
			// Model IDs appear as bare numbers, for example "2" for m2.ghist.
			found |= d == 0 && parts[1].equals(model);
		}
		assertTrue(found, model + " is not at 0 in " + lines);
	}
	
	/**
	 * Lines are split on single spaces, so a double space would yield an empty field and make
	 * parseDouble throw.
	 */
	private double[][] matrix(String file) throws Exception {
		return lines(file).stream().map(l -> l.trim().split(" "))
				.map(r -> Arrays.stream(r).mapToDouble(Double::parseDouble).toArray())
				.toArray(double[][]::new);
	}
	
	@Test
	void noArgumentsPrintsEveryCommand() throws Exception {
		Run r = ghist();
		assertEquals(0, r.code());
		// A split limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of usage lines: eight.
		assertEquals(8, r.out().split("java -jar ghist.jar", -1).length - 1);
		for (String command : new String[] {"<MDL_DIR> <OUT_DIR>\n", "--psb", "<OUT_DIR> --vanilla",
				"<(OBJ|OFF)_FILE> <OUT_FILE>\n", "<OUT_FILE> --vanilla", "<MODEL_INFO> <OUT_FILE>",
				"<CLA_FILE> <OUT_FILE>\n", "--generic"})
			assertTrue(r.out().contains(command), command);
	}
	
	@Test
	void paramsDatSetsTheDescriptorOrStops() throws Exception {
		models();
		assertTrue(ghist("mdl", "a").out().contains("ORDER(1), SHELLS(2), SIML(1.5)"));
		// The length is vertices times shells: 42 for order 1, times 2 shells, gives 84.
		assertEquals(42 * 2, hist("a/m1.ghist").length);
		
		// Four numbers switch to the sector form, which gives 26 sectors times 3 shells, or 78
		// values.
		write("params.dat", "8 5 3 0.5\n");
		assertTrue(ghist("mdl", "b").out().contains("H_SEC(8), V_SEC(5), SHELLS(3), SIML(0.5)"));
		assertEquals(26 * 3, hist("b/m1.ghist").length);
		
		// A missing params.dat only prints a notice and exits 0. The defaults then give 642 * 2
		// values.
		Files.delete(dir.resolve("params.dat"));
		Run r = ghist("mdl", "c");
		assertEquals(0, r.code());
		assertTrue(r.out().contains("Parameter file ('params.dat') not found!"));
		assertEquals(642 * 2, hist("c/m1.ghist").length);
		
		// Two numbers is malformed. Runner exits 1 before writing any histogram.
		write("params.dat", "1 2\n");
		r = ghist("mdl", "d");
		assertEquals(1, r.code());
		assertTrue(r.out().contains("Malformed parameter file"));
		assertFalse(Files.exists(dir.resolve("d/m1.ghist")));
	}
	
	@Test
	void histogramsANormalizedModelFolder() throws Exception {
		models();
		assertEquals(0, ghist("mdl", "hist").code());
		// All five models, including those in mdl/sub, land flat in hist.
		assertEquals(5, dir.resolve("hist").toFile().list().length);
		// m4 has a vertex on its centroid.
		assertEquals(1, Arrays.stream(hist("hist/m4.ghist")).sum(), 1e-12);
		// Normalizing turns the box back, so both boxes give one histogram.
		assertArrayEquals(hist("hist/m1.ghist"), hist("hist/m6.ghist"), 1e-12);
		assertArrayEquals(hist("hist/m3.ghist"), hist("hist/m2.ghist"), 1e-12);
	}
	
	@Test
	void histogramsAPsbFolderWithItsInfoFiles() throws Exception {
		psbModels();
		write("psb/m9/m9.off", box(0));
		// m9 has no info file but is still histogrammed.
		assertEquals(0, ghist("psb", "hist", "--psb").code());
		String[] names = dir.resolve("hist").toFile().list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"m7.ghist", "m8.ghist", "m9.ghist"}, names);
		// The info file's axes turn the box back.
		assertArrayEquals(hist("hist/m8.ghist"), hist("hist/m7.ghist"), 1e-12);
		// m9 has no info file, so its own principal axes are used.
		assertArrayEquals(hist("hist/m8.ghist"), hist("hist/m9.ghist"), 1e-12);
	}
	
	@Test
	void histogramsAModelFolderWithoutNormalizing() throws Exception {
		models();
		assertEquals(0, ghist("mdl", "hist", "--vanilla").code());
		assertEquals(5, dir.resolve("hist").toFile().list().length);
		// Without normalizing, the turned box no longer matches the plain one.
		assertFalse(Arrays.equals(hist("hist/m1.ghist"), hist("hist/m6.ghist")));
	}
	
	@Test
	void comparesAModelWithAHistogramFolder() throws Exception {
		models();
		ghist("mdl", "hist");
		assertEquals(0, ghist("hist", "mdl/m2.obj", "ranks.txt").code());
		// All five histograms are ranked, with the star m2 at distance 0 from itself.
		assertRanking("ranks.txt", 5, "2");
	}
	
	@Test
	void comparesAModelWithAnUnnormalizedHistogramFolder() throws Exception {
		models();
		// Both the histogram folder and the query skip normalizing, so m6 matches itself at 0.
		ghist("mdl", "hist", "--vanilla");
		assertEquals(0, ghist("hist", "mdl/sub/m6.off", "ranks.txt", "--vanilla").code());
		assertRanking("ranks.txt", 5, "6");
	}
	
	@Test
	void comparesAPsbModelWithAHistogramFolder() throws Exception {
		psbModels();
		ghist("psb", "hist", "--psb");
		assertEquals(0, ghist("hist", "psb/m7/m7.off", "psb/m7/m7_info.txt", "ranks.txt").code());
		// Only m7 and m8 were histogrammed, so two lines are expected.
		assertRanking("ranks.txt", 2, "7");
	}
	
	@Test
	void writesADistanceMatrixInClaOrder() throws Exception {
		models();
		ghist("mdl", "hist");
		// The file declares 2 classes and 4 models: class boxes holds 6, 2 and 9, and class other
		// holds 1. No m9 histogram exists, so the matrix covers 6, 2 and 1 in that order, and
		// revised.cla keeps three models with 9 dropped.
		write("db.cla", "PSB 1\n2 4\n\nboxes 0 3\n6\n2\n9\n\nother 0 1\n1\n");
		assertEquals(0, ghist("hist", "db.cla", "matrix.dat").code());
		double[][] m = matrix("matrix.dat");
		assertEquals(3, m.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(0, m[i][i]);
			for (int j = 0; j < 3; j++)
				assertEquals(m[i][j], m[j][i]);
		}
		// Row 0 is m6 and column 2 is m1.
		assertEquals(0, m[0][2], 1e-12);	// m6 and m1 are one box
		assertTrue(m[0][1] > 0);
		CLAList revised = new CLAList(dir.resolve("revised.cla").toFile());
		assertEquals(List.of(6, 2), revised.getClasses().get(0).getModelList());
		assertEquals(3, revised.getNumberModels());
	}
	
	@Test
	void writesAGenericDistanceMatrix() throws Exception {
		// The two feature vectors are (0,0) and (3,4). The expected 25 equals 3*3 + 4*4, the
		// squared Euclidean distance between them.
		write("feat/f1.txt", "0 0\n");
		write("feat/f2.txt", "3 4\n");
		write("db.cla", "PSB 1\n1 2\n\nall 0 2\n2\n1\n");
		assertEquals(0, ghist("feat", "db.cla", "matrix.txt", "--generic").code());
		assertArrayEquals(new double[][] {{0, 25}, {25, 0}}, matrix("matrix.txt"));
	}
	
	@Test
	void refusesAClaFileAboveVersionOneOrWithWrongCounts() throws Exception {
		write("feat/f1.txt", "0 0\n");
		// There are three cases: version 2; two classes declared but one given; two models
		// declared but one given. Each must exit 1.
		for (String cla : new String[] {"PSB 2\n1 1\nall 0 1\n1\n", "PSB 1\n2 1\nall 0 1\n1\n",
				"PSB 1\n1 2\nall 0 1\n1\n"}) {
			write("db.cla", cla);
			assertEquals(1, ghist("feat", "db.cla", "matrix.dat", "--generic").code(), cla);
			// No earlier pass writes matrix.dat, so a write by any of the three cases fails here.
			assertFalse(new File(dir.toFile(), "matrix.dat").exists());
		}
	}
}
