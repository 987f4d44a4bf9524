// Stand-in for the AmazingListView library's adapter base (com.foound.widget, not on any
// registry): a BaseAdapter with sections whose rows bind their own section header and which
// tells the list how to draw the pinned header. Own code, only what the app uses.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    /** The pinned header is not drawn. */
    public static final int PINNED_HEADER_GONE = 0;
    /** The pinned header is drawn at the top of the list. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The pinned header is pushed up by the next section's first row. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** Shows or hides the in-row section header of a row. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Fills the pinned header for the section of position; alpha runs from 0 to 255. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** The row view, as getView would give it. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Asks for a further page of rows; this list never pages, so it is not called. */
    protected abstract void onNextPageRequested(int page);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, isFirstOfSection(position));
        return view;
    }

    /** How the pinned header is drawn when position is the first visible row. */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        // The last row of a section: the next section's header is about to replace this one.
        if (position + 1 < getCount() && getSectionForPosition(position + 1) != getSectionForPosition(position)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    private boolean isFirstOfSection(int position) {
        return position == 0 || getSectionForPosition(position - 1) != getSectionForPosition(position);
    }
}
