/*
 * Prepares server HTML for a HtmlTextView and parses it into styled text. Both entry points run
 * the same rewrite chain. They then either parse on the calling thread and set the text
 * themselves, or start a LoadHtmlIntoTextView task that parses in the background and hands the
 * Spanned to the listener. They differ only in taking an Activity or any Context, and for a
 * non-Activity context the task gets no Activity. The two paths parse differently: only the
 * background one passes HtmlTagHandler.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import ru.quavinia.android.views.HtmlTagHandler;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.UrlImageGetter;

public final class HtmlTextHelper {

    public interface AsyncComplete
    {
        void onComplete(TextView v, Spanned s);
    }

    public static void setHtmlText(Activity activity, HtmlTextView textView, String text, boolean isAsync, AsyncComplete listener) {
        text = SmileUtils.toEmojiText(text)
                .replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://datingsite.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://datingsite.example/")
        ;

        // In this path the view's text is never set here; only the listener can show the result,
        // so a null listener drops it.
        if (isAsync) {
            // THREAD_POOL_EXECUTOR runs tasks in parallel, so results for several views may
            // complete in any order.
            new LoadHtmlIntoTextView(activity, textView, text, listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Spanned result = Html.fromHtml(text, new UrlImageGetter(textView, activity), null);
            // An empty parse keeps the view's previous text, while links are made clickable either
            // way.
            if (result.length() > 0) {
                textView.setText(result);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The async path hands the parsed text to the listener.
     */
    public static void setHtmlTextWithContext(Context context, HtmlTextView textView, String text, boolean isAsync, AsyncComplete listener) {
        text = SmileUtils.toEmojiText(text)
                .replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://datingsite.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://datingsite.example/")
        ;

        if (isAsync) {
            new LoadHtmlIntoTextView(context instanceof Activity ? (Activity) context : null, textView, text, listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Spanned result = Html.fromHtml(text, new UrlImageGetter(textView, context), null);
            if (result.length() > 0) {
                textView.setText(result);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    static class LoadHtmlIntoTextView extends AsyncTask<Void, Void, Spanned> {

        private Html.ImageGetter imageGetter;
        private Activity activity;
        private HtmlTextView view;
        private String html;
        private AsyncComplete complete;

        LoadHtmlIntoTextView(Activity context, HtmlTextView v, String s, AsyncComplete c) {
            view = v;
            html = s;
            // The getter is created on the calling thread but is used during doInBackground on a
            // pool thread.
            imageGetter = new UrlImageGetter(view, context);
            activity = context;
            complete = c;
        }

        @Override
        protected Spanned doInBackground(Void... params) {
            return Html.fromHtml(html, imageGetter, new HtmlTagHandler());
        }

        @Override
        protected void onPostExecute(final Spanned result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the UI thread; without an Activity the listener is
            // called directly.
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (complete != null)
                            complete.onComplete(view, result);
                    }
                });
            }
            else if (complete != null)
            {
                complete.onComplete(view, result);
            }
        }

    }
}
