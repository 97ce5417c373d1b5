/*
 * Lets the user edit the text of an existing message identified by a uid. The stored HTML is
 * rewritten and shown as styled text in an emoji-capable field: emoji conversion, media divs and
 * onclick attributes removed, relative links made absolute. On send it posts the uid and trimmed
 * text. When the request finishes, the inner listener hands both back to the host activity as an
 * OK result and closes it. The uid and HTML are kept across recreation through saved instance
 * state.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.rockerhieu.emojicon.EmojiconEditText;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.ToastHelper;

public class MessagesMessageEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * -1 when neither arguments nor saved state carry a uid.
     */
    private long messageUid;
    private String htmlText;
    private Request sendRequest = null;
    private EmojiconEditText editText;
    private Button sendButton;

    public static Fragment newInstance(long muid, String htmlText) {

        Bundle args = new Bundle();
        args.putLong("muid", muid);
        args.putString("htmlText", htmlText);

        Fragment fragment = new MessagesMessageEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Strips media and script markup and makes relative links absolute before display
    private void displayHtml(String s) {

        // Emoji conversion runs first, so the replacements below work on its output.
        s = SmileUtils.toEmojiText(s);

        String t = s.replaceAll("<div class=\"media\"></div>", "");
        String t2 = t.replaceAll("href=\"/redirect/", "href=\"https://");
        // Links pointing only to "#" lose their href, so they render as plain text.
        String t3 = t2.replaceAll("href=\"#\"", "");
        String t4 = t3.replaceAll("src=\"/preview", "src=\"http://site.example/preview");
        // The only pattern that relies on regex: it drops each onclick attribute whatever its
        // quoted value.
        String t5 = t4.replaceAll("onclick=\"[^\"]*\"", "");
        String t6 = t5.replaceAll("href=\"/", "href=\"http://site.example/");

        Spanned spanned = Html.fromHtml(t6);
        editText.setText(spanned);
    }

    private void restoreState(Bundle state) {

        if (state != null) {
            // Same -1 default as when reading arguments.
            messageUid  = state.getLong("muid", -1);
            htmlText    = state.getString("htmlText");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("muid", messageUid);
        outState.putString("htmlText", htmlText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        restoreState(savedInstanceState);

        // Arguments are read after saved state, so when arguments exist, their values replace the
        // restored ones.
        if (getArguments() != null) {
            messageUid  = getArguments().getLong("muid", -1);
            htmlText    = getArguments().getString("htmlText");
        }

        View root = inflater.inflate(R.layout.fragment_messages_message_edit, container, false);

        editText = (EmojiconEditText)root.findViewById(R.id.new_text);
        displayHtml(htmlText);

        sendButton = (Button) root.findViewById(R.id.btn_message_edit);
        sendButton.setOnClickListener(this);
        sendButton.setSelected(false);

        return root;
    }

    @Override
    public void onClick(View view) {

        String messageText = editText.getText().toString().trim();

        // Whitespace-only input trims to empty and gets the error toast instead of a request.
        if (!TextUtils.isEmpty(messageText) && !messageText.equalsIgnoreCase("")) {
            AndroidUtils.hideKeyboard(editText);

            sendRequest = new Request(309);
            sendRequest.put("muid", messageUid);
            sendRequest.put("text", messageText);

            MyLoveRequestManager.getInstance(getActivity()).execute(sendRequest, new MessageEditedRequestListener(getActivity()));

        } else {
            ToastHelper.showError(getActivity(), R.string.please_enter_message);
        }
    }

    /**
     * Inner, non-static class, so it reads the fragment's current messageUid and editText when the
     * result arrives.
     */
    class MessageEditedRequestListener extends DefaultRequestListener {
        MessageEditedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {

            Activity activity = getActivity();
            // Skipped if the fragment is detached by the time the request finishes.
            if (null != activity) {

                // The result carries the field's trimmed plain text, not the original HTML, under
                // the "htmlText" key.
                activity.setResult(
                        Activity.RESULT_OK,
                        new Intent()
                                .putExtra("muid", messageUid)
                                .putExtra("htmlText", editText.getText().toString().trim()));

                activity.finish();
            }
        }
    }
}
