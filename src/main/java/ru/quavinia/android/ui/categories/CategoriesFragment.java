/*
 * Hosts a toolbar with a two-segment control that swaps the child page between the favorites list
 * and the blocked list. onCreateView inflates the layout and installs the toolbar as the
 * activity's action bar. It then wires the radio group so each checked change replaces the
 * page_content container through the child fragment manager. Checking the favorites segment right
 * after the listener is attached puts that page in place on first display.
 */
package ru.quavinia.android.ui.categories;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.segmented.SegmentedGroup;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.utils.ActivityUtils;

public class CategoriesFragment extends GalleryFragment {

  /**
   * Pads the segmented group's end edge by base_72dp, then makes the toolbar the support action
   * bar with an up arrow and no title. The cast requires the host to be an AppCompatActivity, and
   * getActivity() must be attached, which holds while onCreateView runs.
   */
  private void setupToolbar(View view) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    SegmentedGroup segmentedGroup = toolbar.findViewById(R.id.segmented);
    ViewCompat.setPaddingRelative(
        segmentedGroup,
        0,
        0,
        view.getResources().getDimensionPixelSize(R.dimen.base_72dp),
        0);
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setHomeButtonEnabled(true);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Lets this fragment add items to the options menu of the action bar installed in
      // setupToolbar.
      setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_categories, container, false);
    setupToolbar(view);

    initViews(view);

    RadioGroup segmentedGroup = view.findViewById(R.id.segmented);
    // Only the two known ids replace the page; any other id leaves the current child in place.
    // Each switch builds a new child fragment, so its list starts again from page 1.
    segmentedGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
        if (checkedId == R.id.favorites) {
            ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.page_content, new UserFavoritesFragment());
        } else if (checkedId == R.id.blocked) {
            ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.page_content, new UserBlockedFragment());
        }
    });
    // Must come after the listener is registered, because check() notifies the listener when the
    // selection changes, and that call shows the favorites page.
    segmentedGroup.check(R.id.favorites);

    RadioButton favoritesButton = view.findViewById(R.id.favorites);
    // An empty StateListDrawable replaces the default radio indicator with one that draws nothing.
    favoritesButton.setButtonDrawable(new StateListDrawable());
    RadioButton blockedButton = view.findViewById(R.id.blocked);
    blockedButton.setButtonDrawable(new StateListDrawable());

    return view;
  }
}
