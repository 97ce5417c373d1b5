/*
 * Builds one profile list block that shows a location map, a location line and up to six contact
 * icons, fed by setters and drawn by one inner view holder. setContacts and setLocation store data
 * and recompute visibility, while setLocationHint only stores text that is read at the next bind.
 * The holder reads the section's address, locationHint and editable fields directly through the
 * inner-class reference, while contacts and coordinates arrive as bind arguments. Taps on the
 * action, map and contact views route back to the three listeners given at construction.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.widget.Section;

class ContactSection extends Section {

    /**
     * Fires for the action view, which is shown and wired only when the section is editable.
     */
    private final View.OnClickListener actionListener;
    /**
     * Fires for taps on the map image; a null value makes such taps do nothing.
     */
    private View.OnClickListener mapListener;
    /**
     * Receives the value string of a tapped contact, not the Contact itself.
     */
    private final OnClickListener<String> contactListener;
    /**
     * Starts empty, so before setContacts runs the section counts as having no contacts.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * A non-empty address means a location exists; bind also passes it to Glide as the image
     * source for the map.
     */
    private String address;
    private String locationHint;
    /**
     * Both coordinates being zero is read by bind as no location set yet, which picks the
     * add-location label over change-location.
     */
    private double latitude;
    private double longitude;
    /**
     * When true the section is always visible and its holder shows the action view.
     */
    private boolean editable;

    ContactSection(boolean editable, View.OnClickListener actionListener, View.OnClickListener mapListener, OnClickListener<String> contactListener) {
        this.editable = editable;
        this.actionListener = actionListener;
        this.mapListener = mapListener;
        this.contactListener = contactListener;
    }

    /**
     * Visible when editable, when there is at least one contact, or when address is non-empty; for
     * example a read-only profile with an empty list and a null address is hidden.
     */
    private void updateVisibility() {
        boolean visible = editable || (contacts != null && !contacts.isEmpty()) || !TextUtils.isEmpty(address);
        setVisible(visible);
    }

    public void setContacts(List<Contact> list) {
        contacts = list;
        updateVisibility();
    }

    public void setLocationHint(String hint) {
        locationHint = hint;
    }

    /**
     * Sets address and coordinates together; the coordinates only choose the label in bind, while
     * the map itself loads from address.
     */
    public void setLocation(String address, double lat, double lng) {
        this.address = address;
        latitude = lat;
        longitude = lng;
        updateVisibility();
    }

    @Override
    public int getContentCount() {
        // Like updateVisibility, an editable section always has its item row, even when empty.
        return !editable && TextUtils.isEmpty(address) && contacts.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_contacts;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    public int getFooterLayoutId() {
        return FooterViewHolder.getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    /**
     * There is a single item row, so position is ignored; latitude and longitude are passed in,
     * while address and locationHint are read from the section.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ContactViewHolder) viewHolder).bind(contacts, latitude, longitude);
    }

    /**
     * One contact entry: a drawable resource for its icon and the value handed to contactListener
     * on tap.
     */
    static class Contact {
        private final int iconRes;
        private final String value;

        Contact(int iconRes, String value) {
            this.iconRes = iconRes;
            this.value = value;
        }
    }

    /**
     * The holder listens to its own action, map and six contact views and tells them apart by view
     * id in onClick.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder
            implements EmptySpacesView, View.OnClickListener {

        private final View locationTitleView;
        private final ImageView mapView;
        private final TextView distanceView;
        private final View socialView;
        /**
         * Six slots in fixed order, contact_1 to contact_6; bind fills them by index, so contacts
         * beyond the sixth are not shown.
         */
        private final List<ImageView> contactViews = new ArrayList<>();

        private final View actionView;

        public ContactViewHolder(View view) {
            super(view);

            actionView = view.findViewById(R.id.action);
            // editable is the section's field, fixed at construction, so this choice is made once
            // per holder rather than on each bind.
            if (editable) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(this);
            } else {
                actionView.setVisibility(View.GONE);
            }

            locationTitleView = view.findViewById(R.id.title_location);

            mapView = view.findViewById(R.id.map);
            mapView.setOnClickListener(this);

            distanceView = view.findViewById(R.id.distance);

            socialView = view.findViewById(R.id.social);

            ImageView contact1View = view.findViewById(R.id.contact_1);
            contact1View.setOnClickListener(this);
            contactViews.add(contact1View);
            ImageView contact2View = view.findViewById(R.id.contact_2);
            contact2View.setOnClickListener(this);
            contactViews.add(contact2View);
            ImageView contact3View = view.findViewById(R.id.contact_3);
            contact3View.setOnClickListener(this);
            contactViews.add(contact3View);
            ImageView contact4View = view.findViewById(R.id.contact_4);
            contact4View.setOnClickListener(this);
            contactViews.add(contact4View);
            ImageView contact5View = view.findViewById(R.id.contact_5);
            contact5View.setOnClickListener(this);
            contactViews.add(contact5View);
            ImageView contact6View = view.findViewById(R.id.contact_6);
            contact6View.setOnClickListener(this);
            contactViews.add(contact6View);
        }

        public void bind(List<Contact> contacts, double lat, double lng) {
            // Computed from the argument, which onBindItemViewHolder takes from the section's
            // contacts field.
            boolean hasContacts = contacts != null && !contacts.isEmpty();

            boolean hasLocation = !TextUtils.isEmpty(address);
            // The map and its title appear only with a non-empty address, which Glide loads as the
            // image source and center-crops.
            if (hasLocation) {
                locationTitleView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);

                GlideApp.with(mapView.getContext())
                        .load(address)
                        .centerCrop()
                        .into(mapView);
            } else {
                locationTitleView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
            }

            // In edit mode distanceView becomes a prompt: both coordinates exactly 0 gives
            // add_location, anything else, for example 0 and 37.6, gives change_location.
            // Read-only mode shows locationHint or hides the view.
            if (editable) {
                distanceView.setVisibility(View.VISIBLE);
                if (lat == 0 && lng == 0) {
                    distanceView.setText(R.string.add_location);
                } else {
                    distanceView.setText(R.string.change_location);
                }
            } else {
                if (!TextUtils.isEmpty(locationHint)) {
                    distanceView.setVisibility(View.VISIBLE);
                    distanceView.setText(locationHint);
                } else {
                    distanceView.setVisibility(View.GONE);
                }
            }

            // All six slots are hidden first because holders are reused; only the first min(size,
            // 6) are shown again, so 8 contacts show 6 slots and 2 contacts show 2 and leave 4
            // hidden.
            for (View contactView : contactViews) {
                contactView.setVisibility(View.GONE);
            }
            if (hasContacts) {
                for (int i = 0; i < Math.min(contacts.size(), contactViews.size()); i++) {
                    Contact contact = contacts.get(i);
                    ImageView contactView = contactViews.get(i);
                    contactView.setImageResource(contact.iconRes);
                    contactView.setVisibility(View.VISIBLE);
                    // The tag carries the Contact to onClick, which reads its value from there.
                    contactView.setTag(contact);
                }
            }

            // The social block depends on contacts alone, independent of location.
            socialView.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // For each branch, a null listener makes the matching tap a no-op.
            switch (view.getId()) {
                case R.id.action:
                    if (actionListener == null) return;
                    actionListener.onClick(view);
                    break;
                case R.id.map:
                    if (mapListener == null) return;
                    mapListener.onClick(view);
                    break;
                case R.id.contact_1:
                case R.id.contact_2:
                case R.id.contact_3:
                case R.id.contact_4:
                case R.id.contact_5:
                case R.id.contact_6:
                    if (contactListener != null) {
                        // The tag set in bind supplies the Contact, and only its value string is
                        // passed on.
                        Contact contact = (Contact) view.getTag();
                        contactListener.accept(contact.value);
                    }
                    break;
            }
        }
    }
}
