package ru.quavinia.android.activities.base;

import ru.quavinia.android.data.DataManager;

/**
 * A presenter holds at most one view at a time; getView returns null while no view is set, so
 * callers must check for null before using it.
 */
public class BasePresenter<V extends MvpView> {
    /**
     * Не является нулевым, когда подключено представление,
     * и нулевым, когда представление отключается.
     */
    private V view;
    DataManager dataManager;

    /**
     * The DataManager is fixed for the lifetime of the presenter.
     */
    public BasePresenter(
            DataManager
                    dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Возвращает представление.
     *
     * @return текущее представление.
     */
    public V getView() {
        return view;
    }

    /**
     * Устанавливает представление для текущей(отображаемой) активити.
     *
     * @param view экземпляр текущей активити.
     */
    public void setView(V view) {
        this.view = view;
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
