/*
 * Decides when the review dialog should appear and records the user's answers in ReviewRepository
 * as ask and review times. shouldShowReview is a static gate checked before showing the dialog.
 * The instance methods react to the dialog's buttons and then tell the view which follow-up prompt
 * to show. The constructor registers the presenter with the view, which gives the view the
 * presenter it needs before it starts.
 */
package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.repository.ReviewRepository;

/**
 * Listens to user actions from the UI ({@link ReviewDialogFragment}), retrieves the data and updates the
 * UI as required.
 */
class ReviewPresenter implements ReviewContract$Presenter {

    /**
     * Static, so it counts qualifying checks across all presenters for the life of the process.
     */
    private static int dialogShowCount = 0;

    private final ReviewContract$View view;
    private final ReviewRepository repository;

    ReviewPresenter(ReviewContract$View reviewView,
                    ReviewRepository repository) {
        view = reviewView;
        this.repository = repository;
        view.setPresenter(this);
    }

    /**
     * Example: with a one-day threshold interval, a last ask two days ago and a recent launch, the
     * check passes and the counter grows. true comes back once the counter reaches
     * getThresholdAsk, e.g. on the third qualifying call for a threshold of 3. The ask time is
     * overwritten with now before the later checks, which still use the earlier value read above.
     */
    public static boolean shouldShowReview(ReviewRepository repository) {
        long lastAskTime = repository.getLastAskTime();
        long currentTime = System.currentTimeMillis();

        // A last ask time in the future, such as the Long.MAX_VALUE written by suppressForever,
        // makes this return false on every later call.
        if (lastAskTime > currentTime) {
            return false;
        }

        long lastLaunchTime = repository.getLastLaunchTime();

        repository.setLastAskTime(currentTime);

        if (currentTime > lastLaunchTime + repository.getMaxInactiveMillis()) {
            repository.setLastReviewTime(currentTime);
            /**
             * if user is not using the app, postpone showing the dialog, so that it appeared,
             * when user is back
             */
            return false;
        }

        if (currentTime < lastAskTime + repository.getThresholdIntervalMillis()) {
            return false;
        }

        AnalyticsUtils.trackEvent("review_dialog_check", Param.create("count", ++dialogShowCount));
        return dialogShowCount >= repository.getThresholdAsk();
    }

    @Override
    public void onPositiveAnswer(boolean doNotShowAgain) {
        if (doNotShowAgain) {
            suppressForever();
        } else {
            postpone();
        }
        // The rate prompt follows whatever the checkbox said.
        view.showRateDialog(repository.getStoreText());
    }

    @Override
    public void suppressForever() {
        repository.setLastReviewTime(Long.MAX_VALUE);
        repository.setLastAskTime(Long.MAX_VALUE);
    }

    @Override
    public void start() {

    }

    @Override
    public void postpone() {
        // Both times are set to now, so any shouldShowReview call within the threshold interval
        // after this returns false.
        long now = System.currentTimeMillis();
        repository.setLastReviewTime(now);
        repository.setLastAskTime(now);
    }

    @Override
    public void stop() {

    }

    @Override
    public void onNegativeAnswer(boolean doNotShowAgain) {
        if (doNotShowAgain) {
            suppressForever();
        } else {
            postpone();
        }
        view.showFeedbackDialog(repository.getFeedbackText());
    }
}
