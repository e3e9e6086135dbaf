/*
 * Caches child-view lookups in a SparseArray stored as the parent view's tag, so repeated findView
 * calls for the same id skip findViewById.
 */
package com.evledex.util;

import android.util.SparseArray;
import android.view.View;

public final class ViewUtils {

    public static <T extends View> T findView(View view, int id) {
        // Expects the tag to hold such an array or nothing; any other tag object fails this cast.
        SparseArray<View> map = (SparseArray<View>) view.getTag();
        if (map == null) {
            map = new SparseArray<View>();
            view.setTag(map);
            View result = view.findViewById(id);
            map.put(id, result);
            return (T) result;
        }
        View result = map.get(id);
        if (result == null) {
            result = view.findViewById(id);
            map.put(id, result);
        }
        return (T) result;
    }
}
