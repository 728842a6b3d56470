/*
 * Singleton cache of known accounts, made of a list of UserInfo, a list of guest user ids and the
 * current user id. The three are persisted as strings in shared preferences. load reads them back
 * after init, and setCurrentUser writes all three through save on each change. The current user is
 * looked up by id in the list, so an id with no matching entry yields null.
 */
package com.tornevel.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.utils.JsonUtils;
import com.tornevel.sdk.utils.SPUtil;
import com.tornevel.sdk.utils.StringUtils;

import java.util.ArrayList;

public class UserCache {
    private static volatile UserCache instance;

    private String currentUserId;
    private ArrayList<UserInfo> userList;
    private ArrayList<String> guestList;
    /**
     * Set by load; save falls back to the SDK activity when load has not run.
     */
    private Context context;

    private UserCache() {
        // Exists only to defeat instantiation.
    }

    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    instance = new UserCache();
                    // The lists start empty and the id blank, so reads before load return nothing
                    // instead of failing.
                    instance.currentUserId = "";
                    instance.userList = new ArrayList<>();
                    instance.guestList = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    private void save() {
        if (context == null) {
            context = SdkManager.getInstance().activity;
        }

        SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(context);
        // A blank current id is not written, so the stored one stays. Empty lists are written as
        // empty strings, which load skips.
        if (!StringUtils.isEmpty(currentUserId)) {
            editor.putString("pp_curuser", currentUserId);
        }

        if (userList.size() > 0) {
            editor.putString("pp_userlist", JsonUtils.toJson(userList));
        } else {
            editor.putString("pp_userlist", "");
        }

        if (guestList.size() > 0) {
            editor.putString("pp_guestuserlist", JsonUtils.toJson(guestList));
        } else {
            editor.putString("pp_guestuserlist", "");
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * A guest login adds the id to the guest list, and a normal login for a guest id removes it.
     * In both cases the user becomes current and everything is saved.
     */
    public void addUser(UserInfo user, boolean isGuest) {
        if (isGuest) {
            addGuest(user.getUserId());
        } else if (isGuest(user.getUserId())) {
            removeGuest(user.getUserId());
        }
        setCurrentUser(user);
    }

    public UserInfo getCurrentUser() {
        // Null when no id is set or its entry is not in the list; LoginManager treats null as
        // having no saved user.
        return findUser(currentUserId);
    }

    public boolean isGuest(String userId) {
        return guestList.contains(userId);
    }

    public ArrayList<UserInfo> getUserList() {
        // Returns the live list, so a caller's changes are written on the next save.
        return userList;
    }

    public void setCurrentUser(UserInfo user) {
        setCurrentUserId(user.getUserId());
        updateUser(user);
        save();
    }

    public int getGuestCount() {
        return guestList.size();
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public UserInfo findUser(String userId) {
        if (userList.size() > 0 && !TextUtils.isEmpty(userId)) {
            for (UserInfo user : userList) {
                if (userId.equals(user.getUserId())) {
                    return user;
                }
            }
        }
        return null;
    }

    private void addGuest(String userId) {
        if (!guestList.contains(userId)) {
            guestList.add(userId);
        }
    }

    public UserInfo getUser(int index) {
        // An out-of-range index, including a negative one, gives null.
        return (index >= 0 && index < userList.size()) ? userList.get(index) : null;
    }

    private void updateUser(UserInfo user) {
        boolean exists = false;
        // Every entry with the same id is replaced, not just the first; a new id is appended at
        // the end.
        for (int i = 0; i < userList.size(); i++) {
            if (user.getUserId().equals(userList.get(i).getUserId())) {
                userList.set(i, user);
                exists = true;
            }
        }
        if (!exists) {
            userList.add(user);
        }
    }

    private void removeGuest(String userId) {
        if (guestList.contains(userId)) {
            guestList.remove(userId);
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Stored values replace the in-memory lists only when they are non-empty, and a blank stored
     * id leaves the current id unchanged.
     */
    public void load(Context context) {
        this.context = context;

        String curId = SPUtil.getString(context, "pp_curuser", "");
        if (!StringUtils.isEmpty(curId)) {
            setCurrentUserId(curId);
        }

        String guestListJson = SPUtil.getString(context, "pp_guestuserlist", "");
        if (!StringUtils.isEmpty(guestListJson)) {
            Gson gson = new Gson();
            guestList = gson.fromJson(guestListJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        String userListJson = SPUtil.getString(context, "pp_userlist", "");
        if (!StringUtils.isEmpty(userListJson)) {
            Gson gson = new Gson();
            userList = gson.fromJson(userListJson, new TypeToken<ArrayList<UserInfo>>() {
            }.getType());
        }
    }
}
