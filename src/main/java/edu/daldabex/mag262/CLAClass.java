/*
 * Holds one class from a .cla listing: its name, its parent's name and the model numbers that
 * belong to it. The copy constructor builds a separate model list, so the copy can be edited
 * without changing the source.
 */
package edu.daldabex.mag262;

import java.util.ArrayList;

public class CLAClass {

    private String name;
    private String parent;
    private ArrayList<Integer> models;

    public CLAClass(String name, String parent, ArrayList<Integer> models) {

        this.name = name;
        this.parent = parent;
        this.models = models;

    }

    public CLAClass(CLAClass other) {

        name = other.name;
        parent = other.parent;
        models = new ArrayList<>();
        for (Integer i : other.models)
            models.add(i);

    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    /**
     * Returns the stored list itself, not a copy, so removals by a caller such as GlobalHistogram
     * change this class directly.
     */
    public ArrayList<Integer> getModelList() {
        return models;
    }

    public int numModels() {
        return models.size();
    }

    @Override
    public String toString() {

        String s = "<" + name + "> class";
        // A parent of "0" (any case) means there is no parent, so the child-of clause is left out.
        if (!parent.equalsIgnoreCase("0"))
            s += " (child of <" + parent + ">)";
        s += "\nIs class of the following " + models.size() + " models:\n";
        for (int i = 0; i < models.size(); i++)
            s += "\t" + models.get(i) + "\n";
        return s;

    }

}
