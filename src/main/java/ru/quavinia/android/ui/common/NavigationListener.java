/*
 * Host callbacks for NavigationFragment navigation requests and resume notices.
 */
package ru.quavinia.android.ui.common;

public interface NavigationListener {

    void onNavigate(int destinationID);

    void onFragmentStart(NavigationFragment fragment);
}
