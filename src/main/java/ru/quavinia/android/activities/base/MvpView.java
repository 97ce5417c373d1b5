package ru.quavinia.android.activities.base;

/**
 * Базовое вью представления MVP. Он не должен содержать много состояния
 * и должен использоваться только для раскрытия результатов действий пользователя.
 */
public interface MvpView {

}
