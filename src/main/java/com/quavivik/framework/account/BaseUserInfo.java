package com.quavivik.framework.account;

import java.io.Serializable;

/**
 * The user an account manager keeps; subclasses add their own fields. Stored as JSON.
 */
public class BaseUserInfo implements Serializable {

    /**
     * There are no setters here, so only subclasses or JSON parsing fill these fields.
     */
    protected long userId;

    protected String token;

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
