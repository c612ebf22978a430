/*
 * One row of a reservation query: a title and status, a second title and status for water, and a
 * background value. The fields are private with no setters, so values can only arrive by
 * reflection, such as from a JSON parser.
 */
package app.core.base.model;

/** 预约查询的一行. */
public class AppointmentItem {
    private String title;
    private int status;
    private String waterTitle;
    private int waterStatus;
    private int background;

    public String getTitle() { return title; }
    public int getStatus() { return status; }
    public String getWaterTitle() { return waterTitle; }
    public int getWaterStatus() { return waterStatus; }
    public int getBackground() { return background; }
}
