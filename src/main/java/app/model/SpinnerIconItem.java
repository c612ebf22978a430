/*
 * Dropdown item whose only field is its text, with no setter.
 */
package app.model;

/** 带图标的下拉项. */
public class SpinnerIconItem {
    private String text;

    public String getText() { return text; }
}
