package app.common.core;

import com.lanmenix.smartandroid_standard.R;

/** The progress dialogs' styles, as the generated R gives them. */
public final class StyleResIds {
    private StyleResIds() {}

    public static final int CustomProgressDialog = R.style.CustomProgressDialog;
    public static final int Custom_Progress = R.style.Custom_Progress;
}
