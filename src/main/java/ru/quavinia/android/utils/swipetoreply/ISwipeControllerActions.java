/*
 * Receives the adapter position of a row released after being swiped far enough to reply.
 */
package ru.quavinia.android.utils.swipetoreply;

public interface ISwipeControllerActions {

    void onSwipeReply(int position);
}
