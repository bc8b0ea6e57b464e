package com.info.familyplug.Model;

/**
 * A friend request or search result between the logged-in user (loginUserId) and another user
 * (friendID). is_friend is the server's relation code ("0" none, "1" request sent, "2" friends,
 * "3" request received); is_requestSent tells a sent request from a received one; date is the
 * day the request was sent.
 */
public class FriendRequest {
    private String friendID;
    private String userName;
    private String profile_photo;
    private String is_friend;
    private String loginUserId;
    private String name;
    private boolean is_requestSent;
    private String date;

    public FriendRequest(String friendID, String userName, String profile_photo,
            String is_friend, String loginUserId, String name, boolean is_requestSent,
            String date) {
        this.friendID = friendID;
        this.userName = userName;
        this.profile_photo = profile_photo;
        this.is_friend = is_friend;
        this.loginUserId = loginUserId;
        this.name = name;
        this.is_requestSent = is_requestSent;
        this.date = date;
    }

    public String getFriendID() {
        return friendID;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getName() {
        return name;
    }

    public boolean getIs_requestSent() {
        return is_requestSent;
    }

    public void setIs_requestSent(boolean is_requestSent) {
        this.is_requestSent = is_requestSent;
    }

    public String getDate() {
        return date;
    }
}
