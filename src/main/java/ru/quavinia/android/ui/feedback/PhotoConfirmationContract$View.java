/*
 * Calls the presenter makes back into the screen: showing the example and any earlier
 * verification, the picked photo, errors, success, and reading or clearing the current photo Uri.
 */
package ru.quavinia.android.ui.feedback;

import android.net.Uri;

import androidx.annotation.StringRes;

import ru.quavinia.android.ui.common.BaseView;
import ru.quavinia.android.vo.PhotoVerifyList;

public interface PhotoConfirmationContract$View extends BaseView<PhotoConfirmationContract$Presenter> {

  void showVerification(PhotoVerifyList.PhotoVerify verify);

  void showExample(Uri photoUrl);

  Uri getPhotoUri();

  void showError(String errorMessage);

  void showSent();

  void showPickPhoto(Uri imagePath);

  void setPhotoUri(Uri photoUri);

  void showMessage(@StringRes int messageId);
}
