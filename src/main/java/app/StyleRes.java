package app;

import com.lanmenix.smartandroid_standard.R;

/** The utility module's dialog style, as the generated R gives it. */
public final class StyleRes {
    private StyleRes() {}

    public static final int dialog_untran = R.style.dialog_untran;
}
