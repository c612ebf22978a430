/*
 * Caches child views per row: findCachedView stores a SparseArray from id to view as the row's tag
 * and fills it lazily, so each id is searched once per row view. The row's tag must hold nothing
 * else, or the cast fails.
 */
package app.adapter2;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 使用SparseArray缓存findViewById查找到的子View
 */
public class CachedViewHolder extends RecyclerView.ViewHolder {
    @SuppressWarnings("unchecked")
	public static <T> T findCachedView(final View view, final int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();

        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);

        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }

	protected CachedViewHolder() {
		super(null);
	}
}
