/*
 * One water reservation row with a name and a state, read-only after parsing.
 */
package app.core.base.model;

/** 水表预约的一行. */
public class WaterAppointItem {
    private String name;
    private int state;

    public String getName() { return name; }
    public int getState() { return state; }
}
