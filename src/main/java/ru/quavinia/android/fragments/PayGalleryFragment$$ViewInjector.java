/*
 * Binds the pay-gallery fragment's views from an inflated layout into its fields, wires one click
 * handler, and later clears those fields again. inject looks up each view by resource id through
 * the Finder, casts it to the field's declared type and assigns it. reset sets the same eleven
 * fields back to null. The two calls pair up: inject runs once the layout exists, and reset runs
 * when the views go away, so the fragment keeps no references to an old view tree.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;
import ru.quavinia.android.views.HorizontalListView;

public class PayGalleryFragment$$ViewInjector<T extends PayGalleryFragment> implements ButterKnife.Injector<T> {
    /**
     * Every lookup is required, so a missing id makes findRequiredView fail with the quoted text
     * naming the field; the layout must contain all eleven ids. From the fragment, source is the
     * root view inflated in onCreateView.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The seek bar's id is up_count while the field is optionsSeek. The fragment uses its
        // progress as an index into five-entry tables, so the bar's values must stay within 0 to
        // 4.
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.up_count, "field 'optionsSeek'"), R.id.up_count, "field 'optionsSeek'");
        target.optionsSeek = (SeekBar) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.pay_gallery, "field 'payGalleryButton' and method 'setPhotoInGallery'"), R.id.pay_gallery, "field 'payGalleryButton'");
        target.payGalleryButton = (Button) view;
        // The debouncing listener drops clicks that come too close together before forwarding to
        // doClick. The fragment's paymentInProgress flag separately blocks repeated payments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setPhotoInGallery();
            }
        });
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery, "field 'listView'"), R.id.gallery, "field 'listView'");
        target.listView = (HorizontalListView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.pay_description, "field 'description'"), R.id.pay_description, "field 'description'");
        target.description = (TextView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery_photo_1, "field 'galleryPhoto1'"), R.id.gallery_photo_1, "field 'galleryPhoto1'");
        target.galleryPhoto1 = (TextView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery_photo_2, "field 'galleryPhoto2'"), R.id.gallery_photo_2, "field 'galleryPhoto2'");
        target.galleryPhoto2 = (TextView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery_photo_3, "field 'galleryPhoto3'"), R.id.gallery_photo_3, "field 'galleryPhoto3'");
        target.galleryPhoto3 = (TextView) view;
        // No label exists for four photos; the five labels match the photo counts 1, 2, 3, 5 and
        // 10 that the fragment uses.
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery_photo_5, "field 'galleryPhoto5'"), R.id.gallery_photo_5, "field 'galleryPhoto5'");
        target.galleryPhoto5 = (TextView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.gallery_photo_10, "field 'galleryPhoto10'"), R.id.gallery_photo_10, "field 'galleryPhoto10'");
        target.galleryPhoto10 = (TextView) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.photos_container, "field 'photosContainer'"), R.id.photos_container, "field 'photosContainer'");
        target.photosContainer = (ViewGroup) view;
        view = (View) finder.castView((View) finder.findRequiredView(source, R.id.current_money_amount, "field 'currentMoneyAmount'"), R.id.current_money_amount, "field 'currentMoneyAmount'");
        target.currentMoneyAmount = (TextView) view;
    }

    /**
     * Nulls exactly the fields that inject assigned. The click listener set on the button is not
     * removed here.
     */
    @Override public void reset(T target) {
        target.optionsSeek = null;
        target.payGalleryButton = null;
        target.listView = null;
        target.description = null;
        target.galleryPhoto1 = null;
        target.galleryPhoto2 = null;
        target.galleryPhoto3 = null;
        target.galleryPhoto5 = null;
        target.galleryPhoto10 = null;
        target.photosContainer = null;
        target.currentMoneyAmount = null;
    }
}
