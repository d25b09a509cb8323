package com.pelvivio.endurance.spectatorapp.model.event.data;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.event.RoleManager.RoleType;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.MobileUser;

/**
 * The signed-in user as the app keeps it (UserManager stores it as JSON): who it is, the account
 * it signed in with and the role it plays in the event. A user without an id is nobody signed in,
 * a visitor until a role is played.
 */
public class User {

    public enum AccountType {
        NONE,
        ACTIVE_PASSPORT,
        FACEBOOK
    }

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * These defaults hold for the no-arg constructor: no account, and a visitor.
     */
    private AccountType accountType = AccountType.NONE;
    /**
     * Neither sign-in constructor sets a role, so a new user stays Visitor until setRoleType.
     */
    private RoleType roleType = RoleType.Visitor;

    public User() {
    }

    public User(MobileUser mobileUser) {
        // The null check keeps a missing id null. String.valueOf(null) would give "null", and
        // isEmpty() would then report a signed-in user.
        id = mobileUser.getUserId() == null ? null : String.valueOf(mobileUser.getUserId());
        email = mobileUser.getEmail();
        firstName = mobileUser.getFirstName();
        lastName = mobileUser.getLastName();
        accountType = AccountType.ACTIVE_PASSPORT;
    }

    public User(FacebookUser facebookUser) {
        id = facebookUser.getId();
        email = facebookUser.getEmail();
        firstName = facebookUser.getFirstName();
        lastName = facebookUser.getLastName();
        accountType = AccountType.FACEBOOK;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name, whichever are known, separated by a space.
     */
    public String getName() {
        // For example, "Ann" and "Lee" give "Ann Lee", only "Lee" gives "Lee", and neither gives
        // "".
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            name.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }
}
