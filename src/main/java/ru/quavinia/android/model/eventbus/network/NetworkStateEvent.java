/*
 * Network state event: state stays -1 when the given string is "No" in any letter case, and
 * becomes 0 for any other string; a null string throws NullPointerException.
 */
package ru.quavinia.android.model.eventbus.network;

public class NetworkStateEvent {
    public int state = -1;

    public NetworkStateEvent(String state){
        if(!state.equalsIgnoreCase("No"))
            this.state = 0;
    }
}
