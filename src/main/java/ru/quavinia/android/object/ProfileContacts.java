/*
 * Groups up to six ProfileContact values in numbered slots, any of which may be null, and passes
 * them as a Parcelable. writeToParcel writes the slots as nested parcelables in order 1 to 6, and
 * the Parcel constructor reads them back in that order through ProfileContact's class loader.
 * isEmpty reports true only when all six slots are null.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileContacts implements Parcelable {
	
	public static final Parcelable.Creator<ProfileContacts> CREATOR = new Parcelable.Creator<ProfileContacts>() {
		public ProfileContacts createFromParcel(Parcel source) { return new ProfileContacts(source); }
		public ProfileContacts[] newArray(int size) { return new ProfileContacts[size]; }
	};
	
	private ProfileContact contact1;
	private ProfileContact contact2;
	private ProfileContact contact3;
	private ProfileContact contact4;
	private ProfileContact contact5;
	private ProfileContact contact6;
	
	public ProfileContacts() {}
	
	public ProfileContacts(Parcel parcel) {
		// readParcelable uses this loader to find the stored class and its CREATOR, so the same
		// loader serves all six slots.
		ClassLoader classLoader = ProfileContact.class.getClassLoader();
		contact1 = parcel.readParcelable(classLoader);
		contact2 = parcel.readParcelable(classLoader);
		contact3 = parcel.readParcelable(classLoader);
		contact4 = parcel.readParcelable(classLoader);
		contact5 = parcel.readParcelable(classLoader);
		contact6 = parcel.readParcelable(classLoader);
	}
	
	public ProfileContact getContact3() {
		return contact3;
	}

	public ProfileContact getContact5() {
		return contact5;
	}

	public ProfileContact getContact4() {
		return contact4;
	}

	public ProfileContact getContact2() {
		return contact2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ProfileContact getContact6() {
		return contact6;
	}

	public ProfileContact getContact1() {
		return contact1;
	}
	
	/**
	 * Checks all six slots, though not in numeric order; one non-null contact in any slot makes
	 * the result false, and a fresh instance gives true.
	 */
	public boolean isEmpty() {
		return contact1 == null && contact2 == null && contact3 == null &&
			contact5 == null && contact6 == null && contact4 == null;
	}

	public void setContact3(ProfileContact contact3) {
		this.contact3 = contact3;
	}

	public void setContact5(ProfileContact contact5) {
		this.contact5 = contact5;
	}

	public void setContact4(ProfileContact contact4) {
		this.contact4 = contact4;
	}

	public void setContact2(ProfileContact contact2) {
		this.contact2 = contact2;
	}

	public void setContact6(ProfileContact contact6) {
		this.contact6 = contact6;
	}

	public void setContact1(ProfileContact contact1) {
		this.contact1 = contact1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records a null slot as null, and readParcelable returns null for it, so
		// empty slots keep their position in the round trip.
		dest.writeParcelable(contact1, 0);
		dest.writeParcelable(contact2, 0);
		dest.writeParcelable(contact3, 0);
		dest.writeParcelable(contact4, 0);
		dest.writeParcelable(contact5, 0);
		dest.writeParcelable(contact6, 0);
	}

}
