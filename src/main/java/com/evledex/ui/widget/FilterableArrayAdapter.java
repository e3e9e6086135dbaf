package com.evledex.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evledex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter-like adapter whose items can be filtered by a prefix.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter in a drop down widget.
     */
    private int dropDownResId;

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int resId;

    /**
     * The resource indicating which textview to use if the inflated resource is
     * not a TextView.
     */
    private int textViewResId = 0;

    /**
     * Contains the list of objects that represent the data of this
     * ArrayAdapter. The content of this list is referred to as "the array" in
     * the documentation.
     */
    private List<T> items;

    /**
     * Lock used to modify the content of {@link #items}. Any write operation
     * performed on the array should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original array of data.
     */
    private final Object lock = new Object();

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever
     * {@link #items} is modified.
     */
    private boolean notifyOnChange = true;

    /**
     * A copy of the original {@link #items}, initialized from and then used instead as soon as
     * the {@link #filter} ArrayFilter is used. {@link #items} will then only contain the filtered values.
     */
    private ArrayList<T> originalItems;

    /**
     * New instance of {@link #filter} for this ArrayAdapter when {@link #getFilter()} is invoked.
     */
    private ListFilter filter;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Constructor
     *
     * @param context The current context.
     * @param items   The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, List<T> items) {
        // The caller's list is kept as is, not copied, so changes made to it are visible until the
        // first filter pass takes its snapshot. Layout and text view ids are fixed here whatever
        // the caller wants.
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResId = R.layout.dcn_select_account_item;
        this.resId = R.layout.dcn_select_account_item;
        this.items = items;
        textViewResId = R.id.dcn_name;
    }

    /**
     * Removes the specified item from the array.
     *
     * @param item The item to remove from the list.
     */
    public final void removeItem(T item) {
        // Once a filter has run, the item is removed only from the snapshot. It stays on screen
        // until the next filter pass rebuilds the visible list.
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.remove(item);
            } else {
                items.remove(item);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * 删除列表项，但无法人为清除filter对列表的影响.
     *
     * @param item The item to remove from the list.
     */
    public final void removeFromList(T item) {
        // Touches only the visible list. The next filter pass rebuilds from the snapshot and
        // brings the item back.
        synchronized (lock) {
            items.remove(item);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Notifies the attached observers that the underlying data has been changed and any View
     * reflecting the data set should refresh itself.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The flag is set back to true after every notify. Nothing here sets it to false, so both
        // remove methods always notify.
        notifyOnChange = true;
    }

    /**
     * Returns the count of {@link #items}.
     *
     * @return The count of {@link #items}.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns object of items.
     *
     * @param position The index of {@link #items} of which object will be returned.
     * @return object of items.
     */
    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns items id.
     *
     * @param position The index of an item in {@link #items}.
     * @return the position itself.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever filtering reorders or drops
        // items.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resId);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        try {
            if (textViewResId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = view.findViewById(textViewResId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            // Non-text items show their toString(), the same text the filter matches against, so
            // what is shown and what is matched agree.
            text.setText(item.toString());
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter();
        }
        return filter;
    }

    /**
     * <p>An array filter constrains the content of the array adapter with a prefix. Each item that does not start with the supplied prefix is removed from the list.</p>
     */
    private final class ListFilter extends Filter {

        /**
         * {@inheritDoc}
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter pass snapshots the current items once. From then on, filtering and
            // removeItem work on the snapshot, and items only holds the latest result. Later
            // changes to the caller's list are no longer seen.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // A null or empty prefix restores a fresh copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case, lowering both sides with the default locale. An item
                // matches if its whole text or any space-separated word starts with the prefix,
                // e.g. "sm" matches "John Smith" through "smith". The break keeps an item from
                // being added twice.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<>(originalItems);
                }
                int count = values.size();
                ArrayList<T> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();
                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the result list. An empty result invalidates the
            // views instead of signalling a change.
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
