/*
 * Lets the user edit a list of interest names. The names come from the ProfileInterest array
 * passed to newInstance and are shown in a swipe-menu list, where the single swipe action deletes
 * an entry; a text field with an add button appends new ones. interestNames is the working list
 * shared by the delete handler, the add button and saveInterests. Tapping the accept image in the
 * custom action bar joins the names and sends them as request 220, together with the login stored
 * by newInstance.
 */
package ru.quavinia.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.views.ArrayWrapperAdapter;
import ru.quavinia.android.views.swipemenulistview.SwipeMenu;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuCreator;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuItem;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuListView;

public class UserInterestsEditFragment extends Fragment {


    /**
     * Set only from the arguments while the view is built; after that only the names taken from it
     * are used.
     */
    private ProfileInterest[] interests;
    /**
     * This is the list that gets saved. Add and delete must change it together with adapter, or
     * the saved names and the shown list would differ.
     */
    private List<String>      interestNames;
    private SwipeMenuListView interestsList;
    /**
     * The label is visible only while at least one interest exists.
     */
    private TextView          yourInterestsView;
    private ArrayWrapperAdapter<String> adapter;
    /**
     * Gives each row one swipe item, with a transparent background, the value 200 passed to b and
     * the ic_delete resource. It is index 0 in the menu click handler.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void a(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(i());
            deleteItem.a(new ColorDrawable(Color.TRANSPARENT));
            deleteItem.b(200);
            deleteItem.a(R.drawable.ic_delete);
            menu.a(deleteItem);
        }
    };

    /**
     * Example: names ["music", "travel"] are sent as "music___travel", and an empty list sends an
     * empty string. The login is the one stored by newInstance, and SaveSettingsRequestListener
     * handles the response.
     */
    private void saveInterests() {
        Request request = new Request(220);
        request.a("interests", TextUtils.join("___", interestNames));
        request.a("login", g().getString("login"));

        MyLoveRequestManager.a(i()).a(request, new SaveSettingsRequestListener(i()));
    }

    /**
     * Stores the array under "interests" and the login under "login"; the view-building method and
     * saveInterests read these keys back.
     */
    public static UserInterestsEditFragment newInstance(ProfileInterest[] interests, String login){
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("interests", interests);
        bundle.putString("login", login);
        UserInterestsEditFragment fragment = new UserInterestsEditFragment();
        fragment.g(bundle);
        return fragment;
    }

    /**
     * interestNames must already be filled, since the adapter is built over it.
     */
    private void initList(View view) {

        interestsList = (SwipeMenuListView) view.findViewById(ru.quavinia.android.R.id.profile_interests);
        adapter = new InterestAdapter(i(), interestNames);
        interestsList.setAdapter(adapter);
        interestsList.setMenuCreator(menuCreator);

        interestsList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void a(int position) {
            }

            @Override
            public void b(int position) {
            }
        });

        interestsList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean a(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // delete
                        interestNames.remove(adapter.getItem(position));
                        adapter.a(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Empty input is ignored. A non-empty name is added to both the adapter and interestNames, the
     * label is shown, and the field is cleared for the next entry. Text is added as typed, so
     * duplicates and surrounding spaces are kept.
     */
    private void setupAddButton(View view) {
        final EditText input = (EditText) view.findViewById(ru.quavinia.android.R.id.input_interest);
        ImageButton button = (ImageButton) view.findViewById(ru.quavinia.android.R.id.btn_add_profile_interest);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String interest = input.getText().toString();
                if (!TextUtils.isEmpty(interest)) {

                    adapter.a(interest);
                    adapter.notifyDataSetChanged();
                    interestNames.add(interest);
                    if(interestNames.size() > 0){
                        yourInterestsView.setVisibility(View.VISIBLE);
                    } else {
                        yourInterestsView.setVisibility(View.GONE);
                    }
                    input.setText("");

                }
            }
        });
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here: the names must be built from the arguments before initList binds the
        // adapter over them, and the label must be found before its visibility is set.
        final View view = inflater.inflate(R.layout.block_profile_interest_edit, container, false);

        yourInterestsView = (TextView) view.findViewById(ru.quavinia.android.R.id.your_interests_view);

        e(true);

        if (g() != null) {
            interests = (ProfileInterest[]) g().getParcelableArray("interests");
        }

        setupActionBar();

        interestNames = new ArrayList<String>();
        // Each ProfileInterest contributes the value of its a() as one name. The array must be
        // non-null at this point.
        for (ProfileInterest interest : interests) {
            interestNames.add(interest.a());
        }

        if(interestNames.size() > 0){
            yourInterestsView.setVisibility(View.VISIBLE);
        } else {
            yourInterestsView.setVisibility(View.GONE);
        }

        initList(view);
        setupAddButton(view);

        return view;
    }

    /**
     * Either branch ends in setupSimpleActionBar. Any other activity type leaves the action bar as
     * it is.
     */
    public void setupActionBar() {
        if (i() instanceof NavigationDrawerActivity) {
            setupSimpleActionBar((NavigationDrawerActivity) i());
        } else if (i() instanceof ActionBarActivity) {
            setupSimpleActionBar((ActionBarActivity) i());
        }
    }

    /**
     * Puts a custom title view into the action bar, with the edit_interests string and an accept
     * image. Tapping that image is the only call to saveInterests, so edits are sent only on that
     * tap.
     */
    public void setupSimpleActionBar(ActionBarActivity activity) {
        activity.g().a(false);
        activity.g().c(false);

        View titleView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);

        TextView title = (TextView) titleView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(a(R.string.edit_interests));

        ImageView secondImage = (ImageView) titleView.findViewById(ru.quavinia.android.R.id.second_image);
        secondImage.setImageResource(R.drawable.ic_action_accept);
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInterests();
            }
        });

        activity.g().a(titleView);
        activity.g().d(true);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        return super.a(item);
    }


    private static class InterestAdapter extends ArrayWrapperAdapter<String> {

        private Context context;

        public InterestAdapter(Context ctx, List<String> interests) {
            super(interests);
            context = ctx;
        }

        /**
         * Equal strings get equal ids, because the id is the string's hash code.
         */
        @Override
        public long getItemId(int id) {
            return getItem(id).hashCode();
        }

        /**
         * A given convertedView is reused as a TextView, matching the list_item_interest root that
         * is inflated when there is none.
         */
        @Override
        public View getView(int id, View convertedView, ViewGroup parent) {
            TextView view = (TextView) convertedView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(context).inflate(
                        R.layout.list_item_interest, parent, false);
            }

            view.setText(getItem(id));

            return view;
        }
    }

}
