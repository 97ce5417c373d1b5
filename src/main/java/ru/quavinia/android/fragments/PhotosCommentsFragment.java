/*
 * Shows the comment thread of one photo as a list and lets the user post text or stickers, reply
 * to a comment, and delete or restore comments. onCreateView reads the photo id and the thread
 * owner's login from the arguments, wires the emoji and sticker panels, and starts two async
 * loads: one builds a child StickersFragment from the sticker sets, the other fetches a comment
 * tree that addComment flattens depth-first into the list behind CommentsArrayAdapter. Each send,
 * delete or restore request reloads the whole thread when it finishes, and selectedPosition
 * carries the row to scroll back to across that reload. The shared fields replyTo and stickerUrls
 * feed row rendering: replyTo highlights the comment being answered, and extractImageUrl refills
 * stickerUrls for each row just before getView reads it.
 */
package ru.quavinia.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.object.Comment;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.TimeView;

/**
 * Receives emoji clicks and backspace from the child EmojiconsFragment and sticker picks from the
 * child StickersFragment, applying them to messageField or sending them straight away.
 */
public class PhotosCommentsFragment extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, StickersFragment.OnStickerClickListener {
    private ListView commentsList;
    private ViewGroup commentsParent;
    /**
     * Login of the photo's owner, from the arguments; when it equals currentUserLogin the viewer
     * owns the thread and gets the delete and restore actions and the toggle on removed comments.
     */
    private String login;
    /**
     * Photo id from the arguments, sent as object_id with every request of this thread.
     */
    private long objectId;
    /**
     * Last comments request sent; the load listener compares failing requests against it so only
     * this one clears commentsLoading.
     */
    private Request commentsRequest;
    private Request stickersRequest;
    /**
     * Sticker sets from the last sticker load, used only to build stickersFragment.
     */
    private ArrayList<StickerMessage> stickerMessages = new ArrayList<StickerMessage>();
    private CommentsArrayAdapter commentsAdapter;
    /**
     * Guards loadComments so a second load is not started while one is in flight; cleared on a
     * successful result and on errors of the current request.
     */
    private boolean commentsLoading = false;
    /**
     * Flat depth-first list of the thread, rebuilt on each load; each new adapter is created over
     * this list.
     */
    private ArrayList<Comment> comments;
    /**
     * Bundle from the last load mapping a parent id, written as a string, to its child comments;
     * key "0" holds the top-level ones.
     */
    private Bundle commentsTree;
    private EditText messageField;
    /**
     * Comment the next send answers; its id goes out as parent_id and its row is highlighted. Null
     * means a top-level comment.
     */
    private Comment replyTo;
    private String currentUserLogin;
    /**
     * Adapter row to scroll to after the next reload; -1 means scroll to the end of the list.
     */
    private int selectedPosition = -1;
    /**
     * Sticker image URLs of the row currently being bound, refilled by extractImageUrl for each
     * row, so it only holds that row's stickers right after that call.
     */
    private ArrayList<String> stickerUrls = new ArrayList<String>();
    private View smilesHolder;
    private View smilesPlace;
    private ImageButton showEmojiButton;
    private ImageButton hideEmojiButton;
    private EmojiconsFragment emojiconsFragment;
    /**
     * Null until the sticker load finishes; extractImageUrl and onStickerSelected check it before
     * resolving sticker codes or URLs.
     */
    private StickersFragment stickersFragment;
    private Map<String, Spanned> spannedCache;
    private View stickersHolder;
    private ImageButton showStickersButton;
    private ImageButton hideStickersButton;

    /**
     * Requests the sticker sets with request 317; the listener builds the sticker panel from the
     * result, and until then sticker codes found in comments cannot be turned into URLs.
     */
    private void loadStickers() {
        stickersRequest = new Request(317);
        MyLoveRequestManager.getInstance(getActivity()).execute(stickersRequest, new LoadStickersRequestListener(getActivity()));
    }

