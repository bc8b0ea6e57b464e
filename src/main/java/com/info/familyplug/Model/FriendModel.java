package com.info.familyplug.Model;

/**
 * A friend as the contact screens list it. name is the full name; region is the country text
 * shown under it; friendLocalId is the local friend row's id ("" for rows made from a server
 * answer).
 */
public class FriendModel {
    private String userID;
    private String userName;
    private String profile_photo;
    private String name;
    private String region;
    private String age;
    private String gender;
    private String dob;
    private String friendId;
    private String friendLocalId;

    public FriendModel(String userID, String userName, String profile_photo, String name,
            String region, String age, String gender, String dob, String friendId,
            String friendLocalId) {
        this.userID = userID;
        this.userName = userName;
        this.profile_photo = profile_photo;
        this.name = name;
        this.region = region;
        this.age = age;
        this.gender = gender;
        this.dob = dob;
        this.friendId = friendId;
        this.friendLocalId = friendLocalId;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendLocalId() {
        return friendLocalId;
    }
}
