package com.quavivik.framework.api.model;

import java.io.Serializable;

public abstract class BaseAPIModel implements Serializable
{
    /**
     * Success means the code equals CODE_SUCCESS (0); any other value, including -1, is failure.
     */
    public boolean isSuccessCode(int code)
    {
        return APIResponseCode.CODE_SUCCESS == code;
    }

    /**
     * Returns the response code of the request has processed
     *
     * @return response code
     */
    public abstract int getCode();

    public abstract void setCode(int code);
}
