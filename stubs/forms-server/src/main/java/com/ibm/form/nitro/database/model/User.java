// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

import com.ibm.form.nitro.service.model.IUser;

/** A user known to the forms server. */
public class User implements IUser, Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;

    private final String loginId;

    private final String displayName;

    public User(String userId, String loginId, String displayName) {
        this.userId = userId;
        this.loginId = loginId;
        this.displayName = displayName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isGuestUser() {
        return false;
    }
}
