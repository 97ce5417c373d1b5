/*
 * Shows a user's received gifts as a list and, when the list is the viewer's own, lets them remove
 * a gift's text or the whole gift. newInstance packs the owner flag and the gift list into the
 * arguments bundle. onCreateView reads them back, sets a custom action-bar title and binds the
 * list to UserGiftsAdapter. The adapter fills each row from a Gift and loads images through the
 * shared ImageLoader with imageOptions. On long press it opens a two-choice menu; each confirmed
 * choice updates the adapter at once and then sends a request through MyLoveRequestManager.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;

public class UserGiftsFragment extends Fragment {

    /**
     * Shared by both image loads in every row. There is no placeholder while loading, and the view
     * is reset before each load so a recycled row drops its old bitmap. Results are cached in
     * memory and on disk, fade in over 300 ms, and are decoded as RGB_565 and subsampled by powers
     * of two to keep bitmaps small.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading((Drawable) null)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    /**
     * Handed to the adapter in onCreateView. An ArrayAdapter keeps the list it is given, so
     * remove() in the delete dialog also shrinks this list.
     */
    private ArrayList<Gift> gifts;
    /**
     * True when the list shows the viewer's own gifts; only then does each row get the long-press
     * menu. It stays false if the fragment has no arguments.
     */
    private boolean isMe = false;

    /**
     * The keys "gifts" and "isme" must match the ones read back in onCreateView. Passing them
     * through the arguments bundle keeps them across fragment re-creation.
     */
    public static UserGiftsFragment newInstance(boolean isMe, ArrayList<Gift> gifts){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("gifts", gifts);
        bundle.putBoolean("isme", isMe);
        UserGiftsFragment fragment = new UserGiftsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Responses go to a plain DefaultRequestListener; the clear-text action takes this path.
     */
    private void sendRequest(int operation, String login, long giftId) {
        sendRequestWithListener(operation, login, giftId, new DefaultRequestListener(getActivity()));
    }

    /**
     * Builds a request for the given operation code, carrying the login under "login" and the gift
     * id under "id". It runs the request through the request manager singleton, which reports back
     * to listener.
     */
    private void sendRequestWithListener(int operation, String login, long giftId,
                                         DefaultRequestListener listener) {
        Request request = new Request(operation);
        request.put("login", login);
        request.put("id", giftId);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The action bar is set before the arguments are read and the view is inflated; this needs
        // the fragment to be attached to its activity.
        setupActionBar();
        // Without arguments, isMe keeps false and gifts stays null.
        if(getArguments() != null){
            isMe = getArguments().getBoolean("isme");
            gifts = getArguments().getParcelableArrayList("gifts");
        }

        // The root of fragment_gifts is itself the ListView, which is why the result is cast
        // directly when the adapter is set.
        View view = inflater.inflate(R.layout.fragment_gifts,null);
        ((ListView)view).setAdapter(new UserGiftsAdapter(getActivity(), gifts));

        return view;
    }

    /**
     * Both branches end in the same method. An activity of neither type leaves the action bar
     * untouched.
     */
    public void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupSimpleActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof AppCompatActivity) {
            setupSimpleActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Hides the home icon and the default title and shows a custom view titled with the gifts
     * string in their place. The activity must have a support action bar.
     */
    public void setupSimpleActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View titleView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView title = (TextView) titleView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.gifts));

        activity.getSupportActionBar().setCustomView(titleView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }


    /**
     * Binds each Gift to a list_item_gift row and reuses rows through ViewHolder tags. Most row
     * properties are set in both branches of each check, so a recycled row does not keep the
     * previous gift's state.
     */
    class UserGiftsAdapter extends ArrayAdapter<Gift> {

        UserGiftsAdapter(Context context, ArrayList<Gift> gifts){
            super(context, R.layout.list_item_gift, gifts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Gift gift = getItem(position);
            final ViewHolder holder;
            // A recycled row that has no tag gets a fresh holder built from its own child views
            // instead of a new inflate.
            if(convertView == null || convertView.getTag() == null){
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.list_item_gift, null);
                }
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.avatar);
                holder.userName = (TextView) convertView.findViewById(ru.quavinia.android.R.id.user_name);
                holder.userInfo = (TextView) convertView.findViewById(ru.quavinia.android.R.id.user_info);
                holder.userMessage = (TextView) convertView.findViewById(ru.quavinia.android.R.id.user_message);
                holder.giftImage = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.gift);
                holder.isHidden = (TextView) convertView.findViewById(ru.quavinia.android.R.id.is_hidden);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // canShowDetails comes from the gift's tags and gates the sender colour, the avatar
            // photo and the profile link. hasPhoto is a further gate on the avatar photo.
            boolean canShowDetails = UserUtil.isAllowed(gift.getTags());
            boolean hasPhoto = PhotosUtils.isValidAvatar(gift);

            // An empty getCurrency() value shows the fixed placeholder text and hides the private
            // marker. Otherwise that value is the displayed name and the marker follows
            // isPrivate().
            if(TextUtils.isEmpty(gift.getCurrency())){
                holder.userName.setText("Пользователь пожелал быть скрытым");
                holder.isHidden.setVisibility(View.GONE);
            } else {
                holder.userName.setText(gift.getCurrency());
                holder.isHidden.setVisibility(gift.isPrivate() ? View.VISIBLE : View.GONE);
            }

            // The name is gray when getSenderName() is empty. Otherwise, if details are allowed,
            // it is red for "g" and nav_blue for any other value. Example: sender "g" with details
            // allowed is red, but the same sender with details denied is set to gray below.
            if(TextUtils.isEmpty(gift.getSenderName())){
                holder.userName.setTextColor(getResources().getColor(R.color.gray));
            } else {
                if(canShowDetails) {
                    if (gift.getSenderName().equals("g")) {
                        holder.userName.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.userName.setTextColor(getResources().getColor(R.color.nav_blue));
                    }
                }
            }
            // The strike-through flag is cleared or set with bit masks, so other paint flags on
            // the reused TextView stay as they are. Senders whose details are not allowed end up
            // gray and struck through.
            if(canShowDetails) {
                holder.userName.setPaintFlags(holder.userName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.userName.setTextColor(getResources().getColor(R.color.gray));
                holder.userName.setPaintFlags(holder.userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }



            // The info line and the message are both hidden when empty instead of left blank, so a
            // recycled row shows neither blank space nor the previous gift's text.
            String userinfo = gift.getShortInfo(getContext());
            if(!TextUtils.isEmpty(userinfo)) {
                holder.userInfo.setText(userinfo);
                holder.userInfo.setVisibility(View.VISIBLE);
            } else {
                holder.userInfo.setVisibility(View.GONE);
            }


            if(!TextUtils.isEmpty(gift.getDescription())){
                holder.userMessage.setText(gift.getDescription());
                holder.userMessage.setVisibility(View.VISIBLE);
            } else {
                holder.userMessage.setVisibility(View.GONE);
            }

            // When the image URL is empty, any pending load is cancelled and the gift image view is
            // cleared, so a recycled row can't show the previous gift's image.
            if(!TextUtils.isEmpty(gift.getName())){
                ImageLoader.getInstance().displayImage(gift.getName(), holder.giftImage, imageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.giftImage);
                holder.giftImage.setImageDrawable(null);
            }

            // The photo from getPrice() is loaded only when details are allowed, the URL is
            // non-empty and hasPhoto is true. Otherwise any pending load is cancelled first, so a
            // late result can't overwrite the fallback. The fallback drawable is unknow_user for
            // an empty sender value, female for "g" and male for anything else.
            if(canShowDetails && !TextUtils.isEmpty(gift.getPrice()) && hasPhoto){
                ImageLoader.getInstance().displayImage(gift.getPrice(), holder.avatar, imageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.avatar.setImageDrawable(null);
                if(TextUtils.isEmpty(gift.getSenderName())){
                    holder.avatar.setImageResource(R.drawable.unknow_user);
                } else {
                    if (gift.getSenderName().equals("g")){
                        holder.avatar.setImageResource(R.drawable.female);
                    } else {
                        holder.avatar.setImageResource(R.drawable.male);
                    }
                }
            }

            // The avatar's click listener is replaced on every bind. With details allowed and a
            // thumb URL, a tap opens that profile with the surprise source; otherwise the tap goes
            // to a DeleteUserClickListener built from the gift's tags.
            if(canShowDetails && !TextUtils.isEmpty(gift.getThumbUrl())){
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.openProfileFromSource(getContext(), gift.getThumbUrl(), NavigationSource.surprise);
                    }
                });
            } else {
                holder.avatar.setOnClickListener(new UserUtil.DeleteUserClickListener(getContext(), gift.getTags()));
            }

            // Only the owner's list gets the long-press menu. Item 0 clears the gift's text and
            // item 1 deletes the gift, each only after its own confirmation dialog.
            if(isMe){
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setItems(new String[]{"Удалить текст", "Удалить"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which){
                                    case 0:
                                        AlertDialog.Builder builderInner = new AlertDialog.Builder(
                                                getActivity());
                                        builderInner.setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The description is cleared locally and the list is
                                                        // redrawn before operation 671 is sent, so the row
                                                        // changes without waiting for the response.
                                                        gift.setDescription((String) null);
                                                        notifyDataSetChanged();
                                                        sendRequest(
                                                                671,
                                                                AppPreferences.getInstance().getLogin(), gift.getGiftId());
                                                    }
                                                });
                                        // A null listener just closes the dialog on cancel and
                                        // changes nothing.
                                        builderInner.setNegativeButton(R.string.cancel, null);
                                        TextView tv = (TextView) View
                                                .inflate(getActivity(), R.layout.dialog_delete,
                                                        null);
                                        tv.setText("Вы действительно хотите удалить текст подарка?");
                                        builderInner.setView(tv);
                                        builderInner.show();
                                        break;
                                    case 1:
                                        builderInner = new AlertDialog.Builder(
                                                getActivity());
                                        builderInner.setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The gift leaves the adapter (and with it the gifts
                                                        // list) before operation 670 is sent.
                                                        remove(gift);
                                                        notifyDataSetChanged();
                                                        sendRequestWithListener(
                                                                670,
                                                                AppPreferences.getInstance().getLogin(), gift.getGiftId(),
                                                                new DefaultRequestListener(
                                                                        getActivity()) {
                                                                    @Override
                                                                    public void onRequestFinished(Request request, Bundle resultData) {
                                                                        // After the default handling, the hosting activity's
                                                                        // result is set to RESULT_OK. The null check covers
                                                                        // the fragment having been detached before the
                                                                        // response arrived.
                                                                        super.onRequestFinished(request, resultData);
                                                                        if (UserGiftsFragment.this.getActivity() != null) {
                                                                            UserGiftsFragment.this.getActivity().setResult(
                                                                                    Activity.RESULT_OK);
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                });
                                        builderInner.setNegativeButton(R.string.cancel, null);
                                        tv = (TextView) View
                                                .inflate(getActivity(), R.layout.dialog_delete,
                                                        null);
                                        tv.setText("Вы действительно хотите удалить подарок?");
                                        builderInner.setView(tv);
                                        builderInner.show();
                                        break;
                                }
                            }
                        });
                        builder.show();
                        // Returning true consumes the long press.
                        return true;
                    }
                });
            }

            return convertView;
        }
    }


    /**
     * Caches a row's child views so findViewById runs only when a row first gets its holder. It is
     * static, so it keeps no reference to the fragment.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView  userName;
        TextView  userInfo;
        TextView  userMessage;
        ImageView giftImage;
        TextView  isHidden;
    }
}