    /**
     * Turns the sticker result into the StickersFragment that fills the sticker panel; a custom
     * error shows a toast instead.
     */
    class LoadStickersRequestListener extends DefaultRequestListener {
        LoadStickersRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            if (resultData != null) {
                // The answer can arrive after the fragment has left its activity; the result is
                // then dropped rather than adding a child fragment to a detached fragment.
                if(getActivity() != null && isAdded()) {
                    stickerMessages = resultData.getParcelableArrayList("sticker_messages");
                    // stickersFragment is first assigned here, so rows bound earlier get no
                    // sticker images until the list is redrawn.
                    stickersFragment = StickersFragment.newInstance(StickerMessage.toStickerSets(stickerMessages));
                    getChildFragmentManager().beginTransaction().add(ru.quavinia.android.R.id.stickers_place, stickersFragment, "Stickers").commit();
                }
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            if(getActivity() != null)
                ToastHelper.showError(getActivity(), PhotosCommentsFragment.this.getString(R.string.photo_not_found));
        }
    }

    /**
     * Sends request 400 for object type 'p' and this photo's id unless a load is already running;
     * the result replaces the whole list in LoadCommentsRequestListener.
     */
    private void loadComments() {
        if (!commentsLoading) {
            commentsLoading = true;
            commentsRequest = new Request(400);
            commentsRequest.put("object_type", 'p');
            commentsRequest.put("object_id", objectId);
            MyLoveRequestManager.getInstance(getActivity()).execute(commentsRequest,
                    new LoadCommentsRequestListener(getActivity()));
        }
    }

