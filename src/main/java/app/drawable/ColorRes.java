/*
 * Copies the module's colour resource ids from the generated R into constants. The values are
 * resource ids, not colours, so they must be resolved through a Context or Resources before use.
 */
package app.drawable;

/** The utility module's colours, as the generated R gives them. */
public final class ColorRes {
    private ColorRes() {}

    /**
     * Field names copy the resource names exactly, so renaming a colour resource means renaming
     * its field.
     */
    public static final int base_color = R.color.base_color;
    public static final int bill_mc = R.color.bill_mc;
    public static final int bill_re = R.color.bill_re;
    public static final int color_11a9f5 = R.color.color_11a9f5;
    public static final int color_333333 = R.color.color_333333;
    public static final int color_999999 = R.color.color_999999;
    public static final int color_cccccc = R.color.color_cccccc;
    public static final int color_fcdc38 = R.color.color_fcdc38;
    public static final int red = R.color.red;
    public static final int text_hint = R.color.text_hint;
    public static final int txt_one = R.color.txt_one;
    public static final int txt_three = R.color.txt_three;
    public static final int txt_two = R.color.txt_two;
    public static final int white = R.color.white;
}
