/*
 * Connects the photo confirmation view to the feedback repository. The constructor registers the
 * presenter with its view. start() either loads the verification info or re-shows an already
 * picked photo. onPhotoPicked checks the Uri before handing it back to the view. sendFeedback
 * uploads a file under the category id given at construction. Each request runs on the IO
 * scheduler and is observed on the main scheduler. All requests are held in one
 * CompositeDisposable; clear() cancels them but still lets new ones be added after the next
 * start().
 */
package ru.quavinia.android.ui.feedback;

import android.net.Uri;

import com.dating.mylove.R;

import io.reactivex.disposables.CompositeDisposable;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.vo.PhotoVerifyList;

public class PhotoConfirmationPresenter implements PhotoConfirmationContract$Presenter {

  private final PhotoConfirmationContract$View view;

  private final String categoryId;

  private final FeedbackRepository repository;

  private final AppSchedulers schedulers;

  private final CompositeDisposable disposables = new CompositeDisposable();

  public PhotoConfirmationPresenter(PhotoConfirmationContract$View view, String categoryId, FeedbackRepository repository,
      AppSchedulers schedulers) {
    this.view = view;
    this.categoryId = categoryId;
    this.repository = repository;
    this.schedulers = schedulers;
    view.setPresenter(this);
  }

  /**
   * Shows the example image when its Uri is present, and only the first photo of the list as the
   * current verification; errors are only logged.
   */
  private void loadPhotoVerification() {
    disposables.add(repository.getPhotoVerifyList()
        .subscribeOn(schedulers.getIoScheduler())
        .observeOn(schedulers.getMainScheduler())
        .subscribe(response -> {
          if (response.getData() != null) {
            PhotoVerifyList verifyList = response.getData();
            Uri verifySampleUrl = verifyList.getVerifySampleUrl();
            if (verifySampleUrl != null) {
              view.showExample(verifySampleUrl);
            }
            if (verifyList.getPhotos().size() > 0) {
              view.showVerification(verifyList.getPhotos().get(0));
            }
          }
        }, LogUtils::logException));
  }

  /**
   * A null Uri also clears the view's photoUri, so submit will prompt for a photo.
   */
  @Override public void onPhotoPicked(Uri photoPhoneUri) {
    if (photoPhoneUri == null) {
      view.showMessage(R.string.incorrect_file);
      view.setPhotoUri(null);
      return;
    }
    view.showPickPhoto(photoPhoneUri);
  }

  /**
   * When a photo was picked, for example one restored from saved state, the verification load is
   * skipped because it would replace that preview in photoView.
   */
  @Override public void start() {
    if (view.getPhotoUri() == null) {
      loadPhotoVerification();
    } else {
      view.showPickPhoto(view.getPhotoUri());
    }
  }

  @Override public void stop() {
    disposables.clear();
  }

  /**
   * A response that carries an ErrorApi shows its message, and a thrown error is logged and shown.
   * Only an error-free response reaches showSent, which finishes the activity.
   */
  @Override public void sendFeedback(String filePath) {
    disposables.add(repository.uploadFeedbackPhoto(filePath, categoryId)
        .subscribeOn(schedulers.getIoScheduler())
        .observeOn(schedulers.getMainScheduler())
        .subscribe(response -> {
          ErrorApi<Object> error = response.getError();
          if (error == null) {
            view.showSent();
          } else {
            view.showError(error.getMessage());
          }
        }, throwable -> {
          LogUtils.logException(throwable);
          view.showError(throwable.getMessage());
        }));
  }
}
