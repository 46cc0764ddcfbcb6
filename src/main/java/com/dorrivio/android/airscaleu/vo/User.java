/*
 * Plain profile holder, readable both through public fields and through getter and setter pairs;
 * oauthId alone is private, so it is reached only through its accessors. The full constructor
 * fills every field but avatar, and the empty one leaves numbers at zero and references null, so
 * an empty User has goalWeight 0 rather than a negative value.
 */
package com.dorrivio.android.airscaleu.vo;

import java.util.Date;

/**
 * A profile: gender 1 = male, height in cm, goal weight in kg (negative = none set).
 */
public class User {
    public int id;
    public String email;
    private String oauthId;
    public String name;
    public int gender;
    public Date birthday;
    /**
     * Kept as a float, so fractional heights such as 172.5 survive.
     */
    public float height;
    public float goalWeight;
    /**
     * Has no accessor and is not set by either constructor, so only direct field writes give it a
     * value.
     */
    public String avatar;

    public User() {
    }

    public User(int id, String email, String oauthId, String name, int gender, Date birthday,
                float height, float goalWeight) {
        this.id = id;
        this.email = email;
        this.oauthId = oauthId;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.goalWeight = goalWeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOauthId() {
        return oauthId;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }
}
