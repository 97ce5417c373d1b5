/*
 * Array adapter for geo entities whose drop-down rows reuse the normal row view and show active
 * entities in bold, and whose item ids are the entities' geo ids.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.quavinia.android.vo.GeoEntity;

public class GeoArrayAdapter<T extends GeoEntity> extends ArrayAdapter<T> {

    private Typeface boldTypeface;
    private Typeface normalTypeface;

    public GeoArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        T geo = getItem(position);
        View root = super.getView(position, convertView, parent);
        TextView textView = (TextView) root;

        // Both styles are derived once from the first row's typeface and then cached. The row
        // layout's root must be a TextView for the cast above to work.
        if (boldTypeface == null) {
            boldTypeface = Typeface.create(textView.getTypeface(), Typeface.BOLD);
            normalTypeface = Typeface.create(textView.getTypeface(), Typeface.NORMAL);
        }

        Typeface typeface = geo.isActive() ? boldTypeface : normalTypeface;
        textView.setTypeface(typeface);
        return root;
    }

    @Override
    public long getItemId(int position) {
        T geoEntity = getItem(position);
        // Returns -1 when there is no item at the position.
        return geoEntity == null ? -1 : geoEntity.getGeoId();
    }

}