    /**
     * Opens the emoji panel, closing the sticker panel first so only one panel is open. When the
     * keyboard is being hidden, the panel is shown from the hide callback 200 ms later, so it
     * appears after the keyboard has gone.
     */
    private void showEmojiPanel() {
        final View anchorView = getView();
        hideStickerPanel();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hidden =
                imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0, new ResultReceiver(new
                        Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        super.onReceiveResult(resultCode, resultData);
                        anchorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showEmojiButton.setVisibility(View.GONE);
                                hideEmojiButton.setVisibility(View.VISIBLE);
                                smilesHolder.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }
                });
        // A false return means no hide request was made, so no callback can be counted on and the
        // panel is shown directly here.
        if (!hidden) {
            showEmojiButton.setVisibility(View.GONE);
            hideEmojiButton.setVisibility(View.VISIBLE);
            smilesHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the emoji panel and swaps the toggle buttons back; calling it with the panel already
     * closed just sets the same states again.
     */
    private void hideEmojiPanel() {
        hideEmojiButton.setVisibility(View.GONE);
        showEmojiButton.setVisibility(View.VISIBLE);
        smilesHolder.setVisibility(View.GONE);
    }

    /**
     * Same flow as showEmojiPanel for the sticker panel, closing the emoji panel first. The show
     * button becomes INVISIBLE rather than GONE, so it keeps its space in the layout while the
     * hide button is shown.
     */
    private void showStickerPanel() {
        hideEmojiPanel();
        final View anchorView = getView();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hidden =
                imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0, new ResultReceiver(new
                        Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        super.onReceiveResult(resultCode, resultData);
                        anchorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showStickersButton.setVisibility(View.INVISIBLE);
                                hideStickersButton.setVisibility(View.VISIBLE);
                                stickersHolder.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }
                });
        if (!hidden) {
            showStickersButton.setVisibility(View.INVISIBLE);
            hideStickersButton.setVisibility(View.VISIBLE);
            stickersHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the sticker panel; called by its button and also from showEmojiPanel and sendText.
     */
    private void hideStickerPanel() {
        hideStickersButton.setVisibility(View.GONE);
        showStickersButton.setVisibility(View.VISIBLE);
        stickersHolder.setVisibility(View.GONE);
    }

    /**
     * Puts the photo id under "id" and the owner's login under "login"; onCreateView reads both
     * back, so the fragment has to be created with these arguments.
     */
    public static PhotosCommentsFragment newInstance(long id, String login) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("login", login);
        PhotosCommentsFragment fragment = new PhotosCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the typed text as a comment on this photo with request 227, adding parent_id when
     * replying. The field is cleared before the answer arrives, and the error path only shows a
     * toast, so a failed text is not put back.
     */
    private void sendComment() {
        final Request sendMessageRequest = new Request(227);
        sendMessageRequest.put("object_id", objectId);
        sendMessageRequest.put("object_type", "p");
        sendMessageRequest.put("text",
                messageField.getText().toString()
        );
        if (replyTo != null)
            sendMessageRequest.put("parent_id",
                    replyTo.getId()
            );
        messageField.setText(null);
        MyLoveRequestManager.getInstance(getActivity())
                .execute(
                        sendMessageRequest, new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                // Dropping the reply target and redrawing rows removes the
                                // highlight before the reloaded list arrives.
                                replyTo = null;
                                commentsList.invalidateViews();
                                loadComments();
                            }

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                String message =
                                        resultData.getString("error_message");
                                // Shows the server's error_message taken from the result bundle.
                                ToastHelper.showError(getActivity(), message);
                            }
                        }
                );
    }

    // removes the child ImageViews one per pass until none is left
    private void removeImageViews(ViewGroup backPanel) {
        int c;
        int i;
        boolean removed = false;
        // Removing a child shifts the later indices, so the scan restarts after each removal; a
        // scan that reaches the end without a break leaves i equal to c and ends the loop.
        // Example: children [text, image, image] take three passes, two removals and then one
        // clean scan.
        while (!removed) {
            c = backPanel.getChildCount();
            for (i = 0; i < c; i++) {
                View childView = backPanel.getChildAt(i);
                if (childView instanceof ImageView) {
                    backPanel.removeView(childView);
                    break;
                }
            }
            if (i == c) removed = true;
        }
    }

    /**
     * Appends the comment, then recursively its children looked up under its id, each given its
     * parent's level plus one, so replies follow right under their parent. Example: top-level
     * comment 5 at level 0 whose entry "5" holds comment 9, whose entry "9" holds comment 12,
     * yields 5, 9 at level 1, 12 at level 2. Top-level comments keep the level they arrive with.
     */
    private void addComment(Comment comment) {
        comments.add(comment);
        ArrayList<Parcelable> children
                = commentsTree.getParcelableArrayList(Long.toString(comment.getId()));
        if (children != null && children.size() > 0) {
            int level = comment.getLevel() + 1;
            for (int i = 0; i < children.size(); i++) {
                Comment currentComment = (Comment) children.get(i);
                currentComment.setLevel(level);
                addComment(currentComment);
            }
        }
    }

    /**
     * Binds each flattened Comment to a list_item_comment row, reusing row views through
     * ViewHolder, so every branch has to reset what a previous comment may have set on a recycled
     * row.
     */
    public class CommentsArrayAdapter extends ArrayAdapter<Comment> {

        private CharSequence[] textCache;

        public CommentsArrayAdapter(Context context, ArrayList<Comment> objects) {
            super(context, R.layout.list_item_comment, objects);

            textCache = new CharSequence[objects.size()];

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("CommentsView", "getView: " + position);
            final Comment item = getItem(position);

            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_comment, null);

                holder = new ViewHolder();
                holder.sendTimeView = (TimeView) convertView.findViewById(ru.quavinia.android.R.id.tms_send);
                holder.nameView = (TextView) convertView.findViewById(ru.quavinia.android.R.id.name);
                holder.textView = (HtmlTextView) convertView.findViewById(ru.quavinia.android.R.id.text);
                holder.avatarView = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.avatar);
                holder.indentView = convertView.findViewById(ru.quavinia.android.R.id.indent);
                holder.unselectView = convertView.findViewById(ru.quavinia.android.R.id.unselect);
                holder.actionsView = convertView.findViewById(ru.quavinia.android.R.id.actions);
                holder.contentView = convertView.findViewById(ru.quavinia.android.R.id.comment_content);
                holder.deleteButton = convertView.findViewById(ru.quavinia.android.R.id.comment_delete);
                holder.backPanel = (LinearLayout) convertView.findViewById(ru.quavinia.android.R.id.comment_back_panel);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Cleared first so a recycled row does not keep the toggle of the comment it showed
            // before.
            holder.deleteButton.setOnClickListener(null);
            // A deleted comment hides its content and shows the delete marker; only the thread
            // owner gets the actions view and a marker that toggles the hidden content on and off.
            if (item.isDeleted()) {
                holder.contentView.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.actionsView.setVisibility(View.GONE);


                if (login.equals(currentUserLogin)) {
                    holder.actionsView.setVisibility(View.VISIBLE);
                    final ViewHolder holderCopy = holder;
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int visibility = holderCopy.contentView.getVisibility();
                            holderCopy.contentView.setVisibility(visibility == View.GONE ? View.VISIBLE : View
                                    .GONE);
                        }
                    });
                } else {
                    holder.actionsView.setVisibility(View.GONE);
                    holder.actionsView.setOnClickListener(null);
                }
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.actionsView.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(null);
            }

            // Rows are matched to the reply target by comment id, not by position, so the
            // highlight follows the comment across reloads.
            if (replyTo != null && replyTo.getId() == item.getId()) {
                holder.unselectView.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.unread_message_bkgcolor);
            }
            else {
                convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                holder.unselectView.setVisibility(View.GONE);
            }

            // extractImageUrl has to run before stickerUrls is read below, since it clears and
            // refills that field for this comment. Rendering still uses the original item text;
            // the rewritten text inside extractImageUrl only feeds the URL search.
            String getImageUrl = item.getText();
            String imageUrl = extractImageUrl(getImageUrl);
            // Plain text of the HTML; a comment whose plain text starts with "*st_" shows no text
            // line, only its sticker images.
            String s = Html.fromHtml(getImageUrl).toString();
            if(!s.startsWith("*st_")){
                removeImageViews(holder.backPanel);
                // When stickers were found the plain text is shown as it is, sticker codes
                // included; otherwise the HTML is rendered by HtmlTextHelper.
                if (stickerUrls.size() > 0) {
                    holder.textView.setText(s);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.invalidate();
                } else {
                    HtmlTextHelper.setHtmlText(getActivity(), holder.textView, getImageUrl, false, null);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.invalidate();
                }
            } else {
                holder.textView.setVisibility(View.GONE);
            }
            // Old attachment images are removed before new ones are added, since the row may be
            // recycled. An extracted image URL longer than one character takes precedence and gets
            // one ImageView; otherwise each sticker URL gets its own ImageView, each at least 100
            // by 100 and weighted equally in the back panel.
            if (imageUrl.length() > 1 || stickerUrls.size() > 0) {
                removeImageViews(holder.backPanel);
                if (imageUrl.length() > 1) {
                    holder.attachmentView = new ImageView(getActivity());
                    holder.attachmentView.setMinimumHeight(100);
                    holder.attachmentView.setMinimumWidth(100);
                    if (!TextUtils.isEmpty(imageUrl))
                        ImageLoader.getInstance().displayImage(
                                imageUrl, holder.attachmentView
                        );
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.weight = 1;
                    holder.attachmentView.setLayoutParams(layoutParams);
                    holder.backPanel.addView(holder.attachmentView);
                    holder.attachmentView.setVisibility(View.VISIBLE);
                    holder.attachmentView.invalidate();
                } else if (stickerUrls.size() > 0) {
                    for(String stickerUrl: stickerUrls){
                        holder.attachmentView = new ImageView(getActivity());
                        holder.attachmentView.setMinimumHeight(100);
                        holder.attachmentView.setMinimumWidth(100);
                        if (!TextUtils.isEmpty(stickerUrl))
                            ImageLoader.getInstance().displayImage(
                                    stickerUrl, holder.attachmentView
                            );
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.weight = 1;
                        holder.attachmentView.setLayoutParams(layoutParams);
                        holder.backPanel.addView(holder.attachmentView);
                        holder.attachmentView.setVisibility(View.VISIBLE);
                        holder.attachmentView.invalidate();
                    }
                }
            }

            // Inactive authors get a struck-through name in the deleted color, no avatar load, and
            // an avatar click handled by DeleteUserClickListener instead of opening the profile.
            final boolean userActive = UserUtil.isActive(item.getUserStatus());
            boolean showAvatar = PhotosUtils.canShowAvatar(item);

            holder.sendTimeView.setTime(Long.toString(item.getTime()));
            holder.nameView.setText(item.getName());
            // Gender "b" gets the male placeholder and any other value the female one; a loaded
            // avatar later replaces it.
            if (item.getGender().equals("b"))
                holder.avatarView.setImageResource(R.drawable.male);
            else
                holder.avatarView.setImageResource(R.drawable.female);
            if (userActive) {
                holder.nameView.setPaintFlags(
                        holder.nameView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG)
                );
                holder.nameView.setTextColor(getResources().getColor(R.color.list_user_name));
            } else {
                holder.nameView.setPaintFlags(
                        holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                );
                holder.nameView.setTextColor(getResources().getColor(R.color.list_user_deleted));
            }

            String avatarUrl = item.getAvatarUrl(getContext());
            // Cancelling the pending load keeps a recycled row from receiving the previous
            // comment's avatar; the gender placeholder set above stays.
            if (TextUtils.isEmpty(avatarUrl) || !userActive || !showAvatar) {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            } else {
                ImageLoader.getInstance().displayImage(
                        avatarUrl, holder.avatarView
                );
            }

            Log.d("CommentsView", holder.textView.getWidth() + " : " + holder.textView.getHeight() + " : " + item.getLevel());
            // Replies are indented 50 px per level, capped at the parent's width minus 300.
            // Example: level 3 gives 150; with a 1080 px parent the cap is 780, so level 20 (1000)
            // is clamped to 780. With no parent there is no cap.
            if (item.getLevel() == 0) {
                holder.indentView.setVisibility(View.GONE);
            } else {
                int w = parent != null ? parent.getWidth() - 300 : Integer.MAX_VALUE;
                holder.indentView.setMinimumWidth(Math.min(w, item.getLevel() * 50));
                holder.indentView.setVisibility(View.VISIBLE);
            }
            Log.d("CommentsView", holder.textView.getWidth() + " : " + holder.textView.getHeight());

            if (userActive) {
                holder.avatarView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationUtils.openProfileFromSource(
                                        getContext(),
                                        item.getUserId(),
                                        NavigationSource.photoComment
                                );
                            }
                        }
                );
            } else {

                holder.avatarView.setOnClickListener(
                        new UserUtil.DeleteUserClickListener(getContext(), item.getUserStatus())
                );
            }

            // Tapping unselect cancels the reply and the pending scroll target, then redraws the
            // rows to drop the highlight.
            holder.unselectView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyTo = null;
                            selectedPosition = -1;
                            commentsList.invalidateViews();
                        }
                    }
            );
            // The actions view opens the same menu as a long click on the row, with the adapter
            // position of this row.
            holder.actionsView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCommentMenu(item, position);
                        }
                    }
            );
            return convertView;
        }
    }

    /**
     * The thread owner on a deleted comment gets only a restore choice; every other case gets the
     * comments_actions or comments_reply_actions list, where item 0 starts a reply and item 1
     * deletes. Delete and restore each ask for confirmation, send their request with the photo and
     * comment ids, and reload the thread on success.
     */
    private void showCommentMenu(final Comment comment, final int position) {
        boolean isUserThread = currentUserLogin.equals(login);
        if (isUserThread && comment.isDeleted()) {
            new AlertDialog.Builder(getActivity()).setItems(
                    R.array.comments_restore,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    new AlertDialog.Builder(getActivity())
                                            .setPositiveButton(
                                                    R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which
                                                        ) {

                                                            // Set before sending so the reload started on finish
                                                            // scrolls back to this row.
                                                            selectedPosition = position;
                                                            Request request = new Request(811);
                                                            request.put("object_id", objectId);
                                                            request
                                                                    .put("comment_id", comment.getId());
                                                            request.put("object_type", "p");
                                                            MyLoveRequestManager.getInstance(getActivity()).execute(
                                                                    request,
                                                                    new DefaultRequestListener(getActivity
                                                                            ()) {
                                                                        @Override
                                                                        public void onRequestFinished(
                                                                                Request request, Bundle result
                                                                        ) {
                                                                            super.onRequestFinished(request, result);
                                                                            loadComments();
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                            )
                                            .setNegativeButton(R.string.cancel, null)
                                            .setMessage(R.string.restore_comment_confirm)
                                            .show();

                            }
                        }
                    }
            ).setNeutralButton(R.string.cancel, null).show();
        } else {
            new AlertDialog.Builder(getActivity()).setItems(
                    isUserThread ? R.array.comments_actions : R.array.comments_reply_actions,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Reply only marks the target and redraws to highlight it; the
                                    // text is sent later by sendComment or sendText with this
                                    // comment's id as parent_id.
                                    replyTo = comment;
                                    selectedPosition = position;
                                    commentsList.invalidateViews();
                                    break;
                                case 1:
                                    new AlertDialog.Builder(getActivity())
                                            .setPositiveButton(
                                                    R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which
                                                        ) {
                                                            selectedPosition = position;
                                                            Request request = new Request(810);
                                                            request.put("object_id", objectId);
                                                            request.put("comment_id", comment.getId());
                                                            request.put("object_type", "p");
                                                            MyLoveRequestManager.getInstance(getActivity()).execute(
                                                                    request,
                                                                    new DefaultRequestListener(getActivity
                                                                            ()) {
                                                                        @Override
                                                                        public void onRequestFinished(
                                                                                Request request, Bundle result
                                                                        ) {
                                                                            super.onRequestFinished(request, result);
                                                                            loadComments();
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                            )
                                            .setNegativeButton(R.string.cancel, null)
                                            .setMessage(R.string.delete_comment_confirm)
                                            .show();

                                    break;

                            }
                        }
                    }
            ).setNeutralButton(R.string.cancel, null).show();
        }
    }

    /**
     * Caches a row's subviews in the row's tag so they are looked up once per inflated row;
     * attachmentView holds the last image added to backPanel.
     */
    private static class ViewHolder {
        public TimeView sendTimeView;
        public TextView nameView;
        public HtmlTextView textView;
        public ImageView avatarView;
        public ImageView attachmentView;
        public View indentView;
        public View unselectView;
        public View actionsView;
        public View contentView;
        public View deleteButton;
        public LinearLayout backPanel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, sets up the list, panels and buttons, then starts both loads;
        // commentsList, which the load listener uses, is already assigned by then.
        View root = inflater.inflate(R.layout.fragment_photo_comments, container, false);
        currentUserLogin = AppPreferences.getInstance().getLogin();
        objectId = getArguments().getLong("id");
        login = getArguments().getString("login");

        commentsParent = (ViewGroup) root.findViewById(ru.quavinia.android.R.id.comments_view_parent);

        commentsList = ButterKnife.findById(root, ru.quavinia.android.R.id.comments);

        // The header row added below carries no data, so its item is null and a long click on it
        // is not consumed.
        commentsList.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> parent, View view, int position, long id
                    ) {
                        Comment comment = (Comment) parent.getAdapter().getItem(position);
                        if (comment == null)
                            return false;
                        showCommentMenu(comment, position);
                        return true;
                    }
                }
        );
        spannedCache = new TreeMap<String, Spanned>();

        View listHeader = View.inflate(getActivity(), R.layout.list_header_comments, null);
        // The header counts as list position 0, so list positions run one ahead of adapter
        // positions.
        commentsList.addHeaderView(listHeader);

        smilesHolder = root.findViewById(ru.quavinia.android.R.id.smiles_holder);
        smilesPlace = root.findViewById(ru.quavinia.android.R.id.smiles_place);
        showEmojiButton = (ImageButton) root.findViewById(ru.quavinia.android.R.id.show_emoju);
        hideEmojiButton = (ImageButton) root.findViewById(ru.quavinia.android.R.id.hide_emoju);

        showEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmojiPanel();
                    }
                }
        );

        hideEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideEmojiPanel();
                    }
                }
        );

        // The emoji grid goes into smiles_place as a child fragment; this fragment implements the
        // listener interfaces that receive its clicks.
        emojiconsFragment = EmojiconsFragment.newInstance(false);
        getChildFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.smiles_place, emojiconsFragment).commit();

        stickersHolder = root.findViewById(ru.quavinia.android.R.id.stickers_holder);
        showStickersButton = (ImageButton) root.findViewById(ru.quavinia.android.R.id.show_stickers);
        hideStickersButton = (ImageButton) root.findViewById(ru.quavinia.android.R.id.hide_sticker);

        showStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerPanel();
            }
        });
        hideStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerPanel();
            }
        });

        loadStickers();

        loadComments();


        View sendButton = root.findViewById(ru.quavinia.android.R.id.send_button);
        messageField = (EditText) root.findViewById(ru.quavinia.android.R.id.message_field);
        // Focusing the text field closes the emoji panel; the sticker panel is left as it is.
        messageField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            hideEmojiPanel();
                        }
                    }
                }
        );
        sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendComment();
                    }
                }
        );

        return root;
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Sends a backspace to messageField through the emoji library helper.
        EmojiconsFragment.backspace(messageField);
    }

    @Override
    public void onEmojiconClicked(Emojicon emoji) {
        // Inserts the chosen emoji into messageField at the cursor.
        EmojiconsFragment.input(messageField, emoji);
    }

    /**
     * Rebuilds the whole thread from each successful load; on errors it clears commentsLoading
     * only when the failing request is the current commentsRequest.
     */
    class LoadCommentsRequestListener extends DefaultRequestListener {
        LoadCommentsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestDataError(Request request) {
            // An error from an older request leaves the flag of the newer one alone.
            if (request.equals(commentsRequest))
                commentsLoading = false;
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            if (request.equals(commentsRequest))
                commentsLoading = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            if (resultData != null) {
                // A new list and a new adapter are made on each load; earlier rows are not merged
                // in.
                comments = new ArrayList<Comment>();
                commentsTree = resultData.getParcelable("comment");
                if (commentsTree != null) {
                    ArrayList<Parcelable> rootRef =
                            commentsTree.getParcelableArrayList("0");
                    if (rootRef != null) {
                        for (int i = 0; i < rootRef.size(); i++) {
                            addComment((Comment) rootRef.get(i));
                        }
                    }
                }
                if (context != null) {
                    commentsAdapter = new CommentsArrayAdapter(context, comments);
                    commentsList.setAdapter(commentsAdapter);
                }


                commentsLoading = false;
                // Scrolls to the row saved by a reply, delete or restore, otherwise to the last
                // list row, since getCount includes the header. The target is then reset so later
                // loads go to the end.
                commentsList.setSelection(
                        selectedPosition != -1 ? selectedPosition : commentsList.getCount() - 1
                );
                selectedPosition = -1;
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            if (request.equals(commentsRequest))
                commentsLoading = false;
        }
    }

    @Override
    public void onStickerSelected(String url) {
        // Maps the chosen sticker URL back to its code and posts that code as the comment text;
        // nothing is sent before the sticker sets have loaded.
        if(stickersFragment != null){
            sendText(stickersFragment.getStickerCode(url));
        }
    }

    /** The stickers panel's smile tab. */
    @Override
    public void onCategoryListTapped(View anchor) {
        // Opening the emoji panel also closes the sticker panel.
        showEmojiPanel();
    }

    /**
     * Like sendComment but posts the given text and closes the sticker panel first; the message
     * field is still cleared, so any typed draft is discarded.
     */
    private void sendText(String url){
        hideStickerPanel();
        final Request sendMessageRequest = new Request(227);
        sendMessageRequest.put("object_id", objectId);
        sendMessageRequest.put("object_type", "p");
        sendMessageRequest.put("text", url);
        if (replyTo != null)
            sendMessageRequest.put("parent_id", replyTo.getId());
        messageField.setText(null);
        MyLoveRequestManager.getInstance(getActivity())
                .execute(
                        sendMessageRequest, new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                replyTo = null;
                                commentsList.invalidateViews();
                                loadComments();
                            }

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                String message =
                                        resultData.getString("error_message");
                                ToastHelper.showError(getActivity(), message);
                            }
                        }
                );
    }
    /**
     * Finds the media to show for a comment's HTML and, as a side effect, refills stickerUrls. The
     * text is first normalized: smiles become emoji text, empty media divs, href="#" and onclick
     * attributes are removed, and site-relative hrefs and preview srcs are made absolute. Returns
     * the first img src when the text has no sticker code, else an empty string with stickerUrls
     * holding one URL per resolved code.
     */
    private String extractImageUrl(String text) {
        text = SmileUtils.toEmojiText(text);
        text = text.replaceAll("<div class=\"media\"></div>", "");
        // The redirect rewrite has to come before the general href="/ rewrite below, or redirect
        // links would become links on the site host instead of pointing at their target.
        text = text.replaceAll("href=\"/redirect/", "href=\"http://");
        text = text.replaceAll("href=\"#\"", "");
        text = text.replaceAll("src=\"/preview", "src=\"http://social-site.example/preview");
        text = text.replaceAll("onclick=\"[^\"]*\"", "");
        text = text.replaceAll("href=\"/", "href=\"http://social-site.example/");

        // Cleared for every call, so a comment without stickers does not inherit the previous
        // row's sticker images.
        stickerUrls.clear();

        String imageUrl = "";
        // Stickers and an inline image exclude each other: with any "*st_" in the text the img
        // search is skipped.
        if (text.contains("*st_")) {
            ArrayList<String> imageUrls = findStickerTags(text);
            for(String s: imageUrls) {
                if (s.startsWith("*st_")) {
                    // Sticker codes can only be resolved once the sticker sets have loaded; before
                    // that none are added and the event is logged.
                    if(stickersFragment != null)
                        stickerUrls.add(stickersFragment.getStickerUrl(s));
                    else
                        Crashlytics.log("Error: stickersFragment == null");
                }
            }
        } else {
            // Takes group 1, the src value of the first img tag, quoted with either quote kind.
            // Example: <img class="a" src='p.jpg'> gives p.jpg; later img tags are ignored.
            Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher m = p.matcher(text);
            if (m.find())
                imageUrl = m.group(1);
        }
        return imageUrl;
    }

    /**
     * Splits on '*' and wraps each non-empty piece containing "st_" back in asterisks. Example:
     * "hi *st_12* and *st_7*" splits into "hi ", "st_12", " and ", "st_7", giving *st_12* and
     * *st_7*. A piece such as " see st_x" also matches and becomes "* see st_x*", which is why the
     * caller keeps only results starting with *st_.
     */
    private ArrayList<String> findStickerTags(String text) {
        ArrayList<String> stickerTag = new ArrayList<String>();

        String[] tags = text.split(Pattern.quote("*"));
        for (String tag : tags){
            if((tag.length()>0) && tag.contains("st_")){
                stickerTag.add("*" + tag + "*");
            }
        }
        return stickerTag;
    }
}
