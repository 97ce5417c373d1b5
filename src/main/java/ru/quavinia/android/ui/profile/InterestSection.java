/*
 * Shows a profile's interests as chips in one section row and reports chip taps through a listener
 * that also serves as the section's general click listener. setInterests stores the list, which is
 * read at the next bind, and each bind rebuilds all chips.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import ru.quavinia.android.object.ProfileInterest;

class InterestSection extends BaseSection {

    private final InterestSectionOnClick interestClickListener;
    private List<ProfileInterest> interests;

    InterestSection(boolean showAction, InterestSectionOnClick clickListener) {
        super(R.string.interests, R.string.interests_empty, showAction, clickListener);
        this.interestClickListener = clickListener;
    }

    @Override
    public int getContentCount() {
        // The row exists when interests were set or the action is shown; with null interests and
        // no action the section has no row, while an empty non-null list still gives one.
        return interests == null && !showAction ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_interests;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new InterestViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InterestViewHolder) holder).bind(interests);
    }

    public void setInterests(List<ProfileInterest> profileInterests) {
        interests = profileInterests;
    }

    public interface InterestSectionOnClick extends SectionOnClickListener {
        void onInterestClick(ProfileInterest interest);
    }

    private class InterestViewHolder extends RecyclerView.ViewHolder {
        private final ChipGroup chipGroup;

        InterestViewHolder(View view) {
            super(view);

            chipGroup = view.findViewById(R.id.interests);
        }

        public void bind(List<ProfileInterest> interests) {
            // Chips are cleared first because a reused holder still has those from its previous
            // bind.
            chipGroup.removeAllViews();
            if (interests != null && interests.size() > 0) {
                for (final ProfileInterest interest : interests) {
                    final String name = interest.getInterest();
                    // Each chip is inflated from its own layout with no parent and then added to
                    // the group.
                    final Chip chip = (Chip) View.inflate(chipGroup.getContext(), R.layout.list_item_profile_interest, null);
                    chip.setText(name);

                    chip.setOnClickListener(v -> {
                        interestClickListener.onInterestClick(interest);
                    });

                    chipGroup.addView(chip);
                }

                // The group is only made visible here, never hidden, so with an empty list it
                // keeps whatever visibility the layout or a previous bind left.
                chipGroup.setVisibility(View.VISIBLE);
            }
        }
    }
}
