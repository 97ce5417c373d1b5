/*
 * Actions the view forwards: a picked photo Uri to show, and a resolved file path to upload.
 */
package ru.quavinia.android.ui.feedback;

import android.net.Uri;

import ru.quavinia.android.ui.common.BasePresenter;

public interface PhotoConfirmationContract$Presenter extends BasePresenter {

  void onPhotoPicked(Uri photoPhoneUri);

  void sendFeedback(String filePath);
}
