/*
 * Holds the full set of search parameters: location, age range, many profile filters kept as
 * strings, sorting and paging, a few boolean switches and a list of interests. Setters fill it and
 * getters read it back one field at a time. getActivityFilter is the only method that derives a
 * value, folding three activity fields into one mode string. As a Parcelable it writes 38 plain
 * fields in a fixed order, then the interest list as a count followed by three strings per item,
 * and the Parcel constructor must read everything back in exactly that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;
import ru.quavinia.android.model.search.settings.Interest;

/**
 * The saved search parameters (search#get-parameters).
 */
public class SearchSettings implements Parcelable {

    /**
     * Location is kept as separate country, city, district and region strings, and no link is kept
     * between them.
     */
    private String country;
    private String city;
    private String district;
    private String language;
    /**
     * ageFrom and ageTo are plain ints with no ordering check, so nothing here keeps ageFrom at or
     * below ageTo; an unset pair is 0 and 0.
     */
    private int ageFrom;
    private int ageTo;
    private String bodyType;
    private String education;
    private String maritalStatus;
    private String children;
    private String smoking;
    private String drinking;
    private String religion;
    private String income;
    private String lookingFor;
    private String relation;
    private String goal;
    private String region;
    private String sortBy;
    /**
     * offset is an int paging position that travels in the Parcel between sortBy and nickname.
     */
    private int offset;
    private String nickname;
    private String sortOrder;
    private String employment;
    private String zodiac;
    private String hairColor;
    private String eyeColor;
    private String meetingPlace;
    private String purpose;
    private String onlineStatus;
    private String newbies;
    private String recentlyActive;
    /**
     * dirty is only stored and passed on; no method in this class reads or sets it beyond its
     * accessor pair.
     */
    private boolean dirty;
    private boolean filterEnabled;
    /**
     * searchText, keyword and nickname are three separate strings, each carried on its own through
     * the Parcel.
     */
    private String searchText;
    private boolean photoOnly;
    private String keyword;
    private String nationality;
    private String orientation;
    /**
     * interests may be null, and the Parcel format keeps null apart from an empty list.
     */
    private List<Interest> interests;

