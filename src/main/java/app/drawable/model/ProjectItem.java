/*
 * One project row with an id and a name.
 */
package app.drawable.model;

/** 项目的一行 ("prjlist"). */
public class ProjectItem {
    private int id;
    private String name;

    public int getProjectId() { return id; }
    /**
     * getProjectId and getPrjId both return id.
     */
    public int getPrjId() { return id; }
    public String getName() { return name; }
}
