/*
 * Coordinates recovery from token failures through one shared instance. addTokenInvalidRequest
 * queues each failed request and starts a single refresh through the installed handler.
 * onRefreshTokenSuccess re-sends every queued request with the new token, while onRefreshTokenFail
 * drops them and asks the handler to log in. Two flags keep a refresh or a login from starting
 * twice. mIsRefreshingToken is cleared by either refresh result, and mIsInProcessingTokenException
 * is cleared only by resetProcessTokenExceptionStatus.
 */
package com.quavivik.framework.api;

import android.content.Context;

import com.quavivik.common.anotation.UISafe;
import com.quavivik.common.util.LogUtils;
import com.quavivik.framework.api.request.BaseAPIRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Token异常的相关处理
 * 只需要setHandler就可以
 */
public final class TokenExceptionProcess implements TokenExceptionHandler
{
    /**
     * Built once in the static block below; instance() hands out this object.
     */
    private static TokenExceptionProcess sInstance;
    /**
     * Calls made before setHandler land on this default handler instead of a null reference.
     */
    private TokenExceptionHandler mTokenExceptionHandler = new NULLTokenExceptionHandler();
    private static String TAG = TokenExceptionProcess.class.getSimpleName();
    /**
     * Pending requests keyed by request.hashCode(), so a request whose fields hash the same is
     * queued only once.
     */
    private Map<Integer, APIRequestBody> mRequestBodyMap;
    /**
     * Stays true after the first login hand-off until resetProcessTokenExceptionStatus, so
     * repeated token errors reach the handler only once.
     */
    private boolean mIsInProcessingTokenException = false;
    private boolean mIsRefreshingToken = false;

    static
    {
        sInstance = new TokenExceptionProcess();
    }

    public TokenExceptionProcess()
    {
        mRequestBodyMap = new HashMap<Integer, APIRequestBody>();
    }

    public static TokenExceptionProcess instance()
    {
        return sInstance;
    }

    /**
     * 设置处理TokenException的句柄
     */
    public void setHandler(TokenExceptionHandler handler)
    {
        // A null handler is ignored and the previous one stays installed.
        if (null != handler)
        {
            mTokenExceptionHandler = handler;
        }
    }

    @Override
    public void onProcessTokenException()
    {
        if (!mIsInProcessingTokenException)
        {
            mIsInProcessingTokenException = true;
            LogUtils.i(TAG, "onProcessTokenException");
            mTokenExceptionHandler.onProcessTokenException();
        }
    }

    /**
     * 进行了onProcess后，重置Token异常的处理状态
     */
    public void resetProcessTokenExceptionStatus()
    {
        LogUtils.i(TAG, "resetProcessTokenExceptionStatus");
        mIsInProcessingTokenException = false;
    }

    @Override
    public void onRefreshToken()
    {
        LogUtils.i(TAG, "onRefreshToken");
        mTokenExceptionHandler.onRefreshToken();
    }

    /**
     * 刷新Token成功时，重新请求Token出现异常的请求
     */
    @UISafe
    public void onRefreshTokenSuccess(String accessToken, String refreshToken, long expire)
    {
        LogUtils.i(TAG, "onRefreshTokenSuccess");
        // Cleared before resending, so a request that fails again can start a new refresh.
        mIsRefreshingToken = false;
        if (!mRequestBodyMap.isEmpty())
        {
            Set<Integer> keys = mRequestBodyMap.keySet();
            for (int key : keys)
            {
                APIRequestBody body = mRequestBodyMap.get(key);
                BaseAPIRequest request = body.mAPIRequest;
                // setToken overwrites the query parameter under the request's existing token key,
                // and the same token is also sent as a header.
                request.setToken(request.getTokenKey(), accessToken);
                request.addHeader("Access-Token", accessToken);
                body.mAPIExecutor.execute(body.mContext, request, body.mResponseDataType, body.mCallback);
            }
            // Emptied only after every queued request has been resent.
            mRequestBodyMap.clear();
        }
    }

    /**
     * 刷新Token失败时，重新请求Token出现异常的请求仍然认为是失败的
     */
    @UISafe
    public void onRefreshTokenFail()
    {
        LogUtils.i(TAG, "onRefreshTokenFail");
        mIsRefreshingToken = false;
        // Queued requests are dropped without being resent, and the login path below runs only if
        // it is not already in progress.
        mRequestBodyMap.clear();
        onProcessTokenException();
    }

    /**
     * 记录下Token过期时的请求，需要会后重新请求一遍
     */
    void addTokenInvalidRequest(APIExecutor executor, Context context, BaseAPIRequest request,
                                        Class responseType, BaseAPICallback2 callback)
    {
        // Calls without a request, response type or callback queue nothing and start no refresh.
        if (null != request && null != responseType && null != callback)
        {
            int hashCode = request.hashCode();
            if (!mRequestBodyMap.containsKey(hashCode))
            {
                mRequestBodyMap.put(hashCode, new APIRequestBody(executor, context, request, responseType, callback));
                LogUtils.i(TAG, "addTokenInvalidRequest success");
            }

            // Only the first queued request triggers a refresh; later ones wait in the map for its
            // result.
            if (!mIsRefreshingToken)
            {
                mIsRefreshingToken = true;
                onRefreshToken();
            }
        }
    }
}
