/*
 * Shared result codes; BaseAPIModel.isSuccessCode compares against CODE_SUCCESS.
 */
package com.quavivik.framework.api.model;

public interface APIResponseCode
{
    public static final int CODE_SUCCESS = 0;
    /**
     * -1基本结束方法错误，未知错误之类
     */
    public static final int CODE_UNKNOWN_ERROR = -1;
}
