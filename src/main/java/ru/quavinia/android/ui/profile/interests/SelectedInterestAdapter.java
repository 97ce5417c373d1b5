/*
 * Shows the chosen interests as buttons. Tapping one asks for confirmation in a QuestionDialog,
 * and a yes removes the interest and reports it to the click listener. The adapter keeps the list
 * it was given rather than a copy, so its changes also appear in the caller's list. Changes should
 * go through addInterest and removeInterest so that the matching notify call is made.
 */
package ru.quavinia.android.ui.profile.interests;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.ui.common.QuestionDialog;

public class SelectedInterestAdapter extends RecyclerView.Adapter<SelectedInterestAdapter.ViewHolder> {

    public interface OnSelectedInterestClickListener<T> {
        void onInterestClick(T object);
    }

    private List<WhitelistedInterest> interests;

    private OnSelectedInterestClickListener<WhitelistedInterest> clickListener;

    private FragmentManager fragmentManager;

    private static final String TAG = SelectedInterestAdapter.class.toString();

    public SelectedInterestAdapter(List<WhitelistedInterest> interests, FragmentManager fragmentManager,
                                   OnSelectedInterestClickListener clickListener) {
        this.interests =  interests;
        this.fragmentManager = fragmentManager;
        this.clickListener = clickListener;
    }

    public void addInterest(WhitelistedInterest interest) {
        Log.d(TAG, "------------> addInterest() name = " + interest.getInterestName());
        // The size before adding is the new item's position; with 3 items, the new one is inserted
        // at index 3.
        int lastElementIndex = interests.size();
        interests.add(interest);
        notifyItemRangeInserted(lastElementIndex, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "------------> onBindViewHolder() pos = " + position + " | interest.name = " +
                interests.get(position).getInterestName());
        holder.bind(interests.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_interest_selected, parent, false);
        return new ViewHolder(view);
    }

    public void removeInterest(WhitelistedInterest interest) {
        // indexOf finds the item using equals, and only the first match is removed. An interest
        // that is not in the list changes nothing.
        int pos = interests.indexOf(interest);
        if (pos >= 0) {
            interests.remove(pos);
            notifyItemRemoved(pos);
        }
    }



    @Override
    public int getItemCount() {
        return interests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Button button;
        WhitelistedInterest interest;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.interest_button);
        }

        public void bind(WhitelistedInterest interest) {
            // The field is replaced on every bind, so a recycled holder acts on the interest it is
            // showing now.
            this.interest = interest;
            Log.d(TAG, "-----------> bind: interest.name = " + interest.getInterestName());
            button.setText(interest.getInterestName());
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "---------> onClick(): interest.id = " + interest.getId() +
                    " | name = " + interest.getInterestName());
            QuestionDialog questionDialog = QuestionDialog.createDialog();
            questionDialog.setMessageId(R.string.remove_interest);
            questionDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is removed before the callback runs, so the listener already sees
                    // the list without this interest.
                    removeInterest(interest);
                    clickListener.onInterestClick(interest);
                }
            });
            questionDialog.setNegativeButton(R.string.no, null);
            // Shown through the adapter's fragment manager under a fixed tag.
            questionDialog.show(fragmentManager, "remove_interest_tag");
        }
    }
}
