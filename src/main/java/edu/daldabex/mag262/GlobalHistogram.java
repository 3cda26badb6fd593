/*
 * Builds a histogram of where a model's vertices lie by counting each vertex at its nearest
 * ShapeDescriptor point and dividing by the vertex count. The histogram can be saved in a sparse
 * text form and loaded back with openFromFile. compareWith ranks a directory of such files by
 * QuadraticFormDistance to this histogram. The static createDistanceMatrix methods load the
 * histogram of every model listed in a .cla file and fill a symmetric pairwise distance matrix.
 * One overload reads sparse files and uses QuadraticFormDistance; the other reads plain value
 * lists and uses squared distance.
 */
package edu.daldabex.mag262;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class GlobalHistogram {

    private ShapeDescriptor shape;
    private double[] histogram;

    /**
     * The descriptor takes the model's bounding-sphere radius, so bin points follow the model's
     * size. The model needs at least one vertex, or the final division computes 0.0/0 and every
     * bin becomes NaN. For example, with 4 vertices of which 3 are nearest bin 2, bin 2 ends at
     * 0.75.
     */
    public GlobalHistogram(Model3D model, int shells, SphereApproximator sphere) {

        shape = new ShapeDescriptor(model.getBoundingSphere().getRadius(), shells, sphere);
        histogram = new double[shape.getNumPoints()];
        Arrays.fill(histogram, 0.0);

        ArrayList<Vertex3D> vertices = model.getVertices();
        ArrayList<Vertex3D> bins = shape.getPoints();

        for (Vertex3D v : vertices) {

            //find closest bin for current vertex
            int nearest = 0;
            // The search starts from bin 0 and uses a strict less-than, so a vertex equally close
            // to two bins goes to the lower index. The descriptor needs at least one point.
            double minSqDist = v.sqDistanceTo(bins.get(nearest));
            for (int i = 1; i < shape.getNumPoints(); i++) {
                double sqDist = v.sqDistanceTo(bins.get(i));
                if (sqDist < minSqDist) {
                    minSqDist = sqDist;
                    nearest = i;
                }
            }

            //increment count for closest bin
            histogram[nearest]++;

        }

        //convert to percents
        for (int i = 0; i < shape.getNumPoints(); i++)
            histogram[i] /= vertices.size();

    }

    /**
     * Delegates to the main constructor with a SphereApproximator built from a single order value.
     */
    public GlobalHistogram(Model3D model, int shells, int order) {
        this(model, shells, new SphereApproximator(order));
    }

    /**
     * Delegates to the main constructor with a SphereApproximator built from horizontal and
     * vertical counts.
     */
    public GlobalHistogram(Model3D model, int shells, int horizontal, int vertical) {
        this(model, shells, new SphereApproximator(horizontal, vertical));
    }

    /**
     * Writes one "distance modelID" line per readable histogram file, nearest first. The
     * similarity matrix is built from this histogram's own bin points, so stored files should use
     * the same bins.
     */
    public void compareWith(String histograms, String resultFile, double similarity) {

        System.out.print("Initializing similarity matrix...");
        QuadraticFormDistance qfd = new QuadraticFormDistance(shape.getPoints(), similarity);
        System.out.println("done.");

        //create results lists to be populated down the road
        ArrayList<Double> distances = new ArrayList<>();
        ArrayList<Integer> modelIDs = new ArrayList<>();

        System.out.print("Comparing model to database...");

        //for each model in database, calculate the distance and add to shortest-to-longest list of similarity
        String[] names = new File(histograms).list();
        // File.list returns null when the path is not a directory or cannot be read.
        if (names == null) {
            System.out.println("Hey, histogram directory given isn't a directory.");
            System.exit(1);
        }
        for (String filename : names) {

            //grab model number from the file name
            int mID = 0;
            // Strips letters and dots to leave the digits. For example, "m123.hist" gives 123. If
            // parsing fails, mID stays 0 and the file is still compared.
            try { mID = Integer.parseInt(filename.replaceAll("[A-Za-z\\.]+", ""));
            } catch (NumberFormatException e) {
                System.err.println("Error: problem extracting model number from file!");
                System.err.println("\tFilename: " + filename);
            }

            double[] other = openFromFile(new File(histograms, filename));
            // openFromFile returns null when the file could not be opened; such files are skipped.
            if (other == null)
                continue;
            double dist = qfd.getDistance(histogram, other);

            // An insertion sort keeps distances ascending. For example, inserting 0.3 into [0.1,
            // 0.4] lands at index 1. Because the test is a strict greater-than, a tie goes after
            // the existing equal entries, and modelIDs is shifted in step so both lists stay
            // aligned.
            if (!distances.isEmpty()) {
                boolean inserted = false;
                for (int i = 0; i < distances.size(); i++) {
                    if (distances.get(i) > dist) {
                        distances.add(i, dist);
                        modelIDs.add(i, mID);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    distances.add(dist);
                    modelIDs.add(mID);
                }
            } else {
                distances.add(dist);
                modelIDs.add(mID);
            }

        }

        System.out.print("done.\nWriting results to " + resultFile + "...");
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile))) {
            for (int i = 0; i < distances.size(); i++)
                writer.write(String.format("%1.15f %d\n", distances.get(i), modelIDs.get(i)));
        } catch (IOException ex) {
            System.out.println("Error creating results file!");
        }

        System.out.println("done.");
    }

    /**
     * Rows and columns follow the .cla order: each class in turn, then its models in listed order.
     * The method returns null if a file error is caught before the matrix is allocated.
     */
    public static double[][] createDistanceMatrix(String histograms, String claFile, String outputFile, ShapeDescriptor shape, double similarity) {

        System.out.print("Initializing similarity matrix...");
        QuadraticFormDistance qfd = new QuadraticFormDistance(shape.getPoints(), similarity);
        System.out.println(" done.");

        double[][] matrix = null;

        try {

            CLAList cList = new CLAList(new File(claFile));

            File file = new File(histograms);
            if (!file.isDirectory()) {
                System.out.println("Hey, histogram directory given isn't a directory.");
                System.exit(1);
            }
            File[] files = file.listFiles();

            System.out.print("Loading histograms...");
            ArrayList<double[]> hists = new ArrayList<>();
            ArrayList<Integer> leftOut = new ArrayList<>();
            for (CLAClass cla : cList.getClasses()) {
                for (Integer m : cla.getModelList()) {
                    boolean found = false;
                    for (File f : files) {
                        String name = f.getName();
                        String mST = name.replaceAll("[A-Za-z\\.]+", "");
                        // Names whose remainder still holds other characters, such as '-' or '_',
                        // are skipped so that parseInt cannot throw.
                        if (mST.matches("[0-9]+")) {
                            int mID = Integer.parseInt(mST);
                            // m is an Integer and mID an int, so this compares numbers, not
                            // references. If several files reduce to the same ID, each one is
                            // added.
                            if (m == mID) {
                                hists.add(openFromFile(new File(histograms, name)));
                                found = true;
                            }
                        }
                    }
                    if (!found)
                        leftOut.add(m);
                }
            }
            System.out.println("done.");

            //for any models left out in the histogram process, remove them from the .cla list and create a
            //new file for use with psbTable.exe
            if (leftOut.size() > 0) {
                System.out.printf("%d models in .cla file were not in histogram directory!\n", leftOut.size());
                for (CLAClass cla : cList.getClasses()) {
                    for (Integer i : leftOut) {
                        // Because i is an Integer, this calls remove(Object), which drops the
                        // first matching model number rather than an element at that index. The
                        // revised list is written to revised.cla in the working directory.
                        if (cla.getModelList().contains(i))
                            cla.getModelList().remove(i);
                    }
                }
                System.out.println("New .cla file created for use with psbTable.exe (revised.cla).");
                cList.toFile("revised.cla");
            }

            // After removal, each remaining model should have exactly one histogram. A mismatch,
            // for example from two files matching one ID, would misalign rows, so the program
            // exits.
            if (hists.size() != cList.getNumberModels()) {
                System.err.println("Error: well, this is weird...check the code to createDistanceMatrix(s,s,s, sd, d) in GlobalHistogram.java");
                System.exit(1);
            }

            int numModels = hists.size();
            // Used only for the printed entry count and the progress percentage.
            int numEntries = numModels * numModels;

            matrix = new double[numModels][numModels];

            System.out.printf("Comparing %d models...\n", numModels);
            System.out.printf("\tMatrix has %d entries.\n", numEntries);

            //first diagonal has to be filled, as distance between identicals is zero.
            for (int i = 0; i < numModels; i++)
                matrix[i][i] = 0;

            System.out.print("\tCreating matrix...");
            int cnt = numModels;
            // Only the lower triangle is computed, and each value is mirrored, which halves the
            // distance calls. cnt starts at n for the diagonal and adds 2 per pair, so it reaches
            // n²; for n = 3 that is 3 + 2·3 = 9.
            for (int i = 0; i < numModels; i++) {
                for (int j = 0; j < i; j++) {
                    matrix[i][j] = matrix[j][i] = qfd.getDistance(hists.get(i), hists.get(j));
                    cnt += 2;
                }
                System.out.printf("\r\tCreating matrix... %.3f%%    ", (cnt * 100.0 / numEntries));
            }

            System.out.println("\r\tCreating matrix... done.        ");

            System.out.println("done.");

            // One row per line, with values separated by spaces and each followed by a trailing
            // space.
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            for (int i = 0; i < numModels; i++) {
                for (int j = 0; j < numModels; j++)
                    writer.write(matrix[i][j] + " ");
                writer.write("\n");
            }
            writer.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("Error reading model ID file!");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error writing output file!");
        }

        return matrix;

    }

    /**
     * Uses the same .cla matching as the other overload, but each file is a plain run of values
     * and the distance is Vertex3D.sqDistance with no similarity matrix.
     */
    public static double[][] createDistanceMatrix(String histograms, String claFile, String outputFile) {

        double[][] matrix = null;

        try {

            CLAList cList = new CLAList(new File(claFile));

            File file = new File(histograms);
            int dimension = 0;
            String filetype = "", prepend = "";

            File[] files = file.listFiles();

            if (file.isDirectory()) {
                for (int i = 0; i < files.length; i++) {
                    // The first file named letters, digits, a dot, then an extension is used only
                    // to report the dimension, file type and prefix. These values are printed but
                    // do not affect loading.
                    if (files[i].getName().matches("[a-zA-z]+[0-9]+\\.[a-zA-Z]+")) {
                        filetype = files[i].getName().replaceAll("[a-zA-z]+[0-9]+\\.", "");
                        prepend = files[i].getName().replaceAll("[0-9]+\\." + filetype, "");
                        //get dimension by counting the values in the file
                        Scanner scanner = new Scanner(files[i]);
                        while (scanner.hasNextDouble()) {
                            dimension++;
                            scanner.nextDouble();
                        }
                        scanner.close();
                        break;
                    }
                }
            } else {
                System.out.println("Hey, histogram directory given isn't a directory.");
                System.exit(1);
            }

            System.out.println("Dimension: " + dimension);
            System.out.println("Filetype: " + filetype);
            System.out.println("Prepend: " + prepend);

            System.out.print("Loading histograms...");
            ArrayList<double[]> hists = new ArrayList<>();
            ArrayList<Integer> leftOut = new ArrayList<>();
            for (CLAClass cla : cList.getClasses()) {
                for (Integer m : cla.getModelList()) {
                    boolean found = false;
                    for (File f : files) {
                        String name = f.getName();
                        String mST = name.replaceAll("[A-Za-z\\.]+", "");
                        if (mST.matches("[0-9]+")) {
                            int mID = Integer.parseInt(mST);
                            if (m == mID) {
                                hists.add(openFromFileStraight(new File(histograms, name)));
                                found = true;
                            }
                        }
                    }
                    if (!found)
                        leftOut.add(m);
                }
            }
            System.out.println("done.");

            //for any models left out in the histogram process, remove them from the .cla list and create a
            //new file for use with psbTable.exe
            if (leftOut.size() > 0) {
                System.out.printf("%d models in .cla file were not in histogram directory!\n", leftOut.size());
                for (CLAClass cla : cList.getClasses()) {
                    for (Integer i : leftOut) {
                        if (cla.getModelList().contains(i))
                            cla.getModelList().remove(i);
                    }
                }
                System.out.println("New .cla file created for use with psbTable.exe (revised.cla).");
                cList.toFile("revised.cla");
            }

            if (hists.size() != cList.getNumberModels()) {
                System.err.println("Error: well, this is weird...check the code to createDistanceMatrix(s,s,s) in GlobalHistogram.java");
                System.exit(1);
            }

            int numModels = hists.size();
            int numEntries = numModels * numModels;

            matrix = new double[numModels][numModels];

            System.out.printf("Comparing %d models...\n", numModels);
            System.out.printf("\tMatrix has %d entries.\n", numEntries);

            //first diagonal has to be filled, as distance between identicals is zero.
            for (int i = 0; i < numModels; i++)
                matrix[i][i] = 0;

            System.out.print("\tCreating matrix...");
            int cnt = numModels;
            for (int i = 0; i < numModels; i++) {
                for (int j = 0; j < i; j++) {
                    // Squared Euclidean distance between the two value arrays, filled in the same
                    // mirrored way as the other overload.
                    matrix[i][j] = matrix[j][i] = Vertex3D.sqDistance(hists.get(i), hists.get(j));
                    cnt += 2;
                }
                System.out.printf("\r\tCreating matrix... %.3f%%    ", (cnt * 100.0 / numEntries));
            }

            System.out.println("\r\tCreating matrix... done.        ");

            System.out.println("done.");

            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            for (int i = 0; i < numModels; i++) {
                for (int j = 0; j < numModels; j++)
                    writer.write(matrix[i][j] + " ");
                writer.write("\n");
            }
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error opening a file!");
        }

        return matrix;

    }

    /**
     * The first line is the bin count, followed by one "index value" line for each bin not within
     * Vertex3D's epsilon of zero. For example, a bin 5 holding 0.25 writes "5
     * 0.250000000000000000".
     */
    public void saveToFile(String filename) {

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {

            writer.write(shape.getNumPoints() + "\n");

            for (int i = 0; i < shape.getNumPoints(); i++)
                if (!Vertex3D.equalEps(histogram[i], 0.0))
                    writer.write(String.format("%d %.18f\n", i, histogram[i]));

        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error creating percent histogram file.");
        }

    }

    /**
     * Reads the format written by saveToFile. It sizes a zero-filled array from the first integer,
     * then reads index-value pairs until the next token is not an integer. Each index must be
     * below that count. The method returns null only if the file cannot be opened.
     */
    public static double[] openFromFile(File file) {

        double[] other = null;

        try (Scanner scanner = new Scanner(new FileInputStream(file))) {
            other = new double[scanner.nextInt()];
            Arrays.fill(other, 0.0);
            while (scanner.hasNextInt())
                other[scanner.nextInt()] = scanner.nextDouble();
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error opening histogram file!");
        }

        return other;

    }

    /**
     * Reads doubles until the first token that is not a double. If the file cannot be opened, it
     * returns an empty array.
     */
    public static double[] openFromFileStraight(File file) {

        ArrayList<Double> other = new ArrayList<>();

        try (Scanner scanner = new Scanner(new FileInputStream(file))) {
            while (scanner.hasNextDouble())
                other.add(scanner.nextDouble());
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error opening histogram file!");
        }

        double[] result = new double[other.size()];
        for (int i = 0; i < other.size(); i++)
            result[i] = other.get(i);
        return result;

    }

}
