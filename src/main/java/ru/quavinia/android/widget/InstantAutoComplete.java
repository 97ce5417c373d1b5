/*
 * Autocomplete field that filters with a stored text instead of the typed text. Because
 * enoughToFilter always returns true, filtering runs at any input length. Gaining focus or calling
 * refreshFilter runs the filter on filterText.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

    private static final String TAG = InstantAutoComplete.class.toString();
    /**
     * Starts empty, so any filtering before setFilterText uses an empty string. Calling
     * setFilterText alone does not filter again.
     */
    String filterText = "";

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshFilter() {
        Log.d(TAG, "------------> performFiltering: " + filterText);
        performFiltering(filterText, 0);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getFilter() != null) {
            performFiltering(filterText, 0);
        }
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

}
