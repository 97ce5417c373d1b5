/*
 * Holds a comment, four string fields named skype, icq, vk and facebook, and a lastActive time,
 * and passes them between Android components as a Parcelable. Values come in through setters or
 * from a parcel via CREATOR.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileAdditional implements Parcelable {
	
	public static final Parcelable.Creator<ProfileAdditional> CREATOR = new Parcelable.Creator<ProfileAdditional>() {
		public ProfileAdditional createFromParcel(Parcel source) { return new ProfileAdditional(source); }
		public ProfileAdditional[] newArray(int size) { return new ProfileAdditional[size]; }
	};

	private String comment;
	private String skype;
	private String icq;
	private String vk;
	private String facebook;
	private long lastActive;
	
	public ProfileAdditional() {}
	
	/**
	 * Reads in writeToParcel's order, where the lastActive long sits between vk and facebook
	 * rather than at the end. Moving it on one side only would misread both it and facebook.
	 */
	public ProfileAdditional(android.os.Parcel parcel) {
		comment = parcel.readString();
		skype = parcel.readString();
		icq = parcel.readString();
		vk = parcel.readString();
		lastActive = parcel.readLong();
		facebook = parcel.readString();
	}
	
	public void setComment(String value) {
		comment = value;
	}

	public void setEnabled(boolean enabled) {
	}

	public void setSkype(String value) {
		skype = value;
	}

	public void setNote(String note) {
	}

	@Override
	public int describeContents() { return 0; }

	public void setIcq(String value) {
		icq = value;
	}

	public void setLastActive(long value) {
		lastActive = value;
	}

	public void setVk(String value) {
		vk = value;
	}

	public void setFacebook(String value) {
		facebook = value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comment);
		dest.writeString(skype);
		dest.writeString(icq);
		dest.writeString(vk);
		dest.writeLong(lastActive);
		dest.writeString(facebook);
	}

}
