/*
 * Reply of "prjlist" with a code, a message and the project rows, each a ProjectItem.
 */
package app.drawable.model;

import java.util.List;

/** "prjlist" 应答. */
public class ProjectListResponse {
    private String code;
    private String message;
    private List<ProjectItem> list;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public List<ProjectItem> getList() { return list; }
}
