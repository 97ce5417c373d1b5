/*
 * Carries a profile's values between Android components as a Parcelable: callers fill it through
 * setters, writeToParcel flattens every field in one fixed sequence, and CREATOR rebuilds a copy
 * through the Parcel constructor, which reads that same sequence back. It holds four int measures
 * that default to -1, five string lists that start empty, and plain strings that stay null until
 * set. A null string crosses the parcel as null, so receivers see exactly which text fields were
 * left unset.
 */
package ru.quavinia.android.operations.parameters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс параметров задания сохранения данных анкеты
 */
public class SaveUserTypeParameters implements Parcelable {

    /**
     * Android's unparceling uses this static field to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls of the
     * requested size.
     */
    public static final Creator<SaveUserTypeParameters> CREATOR = new Creator<SaveUserTypeParameters>() {
        @Override
        public SaveUserTypeParameters createFromParcel(Parcel source) {
            return new SaveUserTypeParameters(source);
        }

        @Override
        public SaveUserTypeParameters[] newArray(int size) {
            return new SaveUserTypeParameters[size];
        }

    };
    /**
     * The -1 defaults for height, width, age and weight stay until a setter runs, and they are
     * written and read back unchanged. A receiver therefore sees -1 for any measure that was never
     * set, not 0.
     */
    private int height = -1;
    private int width = -1;
    /**
     * The lists start as empty, non-null ArrayLists because the Parcel constructor fills them in
     * place with readStringList. Field initializers run before the constructor body, so those
     * lists already exist when it reads.
     */
    private List<String> interests = new ArrayList<String>();
    private List<String> hobbies = new ArrayList<String>();
    private int age = -1;
    private int weight = -1;
    private List<String> languages = new ArrayList<String>();
    private List<String> goals = new ArrayList<String>();
    private List<String> lookingFor = new ArrayList<String>();
    private String name;
    private String city;
    private String country;
    private String status;
    private String job;
    private String education;
    private String email;
    private String phone;
    private String zodiac;
    private String religion;
    private String smoking;
    private String alcohol;
    private String income;
    private String hairColor;
    private String eyeColor;

    public SaveUserTypeParameters() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, height, width, interests,
     * city and so on through lookingFor. If one side were reordered, for example city written
     * before interests, every later read would take another field's bytes.
     */
    public SaveUserTypeParameters(Parcel parcel) {
        this.name = parcel.readString();
        this.height = parcel.readInt();
        this.width = parcel.readInt();
        // readStringList fills the list created by the field initializer instead of replacing it,
        // so this step depends on that initializer.
        parcel.readStringList(interests);
        this.city = parcel.readString();
        parcel.readStringList(hobbies);
        this.age = parcel.readInt();
        this.country = parcel.readString();
        this.status = parcel.readString();
        this.job = parcel.readString();
        this.weight = parcel.readInt();
        parcel.readStringList(languages);
        this.education = parcel.readString();
        this.email = parcel.readString();
        this.phone = parcel.readString();
        this.zodiac = parcel.readString();
        this.religion = parcel.readString();
        this.smoking = parcel.readString();
        this.alcohol = parcel.readString();
        this.income = parcel.readString();
        this.hairColor = parcel.readString();
        this.eyeColor = parcel.readString();
        parcel.readStringList(goals);
        parcel.readStringList(lookingFor);
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it appear
     * in getGoals and in the next writeToParcel. The other list setters behave the same way.
     */
    public void setGoals(List<String> goals) {
        this.goals = goals;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public void setAlcohol(String alcohol) {
        this.alcohol = alcohol;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLookingFor(List<String> lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the live list, so a caller that adds to it changes what writeToParcel will write.
     * The other list getters behave the same way.
     */
    public List<String> getHobbies() {
        return hobbies;
    }

    public String getIncome() {
        return income;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getEmail() {
        return email;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public String getSmoking() {
        return smoking;
    }

    public List<String> getGoals() {
        return goals;
    }

    public String getCity() {
        return city;
    }

    public String getReligion() {
        return religion;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getCountry() {
        return country;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getAlcohol() {
        return alcohol;
    }

    public List<String> getInterests() {
        return interests;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getJob() {
        return job;
    }

    public List<String> getLookingFor() {
        return lookingFor;
    }

    public int getWeight() {
        return weight;
    }

    public String getEducation() {
        return education;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns 0 because the parcel carries only strings, ints and string lists, and no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ints as they stand, including -1 for unset measures, and writes lists by count
     * and then elements. Any new field must be added here and in the Parcel constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeStringList(this.interests);
        dest.writeString(this.city);
        dest.writeStringList(this.hobbies);
        dest.writeInt(this.age);
        dest.writeString(this.country);
        dest.writeString(this.status);
        dest.writeString(job);
        dest.writeInt(weight);
        dest.writeStringList(this.languages);
        dest.writeString(this.education);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.zodiac);
        dest.writeString(this.religion);
        dest.writeString(this.smoking);
        dest.writeString(this.alcohol);
        dest.writeString(this.income);
        dest.writeString(this.hairColor);
        dest.writeString(this.eyeColor);
        dest.writeStringList(this.goals);
        dest.writeStringList(this.lookingFor);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHobbies(List<String> hobbies) {
        this.hobbies = hobbies;
    }

    public void setIncome(String income) {
        this.income = income;
    }

}
