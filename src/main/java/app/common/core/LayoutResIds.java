package app.common.core;

import com.lanmenix.smartandroid_standard.R;

/** The progress dialogs' layouts, as the generated R gives them. */
public final class LayoutResIds {
    private LayoutResIds() {}

    public static final int custom_progress_dialog = R.layout.custom_progress_dialog;
    public static final int loadingdialog_progress = R.layout.loadingdialog_progress;
}
