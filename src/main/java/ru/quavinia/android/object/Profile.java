/*
 * Holds a user's profile (names, location, personal details, string lists, gifts, contests and
 * account flags) and passes it between Android components as a Parcelable. Instances come from the
 * long field-by-field constructor, from the empty constructor plus the few setters, or from
 * CREATOR, which rebuilds one from a parcel through the Parcel constructor. That constructor must
 * read exactly the sequence writeToParcel writes, type by type, or every later value shifts. Two
 * derived views exist: getVices turns the four habit strings into a list of labels, and
 * getSympathyState maps the stored sympathy string to the nested enum.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.model.search.settings.WhitelistedInterest;

public class Profile implements Parcelable {

    /**
     * Used by the platform to rebuild a Profile from a parcel; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    /**
     * Package-private, unlike the other fields. It is set by the long constructor's last
     * parameter, by setWhitelistedInterests or from the parcel, and it is written last in
     * writeToParcel.
     */
    ArrayList<WhitelistedInterest> whitelistedInterests;
    private String userId;
    private String firstName;
    private String lastName;
    private String city;
    private ArrayList<String> interests;
    private String occupation;
    private String religion;
    private String hairColor;
    private String maritalStatus;
    private String bio;
    private String email;
    private String birthday;
    private String country;
    private String phoneNumber;
    private String zipCode;
    private short minAge;
    private short maxAge;
    private List<String> tags;
    private String headline;
    private ArrayList<String> hashtags;
    private String website;
    private String job;
    private String company;
    private String school;
    private String university;
    private List<String> languages;
    private String nationality;
    private String height;
    private String weight;
    private String bodyType;
    private String eyeColor;
    private String smoking;
    private String drinking;
    private String drugs;
    private String gambling;
    private ArrayList<String> movies;
    private String music;
    private ArrayList<String> sports;
    private String games;

    private int age;
    private int income;
    private String status;
    private String searchGoal;
    private boolean verified;
    /**
     * Starts false; only setComplete and the parcel change it, and the long constructor does not.
     */
    private boolean complete = false;
    private ArrayList<String> blacklist;
    private String quote;
    private ArrayList<Gift> gifts;
    private ArrayList<Contest> contests;
    private ArrayList<String> interestTags;

    private boolean online;
    private boolean premium;
    private String lastSeen;
    private String avatarUrl;


    private int distance;
    private double latitude;
    private double longitude;
    /**
     * Kept as the raw string; getSympathyState turns it into the enum on each call.
     */
    private String sympathyStatus;
    /**
     * Boxed so it can be null; it is parceled with writeSerializable, which also carries null.
     */
    private Integer rating;
    private String location;
    private double balance;

    /**
     * Leaves every field at its default, so the list getters return null until the lists are set.
     */
    public Profile() {
    }

    /**
     * Must read the exact sequence writeToParcel writes, one call per field with the same type.
     * Adding a field on one side only shifts every later read.
     */
    public Profile(Parcel parcel) {
        userId = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        city = parcel.readString();
        interests = parcel.readArrayList(String.class.getClassLoader());
        occupation = parcel.readString();
        religion = parcel.readString();
        hairColor = parcel.readString();
        maritalStatus = parcel.readString();
        bio = parcel.readString();
        email = parcel.readString();
        birthday = parcel.readString();
        country = parcel.readString();
        phoneNumber = parcel.readString();
        zipCode = parcel.readString();
        // minAge and maxAge travel as ints and are cast back to short; the values fit because they
        // started as shorts.
        minAge = (short) parcel.readInt();
        maxAge = (short) parcel.readInt();
        // The string lists are created here before readStringList fills them. After unparceling,
        // tags, hashtags, languages, movies, sports and blacklist are therefore never null, even
        // if the sender's were.
        tags = new ArrayList<>();
        parcel.readStringList(tags);
        headline = parcel.readString();
        hashtags = new ArrayList<>();
        parcel.readStringList(hashtags);
        website = parcel.readString();
        job = parcel.readString();
        company = parcel.readString();
        school = parcel.readString();
        university = parcel.readString();
        languages = new ArrayList<>();
        parcel.readStringList(languages);
        nationality = parcel.readString();
        height = parcel.readString();
        weight = parcel.readString();
        bodyType = parcel.readString();
        eyeColor = parcel.readString();
        smoking = parcel.readString();
        drinking = parcel.readString();
        drugs = parcel.readString();
        gambling = parcel.readString();
        movies = new ArrayList<>();
        parcel.readStringList(movies);
        music = parcel.readString();
        sports = new ArrayList<>();
        parcel.readStringList(sports);
        games = parcel.readString();
        age = parcel.readInt();
        income = parcel.readInt();
        status = parcel.readString();
        searchGoal = parcel.readString();
        // Booleans travel as single bytes; any non-zero byte reads as true.
        verified = parcel.readByte() != 0;
        blacklist = new ArrayList<>();
        parcel.readStringList(blacklist);
        quote = parcel.readString();
        // readArrayList needs a class loader that can find the element classes, so the loader of
        // Gift, Contest or WhitelistedInterest is passed for those lists.
        gifts = parcel.readArrayList(Gift.class.getClassLoader());
        contests = parcel.readArrayList(Contest.class.getClassLoader());
        interestTags = parcel.readArrayList(String.class.getClassLoader());
        online = parcel.readByte() != 0;
        premium = parcel.readByte() != 0;
        lastSeen = parcel.readString();
        avatarUrl = parcel.readString();
        distance = parcel.readInt();

        // Longitude is read before latitude to match writeToParcel. Both are doubles, so swapping
        // only one side would silently exchange the coordinates.
        longitude = parcel.readDouble();
        latitude = parcel.readDouble();
        complete = parcel.readByte() != 0;

        sympathyStatus = parcel.readString();
        // readSerializable returns Object, hence the cast; a null written for rating reads back as
        // null.
        rating = (Integer) parcel.readSerializable();
        location = parcel.readString();
        balance = parcel.readDouble();
        whitelistedInterests = parcel.readArrayList(WhitelistedInterest.class.getClassLoader());
    }

    /**
     * Assigns each parameter to the field of the same name and keeps the lists as given rather
     * than copying them. The parameter order differs from the field order (email comes after
     * hairColor), pemium sets premium and interests1 sets whitelistedInterests. sympathyStatus and
     * rating stay null and complete stays false, so set them afterwards when needed.
     */
    public Profile(String userId, String firstName, String lastName, String city, ArrayList<String> interests,
                   String occupation, String religion, String hairColor, String email,
                   String maritalStatus, String bio, String birthday, String country, String phoneNumber, String zipCode,
                   short minAge, short maxAge, List<String> tags, String headline, ArrayList<String> hashtags,
                   String website, String job, String company, String school, String university, List<String> languages,
                   String nationality, String height, String weight, String bodyType, String eyeColor, String smoking,
                   String drinking, String drugs, String gambling, ArrayList<String> movies, String music,
                   ArrayList<String> sports, String games, int age, int income, String status, String searchGoal,
                   boolean verified, ArrayList<String> blacklist, String quote, ArrayList<Gift> gifts,
                   ArrayList<Contest> contests, ArrayList<String> interestTags, boolean online,
                   String lastSeen, String avatarUrl, int distance, double latitude, double longitude, boolean pemium, String location, double balance,
                   ArrayList<WhitelistedInterest> interests1) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.interests = interests;
        this.occupation = occupation;
        this.religion = religion;
        this.hairColor = hairColor;
        this.maritalStatus = maritalStatus;
        this.bio = bio;
        this.email = email;
        this.birthday = birthday;
        this.country = country;
        this.phoneNumber = phoneNumber;
        this.zipCode = zipCode;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.tags = tags;
        this.headline = headline;
        this.hashtags = hashtags;
        this.website = website;
        this.job = job;
        this.company = company;
        this.school = school;
        this.university = university;
        this.languages = languages;
        this.nationality = nationality;
        this.height = height;
        this.weight = weight;
        this.bodyType = bodyType;
        this.eyeColor = eyeColor;
        this.smoking = smoking;
        this.drinking = drinking;
        this.drugs = drugs;
        this.gambling = gambling;
        this.movies = movies;
        this.music = music;
        this.sports = sports;
        this.games = games;
        this.age = age;
        this.income = income;
        this.status = status;
        this.searchGoal = searchGoal;
        this.verified = verified;
        this.blacklist = blacklist;
        this.quote = quote;
        this.gifts = gifts;
        this.contests = contests;
        this.interestTags = interestTags;
        this.online = online;
        this.lastSeen = lastSeen;
        this.avatarUrl = avatarUrl;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.premium = pemium;
        this.location = location;
        this.balance = balance;
        this.whitelistedInterests = interests1;
    }

    /**
     * True only for a non-null string that holds something other than whitespace: "  " gives
     * false, " no " gives true.
     */
    private boolean hasText(String text, String errorMessage) {
        return text != null && !TextUtils.isEmpty(text.trim());
    }

    public String getHeadline() {
        return headline;
    }

    public ArrayList<String> getHashtags() {
        // Returns the profile's own list, not a copy, as the other list getters do; changes made
        // by the caller show up in this profile and in what it parcels.
        return hashtags;
    }

    public String getCountry() {
        return country;
    }

    public short getMinAge() {
        return minAge;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getHairColor() {
        return hairColor;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getBodyType() {
        return bodyType;
    }

    public ArrayList<String> getInterestTags() {
        return interestTags;
    }

    public ArrayList<WhitelistedInterest> getWhitelistedInterests() {
        return whitelistedInterests;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getNationality() {
        return nationality;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getJob() {
        return job;
    }

    public String getStatus() {
        return status;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getWeight() {
        return weight;
    }

    public ArrayList<String> getMovies() {
        return movies;
    }

    public String getMusic() {
        return music;
    }

    public String getSchool() {
        return school;
    }

    public String getUserId() {
        return userId;
    }

    public String getCity() {
        return city;
    }

    /**
     * Builds a new list on each call, checking smoking, gambling, drugs and drinking in that order
     * and adding a fixed label for each one that holds any text, even "no". For example, smoking
     * "no" and drinking "often" with the other two null give ["smoking", "drink"]; all four blank
     * or null give an empty list.
     */
    public List<String> getVices() {
        List<String> vices = new LinkedList<>();
        if (hasText(getSmoking(), "smoking")) {
            vices.add("smoking");
        }
        if (hasText(getGambling(), "gambling")) {
            vices.add("gambling");
        }
        if (hasText(getDrugs(), "drug")) {
            vices.add("drug");
        }
        if (hasText(getDrinking(), "drink")) {
            vices.add("drink");
        }
        return vices;
    }

    public String getSearchGoal() {
        return searchGoal;
    }

    public ArrayList<String> getSports() {
        return sports;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGames() {
        return games;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getHeight() {
        return height;
    }

    public String getUniversity() {
        return university;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Maps the stored lower-case string to the enum with an exact, case-sensitive match: "mutual"
     * gives MUTUAL, while "Mutual", an unknown value or null give null, so callers must handle
     * null.
     */
    public SympathyState getSympathyState() {
        if (sympathyStatus == null) {
            return null;
        }

        switch (sympathyStatus) {
            case "sended":
                return SympathyState.SENDED;
            case "rejected":
                return SympathyState.REJECTED;
            case "mutual":
                return SympathyState.MUTUAL;
            case "expired":
                return SympathyState.EXPIRED;
            case "ready":
                return SympathyState.READY;
            case "unavailable":
                return SympathyState.UNAVAILABLE;
            default:
                return null;
        }

    }

    public List<String> getTags() {
        return tags;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    public int getAge() {
        return age;
    }

    public String getReligion() {
        return religion;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getIncome() {
        return income;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getRating() {
        return rating;
    }

    public int getDistance() {
        return distance;
    }

    public short getMaxAge() {
        return maxAge;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getBio() {
        return bio;
    }

    public ArrayList<Contest> getContests() {
        return contests;
    }

    public boolean isOnline() {
        return online;
    }

    public double getBalance() {
		return balance;
	}

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompany() {
        return company;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getDrugs() {
        return drugs;
    }

    public void setWhitelistedInterests(ArrayList<WhitelistedInterest> whitelistedInterests) {
        this.whitelistedInterests = whitelistedInterests;
    }

    public String getEmail() {
        return email;
    }

    @Deprecated
    public ArrayList<String> getBlacklist() {
        return blacklist;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getQuote() {
        return quote;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getWebsite() {
        return website;
    }

    public String getGambling() {
        return gambling;
    }

    public void setSympathyStatus(String sympathyStatus) {
        this.sympathyStatus = sympathyStatus;
    }

    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /** The "money" value (UserProfileOperation passes it in the birthday place). */
    public String getBirthday() {
        return birthday;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back; keep both in step
     * when adding, removing or moving a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(city);
        // interests, gifts, contests, interestTags and whitelistedInterests use writeList, paired
        // with readArrayList on the read side. The other string lists use writeStringList and
        // readStringList, and the two pairs must not be mixed for one field.
        dest.writeList(interests);
        dest.writeString(occupation);
        dest.writeString(religion);
        dest.writeString(hairColor);
        dest.writeString(maritalStatus);
        dest.writeString(bio);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeString(country);
        dest.writeString(phoneNumber);
        dest.writeString(zipCode);
        // The shorts widen to int here, and the constructor narrows them back.
        dest.writeInt(minAge);
        dest.writeInt(maxAge);
        dest.writeStringList(tags);
        dest.writeString(headline);
        dest.writeStringList(hashtags);
        dest.writeString(website);
        dest.writeString(job);
        dest.writeString(company);
        dest.writeString(school);
        dest.writeString(university);
        dest.writeStringList(languages);
        dest.writeString(nationality);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(bodyType);
        dest.writeString(eyeColor);
        dest.writeString(smoking);
        dest.writeString(drinking);
        dest.writeString(drugs);
        dest.writeString(gambling);
        dest.writeStringList(movies);
        dest.writeString(music);
        dest.writeStringList(sports);
        dest.writeString(games);
        dest.writeInt(age);
        dest.writeInt(income);
        dest.writeString(status);
        dest.writeString(searchGoal);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeStringList(blacklist);
        dest.writeString(quote);
        dest.writeList(gifts);
        dest.writeList(contests);
        dest.writeList(interestTags);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(lastSeen);
        dest.writeString(avatarUrl);

        dest.writeInt(distance);
        // Longitude goes first, then latitude, unlike the field declarations; the constructor
        // reads them in this same order.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeString(sympathyStatus);
        dest.writeSerializable(rating);
        dest.writeString(location);
        dest.writeDouble(balance);
        // Both Log.d calls only print the interest list's size and first element to logcat; the
        // write below runs whether the list is null or not.
        Log.d("Profile", "-----------> interests.size = " + (whitelistedInterests == null ? null : whitelistedInterests.size()));
        if (whitelistedInterests != null && whitelistedInterests.size() > 0) {
            Log.d("Profile", "-----------> interests.get(0) = " + whitelistedInterests.get(0));
        }
        dest.writeList(whitelistedInterests);
    }

    /**
     * getSympathyState returns these values; only the raw sympathyStatus string is parceled, never
     * the enum.
     */
    public enum SympathyState {
        READY, SENDED, REJECTED, MUTUAL, EXPIRED, UNAVAILABLE
    }
}
