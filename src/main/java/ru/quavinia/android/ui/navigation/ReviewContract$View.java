package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ReviewContract$View extends BaseView<ReviewContract$Presenter> {

    /**
     * An empty text falls back to a built-in message.
     */
    void showRateDialog(String text);

    void showFeedbackDialog(String text);
}
