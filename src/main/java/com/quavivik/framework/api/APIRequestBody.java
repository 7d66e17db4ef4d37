/*
 * Holds the five values needed to run an API request again later: executor, context, unsent
 * request, expected response class and callback. The fields are public and raw-typed, so nothing
 * checks the callback's data type against mResponseDataType.
 */
package com.quavivik.framework.api;

import android.content.Context;

import com.quavivik.framework.api.request.BaseAPIRequest;

public class APIRequestBody
{
    // API请求执行器
    public APIExecutor mAPIExecutor;
    // 请求的上下文
    public Context mContext;
    // 未执行的API请求
    public BaseAPIRequest mAPIRequest;
    // APIRequest请求返回值类属性
    public Class mResponseDataType;
    // API请求回调
    @SuppressWarnings("rawtypes")
    public BaseAPICallback2 mCallback;

    @SuppressWarnings("rawtypes")
    public APIRequestBody(APIExecutor executor, Context context, BaseAPIRequest apiRequest, Class responseDataType,
            BaseAPICallback2 callback)
    {
        this.mContext = context;
        this.mAPIExecutor = executor;
        this.mAPIRequest = apiRequest;
        this.mResponseDataType = responseDataType;
        this.mCallback = callback;
    }
}
