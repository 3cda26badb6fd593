package edu.daldabex.mag262;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Model classes read from a .cla file. Any read that is malformed, over version 1 or inconsistent
 * ends the whole program with System.exit instead of throwing.
 */
public class CLAList {

    private File file;
    private double version;
    private ArrayList<CLAClass> classes;

    public CLAList(File file) {

        this.file = file;
        init();

    }

    /**
     * This is a deep copy: every CLAClass and its model list is duplicated, so pruning the copy
     * does not change this list.
     */
    public CLAList(CLAList other) {

        file = other.file;
        version = other.version;
        classes = new ArrayList<>();
        for (CLAClass ocla : other.classes)
            classes.add(new CLAClass(ocla));

    }

    //This method is used to create list from given file
    private void init() {

        classes = new ArrayList<>();

        try (Scanner scanner = new Scanner(new FileInputStream(file))) {

            int numberClasses, numberModels;

            //first line should indicate .cla file version (only supporting version 1.0)
            scanner.next();
            // The first token is skipped unread. The second must be digits with an optional dotted
            // part, e.g. "1" or "1.0". Anything that parses above 1 exits.
            String versionText = scanner.next();
            if (versionText.matches("[0-9]+(\\.[0-9]+)?"))
                version = Double.parseDouble(versionText);
            else {
                System.err.println("Error: .cla file is improperly formatted.");
                System.err.println("\tProblem reading version number.");
                System.exit(1);
            }
            if (version > 1) { //just supporting version 1.0
                System.err.println("Error: only supports .cla file version 1.0.");
                System.exit(1);
            }

            //next line should be number of classes and models on database
            numberClasses = scanner.nextInt();
            numberModels = scanner.nextInt();

            //after these two integers, the rest of the file are strings and ints
            //stored in the following format:
            //    class-name   parent-name   model-count   model-number(1)   ...   model-number(n)

            while (scanner.hasNext()) {

                // Records are read token by token, so line breaks inside a record don't matter. A
                // record cut short throws from next() or nextInt() and is not caught here.
                String className = scanner.next();
                String parentClassName = scanner.next();
                int numClassModels = scanner.nextInt();

                ArrayList<Integer> models = new ArrayList<>();
                for (int i = 0; i < numClassModels; i++)
                    models.add(scanner.nextInt());

                classes.add(new CLAClass(className, parentClassName, models));

            }

            //check that given numbers match what was read in
            if (classes.size() != numberClasses) {
                System.err.println("Error: mismatch between number of classes listed and found in .cla file.");
                System.exit(1);
            }
            // The counts are checked only after every record is read. The model total is summed
            // per class, so a model listed under two classes counts twice.
            if (getNumberModels() != numberModels) {
                System.err.println("Error: mismatch between number of models listed and found in .cla file.");
                System.exit(1);
            }

        } catch (IOException e) {
            // Only IOException is caught here. The list is then left empty and the version stays
            // 0.
            System.err.println("Error reading .cla file in CLAList instantiation.");
        }

    }

    /**
     * This writes the layout init reads back: "PSB 1", the class and model counts, then for each
     * class a header line, one model number per line and a blank line. The version is always
     * written as 1, whatever was read.
     */
    public void toFile(String filename) {

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {

            //first line is .cla version and PSB (hehe)
            writer.write("PSB 1\n");

            //second is number of classes, then number of models on database
            writer.write(classes.size() + " " + getNumberModels() + "\n\n");

            for (CLAClass c : classes) {

                ArrayList<Integer> mList = c.getModelList();
                writer.write(c.getName() + " " + c.getParent() + " " + mList.size() + "\n");

                for (int i : mList)
                    writer.write(i + "\n");

                writer.write("\n");

            }

        } catch (IOException e) {
            System.err.println("Error: could not write .cla file.");
        }

    }

    public File getFile() {
        return file;
    }

    public double getVersion() {
        return version;
    }

    public int getNumberClasses() {
        return classes.size();
    }

    /**
     * This is the sum of the per-class list sizes, so duplicates across classes are counted again.
     */
    public int getNumberModels() {
        int numModels = 0;
        for (CLAClass c : classes)
            numModels += c.numModels();
        return numModels;
    }

    public ArrayList<CLAClass> getClasses() { return classes; }

    @Override
    public String toString() {

        String s = "Version " + version + "\n";
        s += getNumberClasses() + " classes\n";
        s += getNumberModels() + " models\n";
        return s;

    }

}
