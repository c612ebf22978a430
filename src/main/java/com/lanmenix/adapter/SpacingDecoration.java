/*
 * Converts the 2 dp gap to pixels once, in the constructor, from the given context, and applies
 * that same offset to every item that RecyclerView asks about.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.util.AppHelper;

/**
 * 网格各格四周留出2dp间隔。
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(Context context) {
        spacing = AppHelper.dpToPx(context, 2);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Each cell gets the offset on all four sides, so two neighbouring cells end up 4 dp
        // apart, while the list's outer edges get only 2 dp.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
