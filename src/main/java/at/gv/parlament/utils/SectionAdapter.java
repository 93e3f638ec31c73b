/*
 * Flattens sections into one list: each section takes one position for its header when
 * hasSectionHeaderView is true, then one position for each row. locate maps a list position back
 * to a section and row, and getCount sums the same sizes, so both must see the same subclass
 * answers. Headers are a separate view type and cannot be enabled, and row taps reach
 * onRowItemClick as section and row. Each lookup walks the sections from the start.
 */
package at.gv.parlament.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list of sections, each an optional header row followed by its rows. Subclasses give the
 * sections; a tap on a row reaches onRowItemClick with its section and row.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * View type ids; they must stay below getViewTypeCount, which is 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /**
     * Finds the section and row of a list position: {section, row}, with row -1 for a header.
     */
    private int[] locate(int position) {
        // Example: section 0 with a header and 2 rows, section 1 with a header and 3 rows.
        // locate(4) drops the header (3), skips 2 rows (1), drops section 1's header (0), and
        // returns {1, 0}.
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0)
                    return new int[] { section, -1 };
                position--;
            }
            if (position < numberOfRows(section))
                return new int[] { section, position };
            position -= numberOfRows(section);
        }
        // Returned for a position past the last row; getItem, getItemViewType, getView and
        // onItemClick index the result at once, so their position must be below getCount.
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++)
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        // A header position has no item and gives null.
        return place[1] < 0 ? null : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be tapped or selected.
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] < 0)
            return getSectionHeaderView(place[0], convertView, parent);
        return getRowView(place[0], place[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = locate(position);
        // Taps on headers are dropped; id is the list position from getItemId.
        if (place[1] >= 0)
            onRowItemClick(parent, view, place[0], place[1], id);
    }
}