    /**
     * A new instance has every string and the interest list null, the ints at 0 and the booleans
     * false.
     */
    public SearchSettings() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected SearchSettings(Parcel in) {
        country = in.readString();
        city = in.readString();
        district = in.readString();
        language = in.readString();
        // The two ages, offset and the three booleans sit among the strings at fixed places. Each
        // read type must match the write at the same place, since an int read where a string was
        // written shifts every later field.
        ageFrom = in.readInt();
        ageTo = in.readInt();
        bodyType = in.readString();
        education = in.readString();
        maritalStatus = in.readString();
        children = in.readString();
        smoking = in.readString();
        drinking = in.readString();
        religion = in.readString();
        income = in.readString();
        lookingFor = in.readString();
        relation = in.readString();
        goal = in.readString();
        region = in.readString();
        sortBy = in.readString();
        offset = in.readInt();
        nickname = in.readString();
        sortOrder = in.readString();
        employment = in.readString();
        zodiac = in.readString();
        hairColor = in.readString();
        eyeColor = in.readString();
        meetingPlace = in.readString();
        purpose = in.readString();
        onlineStatus = in.readString();
        newbies = in.readString();
        recentlyActive = in.readString();
        // Each boolean comes back true for any non-zero byte, and writeToParcel writes only 1 or
        // 0.
        dirty = in.readByte() != 0;
        filterEnabled = in.readByte() != 0;
        searchText = in.readString();
        photoOnly = in.readByte() != 0;
        keyword = in.readString();
        nationality = in.readString();
        orientation = in.readString();
        // Interest is no Parcelable: each travels as its type, name and id, behind a count.
        int interestCount = in.readInt();
        // A count of -1 marks a null list and yields null with no loop pass; 0 gives an empty
        // list, and 2 reads six strings, three per interest.
        interests = interestCount < 0 ? null : new ArrayList<Interest>();
        for (int i = 0; i < interestCount; i++) {
            // Java evaluates arguments left to right, so the first string read becomes the first
            // constructor argument; the three strings reach Interest in the order writeToParcel
            // wrote them.
            interests.add(new Interest(in.readString(), in.readString(), in.readString()));
        }
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLanguage() {
        return language;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getEducation() {
        return education;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getChildren() {
        return children;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public String getReligion() {
        return religion;
    }

    public String getIncome() {
        return income;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public String getRelation() {
        return relation;
    }

    public String getGoal() {
        return goal;
    }

    public String getRegion() {
        return region;
    }

    public String getSortBy() {
        return sortBy;
    }

    public int getOffset() {
        return offset;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getEmployment() {
        return employment;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getNewbies() {
        return newbies;
    }

    public String getRecentlyActive() {
        return recentlyActive;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isPhotoOnly() {
        return photoOnly;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getNationality() {
        return nationality;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * The search mode as the settings screen lists it: "online", "newbly" or "recently" when that
     * filter is on (GetSearchParametersOperation keeps them as onlineStatus, newbies and
     * recentlyActive), else "all".
     */
    public String getActivityFilter() {
        // The checks run in a fixed order, so the first non-blank field wins: onlineStatus "1"
        // together with newbies "1" gives "online", and all three null or blank, for example "  ",
        // gives "all".
        if (onlineStatus != null && !onlineStatus.trim().isEmpty()) return "online";
        // Reached only when onlineStatus is null or blank; through trim, whitespace-only values
        // count as blank.
        if (newbies != null && !newbies.trim().isEmpty()) return "newbly";
        if (recentlyActive != null && !recentlyActive.trim().isEmpty()) return "recently";
        return "all";
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up here and in the next
     * writeToParcel.
     */
    public List<Interest> getInterests() {
        return interests;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setEmployment(String employment) {
        this.employment = employment;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * A non-blank value here makes getActivityFilter return "online" whatever newbies and
     * recentlyActive hold.
     */
    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * A non-blank newbies value yields "newbly" only while onlineStatus is null or blank.
     */
    public void setNewbies(String newbies) {
        this.newbies = newbies;
    }

    /**
     * recentlyActive decides the mode only when both onlineStatus and newbies are null or blank.
     */
    public void setRecentlyActive(String recentlyActive) {
        this.recentlyActive = recentlyActive;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setPhotoOnly(boolean photoOnly) {
        this.photoOnly = photoOnly;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Stores the given reference as it is; passing null makes writeToParcel send the -1 marker.
     */
    public void setInterests(List<Interest> interests) {
        this.interests = interests;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(language);
        // The ages are written as ints right after language, mirroring the reads in the Parcel
        // constructor.
        dest.writeInt(ageFrom);
        dest.writeInt(ageTo);
        dest.writeString(bodyType);
        dest.writeString(education);
        dest.writeString(maritalStatus);
        dest.writeString(children);
        dest.writeString(smoking);
        dest.writeString(drinking);
        dest.writeString(religion);
        dest.writeString(income);
        dest.writeString(lookingFor);
        dest.writeString(relation);
        dest.writeString(goal);
        dest.writeString(region);
        dest.writeString(sortBy);
        dest.writeInt(offset);
        dest.writeString(nickname);
        dest.writeString(sortOrder);
        dest.writeString(employment);
        dest.writeString(zodiac);
        dest.writeString(hairColor);
        dest.writeString(eyeColor);
        dest.writeString(meetingPlace);
        dest.writeString(purpose);
        dest.writeString(onlineStatus);
        dest.writeString(newbies);
        dest.writeString(recentlyActive);
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (filterEnabled ? 1 : 0));
        dest.writeString(searchText);
        dest.writeByte((byte) (photoOnly ? 1 : 0));
        dest.writeString(keyword);
        dest.writeString(nationality);
        dest.writeString(orientation);
        // Writes -1 for a null list and the size otherwise; a list of three interests writes 3 and
        // then nine strings.
        dest.writeInt(interests == null ? -1 : interests.size());
        if (interests != null) {
            for (Interest interest : interests) {
                // For each interest it writes the type, then the toString result, then the id, and
                // the Parcel constructor hands these three strings to the Interest constructor in
                // this same order.
                dest.writeString(interest.getInterestType());
                // The second string comes from toString, so whatever Interest's toString returns
                // is what the rebuilt interest receives in that place.
                dest.writeString(interest.toString());
                dest.writeString(interest.getInterestId());
            }
        }
    }

    /**
     * Android's Parcel uses CREATOR to rebuild a SearchSettings, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<SearchSettings> CREATOR = new Creator<SearchSettings>() {
        @Override
        public SearchSettings createFromParcel(Parcel in) {
            return new SearchSettings(in);
        }

        @Override
        public SearchSettings[] newArray(int size) {
            return new SearchSettings[size];
        }
    };
}
