/*
 * Describes one profile menu entry with public, directly writable fields and moves it through a
 * Parcel. The five strings go first. The optional web view data then follows, flattened to its
 * position's four edge strings behind two int markers. The Parcel constructor rebuilds the nested
 * objects only when those markers say they were present.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import ru.quavinia.android.vo.MenuChatData;

/**
 * A profile menu entry (a contest or page) from the "menu" list of user/profile.
 */
public class Contest implements Parcelable {

    public String title;
    public String url;
    public String place;
    public String icon;
    public MenuChatData.WebViewData webViewData;
    public String bundle;

    public Contest(String title, String url, String place, String icon, MenuChatData.WebViewData webViewData, String bundle) {
        this.title = title;
        this.url = url;
        this.place = place;
        this.icon = icon;
        this.webViewData = webViewData;
        this.bundle = bundle;
    }

    /**
     * Reads in the same order as writeToParcel writes; the web view position travels as its four
     * edges behind a 1/0 marker.
     */
    protected Contest(Parcel in) {
        title = in.readString();
        url = in.readString();
        place = in.readString();
        icon = in.readString();
        // bundle is read fifth, right after icon, although the constructor takes it last; reads
        // must follow the write order, not the parameter order.
        bundle = in.readString();
        // Marker 0 means webViewData was null and nothing else follows; 1 means a second marker,
        // for the position, comes next.
        if (in.readInt() == 1) {
            webViewData = new MenuChatData.WebViewData();
            // If webViewData existed without a position, this marker is 0 and the rebuilt
            // WebViewData has no position. Only the position is carried, so nothing else is set on
            // the new WebViewData.
            if (in.readInt() == 1) {
                MenuChatData.WebViewData.Position position = new MenuChatData.WebViewData.Position();
                position.setLeft(in.readString());
                position.setTop(in.readString());
                position.setRight(in.readString());
                position.setBottom(in.readString());
                webViewData.setPosition(position);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(place);
        dest.writeString(icon);
        dest.writeString(bundle);
        // A null webViewData writes just 0. A webViewData without a position writes 1 then 0. With
        // a position it writes 1, 1 and then the four edges: left, top, right, bottom.
        dest.writeInt(webViewData == null ? 0 : 1);
        if (webViewData != null) {
            MenuChatData.WebViewData.Position position = webViewData.getPosition();
            dest.writeInt(position == null ? 0 : 1);
            if (position != null) {
                dest.writeString(position.getLeft());
                dest.writeString(position.getTop());
                dest.writeString(position.getRight());
                dest.writeString(position.getBottom());
            }
        }
    }

    public static final Creator<Contest> CREATOR = new Creator<Contest>() {
        @Override
        public Contest createFromParcel(Parcel in) {
            return new Contest(in);
        }

        @Override
        public Contest[] newArray(int size) {
            return new Contest[size];
        }
    };
}
