/*
 * Dropdown item whose only field is its text, with no setter.
 */
package app.model;

/** 文字下拉项. */
public class SpinnerTextItem {
    private String text;

    public String getText() { return text; }
}
