/*
 * Hosts the photo confirmation screen: it puts one PhotoConfirmationFragment into R.id.content and
 * pairs it with a new PhotoConfirmationPresenter. The category id comes from the launching Intent:
 * start() passes a fixed id, while startWithText() also passes a title and text. When both title
 * and text are non-empty, they become the fragment's arguments. On every onCreate, including
 * recreation, a fresh presenter is built; its constructor hands itself to the fragment through
 * setPresenter, so the activity keeps no reference to it.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class PhotoConfirmationActivity extends BaseActivity {

  private PhotoConfirmationFragment getPhotoFragment() {
    PhotoConfirmationFragment dialog =
        (PhotoConfirmationFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    // After recreation the fragment manager has already restored the fragment, so it is reused and
    // no new fragment is created.
    if (dialog != null) return dialog;
    String title = getIntent().getStringExtra("title");
    String text = getIntent().getStringExtra("text");
    // Both extras must be non-empty; if either is missing, the fragment gets no arguments and
    // takes its title and text from the category view model instead.
    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
      return PhotoConfirmationFragment.newInstanceWithText(title, text);
    } else {
      return PhotoConfirmationFragment.newInstance();
    }
  }

  public static void start(Fragment context) {
    Intent intent = new Intent(context.getContext(), PhotoConfirmationActivity.class);
    intent.putExtra("category_id", "83");
    context.startActivity(intent);
  }

  @Deprecated
  public static void startWithText(Fragment context, String title, String text, String categoryId,
      int requestCode) {
    Intent intent = new Intent(context.getContext(), PhotoConfirmationActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("text", text);
    intent.putExtra("category_id", categoryId);
    // Callers get RESULT_OK back through requestCode once the fragment's showSent() runs.
    context.startActivityForResult(intent, requestCode);
  }

  @Override protected int getContentLayout() {
    return R.layout.scrollable_content_activity;
  }

  @Override protected String getTitleText() {
    return getString(R.string.page_help);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitlePadding(false, true);

    PhotoConfirmationFragment fragment =
        (PhotoConfirmationFragment) getPhotoFragment();
    ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, fragment);

    // The category extra is read as a String; it may be null if the Intent was built without it.
    new PhotoConfirmationPresenter(fragment, getIntent().getStringExtra("category_id"),
        Injection.getFeedbackRepository(), Injection.provideAppSchedulers());
  }
}
