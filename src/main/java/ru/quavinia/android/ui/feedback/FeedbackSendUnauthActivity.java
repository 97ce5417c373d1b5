package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;

/**
 * – здесь высылаем фидбек по его категории а не по ид категории
 */
public class FeedbackSendUnauthActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, FeedbackSendUnauthActivity.class);
  }

  @Override protected String getTitleText() {
    return getString(R.string.page_help);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent params = getIntent();
    // The fragment is added on the first create only; on recreation the restored one stays.
    if (params != null && params.hasExtra("category") && savedInstanceState == null) {
      FeedbackCategory category = params.getParcelableExtra("category");
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.content, SendFeedbackFragment.newInstanceByCategory(category));
      transaction.commit();
    }
  }
}
