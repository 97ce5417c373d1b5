/*
 * Shows the users who liked one photo as a list that loads page by page. The scroll listener asks
 * for the next page with request 235 once the last row is visible, passing the last loaded user's
 * timestamp, and GetWhoLikedRequestListener appends the result. loadingMore blocks a second
 * request until any callback arrives, reachedEnd stops paging after an empty page, and the empty
 * view shows only when the first page is empty. LikedUsersAdapter draws each user and marks
 * inactive accounts.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.UserUtil;

public class PhotoWhoLikedFragment extends Fragment {

    private TextView emptyView;
    private ListView usersList;

    private LikedUsersAdapter adapter;

    private long photoId;

    /**
     * loadingMore is true from sending a request until its listener reports success or any of the
     * three errors, while reachedEnd is set only by an empty page and never reset.
     */
    private boolean loadingMore = false;
    private boolean reachedEnd = false;

    /**
     * Age is included only when above zero and city only when longer than two characters, while
     * country is always added; age 25, city "Oslo" and country "Norway" join as the age plural,
     * "Oslo" and "Norway" with ", ".
     */
    private String buildUserInfo(LikedUser user) {
        List<String> userInfo = new ArrayList<String>();

        if (user.getAge() > 0) {
            userInfo.add(PluralHelper.getPluralString(getActivity(), R.plurals.ages, user.getAge()));
        }
        if (user.getCity() != null && user.getCity().length() > 2) {
            userInfo.add(user.getCity());
        }
        userInfo.add(user.getCountry());

        return TextUtils.join(", ", userInfo);
    }

    /**
     * onCreateView reads the photo id back from the "id" key.
     */
    public static PhotoWhoLikedFragment newInstance(long photoId) {
        Bundle b = new Bundle();
        b.putLong("id", photoId);

        PhotoWhoLikedFragment fragment = new PhotoWhoLikedFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_photo_who_liked, container, false);

        photoId = getArguments().getLong("id");

        usersList = (ListView) rootView.findViewById(ru.quavinia.android.R.id.users_list);
        emptyView = (TextView) rootView.findViewById(ru.quavinia.android.R.id.likes_empty);
        adapter = new LikedUsersAdapter(getActivity(), new ArrayList<LikedUser>());

        usersList.setAdapter(adapter);
        usersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadingMore) {
                    return;
                }
                if (reachedEnd) {
                    return;
                }

                // With no rows, the last visible position is -1 and equals count - 1, so the first
                // onScroll loads page one without last_tms.
                if (absListView.getLastVisiblePosition() == absListView.getCount() -1) {
                    loadingMore = true;

                    Request request = new Request(235);
                    request.put("photo_id", photoId);
                    if (absListView.getCount() > 0) {
                        // The last row's timestamp is the paging cursor for the next page.
                        request.put("last_tms", ((LikedUser) absListView.getItemAtPosition(absListView.getCount() - 1)).getLastTimestamp());
                    }
                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetWhoLikedRequestListener(getActivity()));
                }
            }
        });

        return rootView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView userInfo;
        TextView userName;
    }

    class GetWhoLikedRequestListener extends DefaultRequestListener {
        public GetWhoLikedRequestListener(Context c) {
            super(c);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onRequestFinished(Request request, Bundle result) {
            super.onRequestFinished(request, result);

            ArrayList<LikedUser> users = result.getParcelableArrayList("users");
            // A non-empty page is added only while the fragment is attached, using
            // ArrayAdapter.addAll on API 11 and above and ArrayAdapterHelper below that.
            if (users.size() > 0) {
                if (getActivity() != null) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        adapter.addAll(users);
                    } else {
                        ArrayAdapterHelper.addAll(adapter, users);
                    }
                    adapter.notifyDataSetChanged();
                }
                reachedEnd = users.isEmpty();
            } else {
                // An empty page ends paging, and the empty message appears only when the list
                // holds no rows at all.
                reachedEnd = true;

                if (usersList.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            loadingMore = false;
        }

        /**
         * Every error path clears loadingMore, so the next scroll can retry the same page.
         */
        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            loadingMore = false;
        }

        @Override
        public void onRequestDataError(Request request) {
            super.onRequestDataError(request);
            loadingMore = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            loadingMore = false;
        }
    }

    class LikedUsersAdapter extends ArrayAdapter<LikedUser> {
        public LikedUsersAdapter(Context context, ArrayList<LikedUser> testRatings) {
            super(context, R.layout.list_item_liked_user, testRatings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LikedUser user = getItem(position);

            ViewHolder h;
            // A recycled row keeps its holder in the tag; otherwise the row is inflated if needed
            // and a new holder is stored on it.
            if (convertView != null && convertView.getTag() != null) {
                h = (ViewHolder) convertView.getTag();
            } else {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.list_item_liked_user, null);
                }

                h = new ViewHolder();
                h.avatar = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.avatar);
                h.userName = (TextView) convertView.findViewById(ru.quavinia.android.R.id.user_name);
                h.userInfo = (TextView) convertView.findViewById(ru.quavinia.android.R.id.user_info);

                convertView.setTag(h);
            }

            boolean isAccAlive = UserUtil.isActive(user.getStatus());

            h.userName.setText(user.getName());
            h.userInfo.setText(buildUserInfo(user));

            // Gender "b" gets the male placeholder and any other value the female one; the
            // placeholder stays unless an image is loaded over it.
            if (user.getGender().equals("b")) {
                h.avatar.setImageResource(R.drawable.male);
            } else {
                h.avatar.setImageResource(R.drawable.female);
            }

            // Color and strike-through are set both ways because recycled rows may still carry the
            // previous user's style.
            if (isAccAlive) {
                h.userName.setTextColor(getResources().getColor(R.color.list_user_name));
                h.userName.setPaintFlags(h.userName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); // cancel flag
            } else {
                h.userName.setTextColor(getResources().getColor(R.color.list_user_deleted));
                h.userName.setPaintFlags(h.userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // set flag
            }

            String avatar = user.getAvatarUrl();
            ImageLoader loader = ImageLoader.getInstance();
            // An image is loaded only for an active user with a non-empty, valid avatar; otherwise
            // any pending load on this view is cancelled, so a recycled row does not receive
            // another user's picture.
            if (isAccAlive
                    && !TextUtils.isEmpty(avatar)
                    && PhotosUtils.isValidAvatar(user)) {
                loader.displayImage(avatar, h.avatar);
            } else {
                loader.cancelDisplayTask(h.avatar);
            }

            // Active users open their profile with source whosLike, while inactive ones get
            // UserUtil's listener built from their status.
            if (isAccAlive) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.openProfileFromSource(getContext(), user.getId(), NavigationSource.whosLike);
                    }
                });
            } else {
                convertView.setOnClickListener(new UserUtil.DeleteUserClickListener(getContext(), user.getStatus()));
            }

            return convertView;
        }
    }
}
