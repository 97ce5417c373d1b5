package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BasePresenter;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ReviewContract$Presenter extends BasePresenter {

    /**
     * The flag picks between suppressing the prompt for good and postponing it.
     */
    void onPositiveAnswer(boolean doNotShowAgain);

    void suppressForever();

    void postpone();

    void onNegativeAnswer(boolean doNotShowAgain);

}
