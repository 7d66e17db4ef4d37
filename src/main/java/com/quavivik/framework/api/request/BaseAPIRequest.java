/*
 * Holds what every API request shares: a URL built from a base and a path, query parameters,
 * headers, a token and a user agent. Its setters return the subclass type T so calls can be
 * chained. Each query parameter is written both to the async-http RequestParams and to a plain
 * map. hashCode over all these fields is the identity key that TokenExceptionProcess uses to queue
 * requests.
 */
package com.quavivik.framework.api.request;

import android.text.TextUtils;

import com.quavivik.common.util.StringUtils;
import com.quavivik.framework.app.RunTimeManager;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * T is meant to be the concrete subclass itself, which is what makes the unchecked (T) this casts
 * in the setters return the caller's own type.
 */
public class BaseAPIRequest<T extends BaseAPIRequest> implements Serializable
{
    private static final String TAG = "APIRequest";
    public static final String URL_DELIMITER = "/";
    public static final String CONTENT_TYPE_JSON = "application/json";

    private String mUrl;
    private String mAccessToken;
    private String mTokenKey;
    /**
     * Mirrors every key and value put into mRequestParams, so the parameters can be read back as a
     * map and hashed.
     */
    private HashMap<String, Object> RequestParamsMap = new HashMap<String, Object>();
    private RequestParams mRequestParams = new RequestParams();
    private HashMap<String, String> mHeaders = new HashMap<String, String>();

    public String getUrl()
    {
        return mUrl;
    }

    public BaseAPIRequest(String url, String path)
    {
        // A null base URL is rejected outright, while a null or empty path leaves the URL exactly
        // as given.
        if (url == null)
            throw new IllegalArgumentException("url should not be null");

        mUrl = url;
        if (!TextUtils.isEmpty(path))
            mUrl = StringUtils.join(URL_DELIMITER, mUrl, path);
    }

    /**
     * Field initializers run before the constructor body, so the user agent comes from
     * RunTimeManager on every construction despite being declared below it.
     */
    private String mUserAgent = RunTimeManager.instance().getUserAgent();

    public RequestParams getRequestParams()
    {
        return mRequestParams;
    }

    public HashMap<String, Object> getRequestParamsMap()
    {
        return RequestParamsMap;
    }

    /**
     * Writes to both parameter stores so they stay in step; a repeated key overwrites the earlier
     * value in each.
     */
    public T addQueryParam(String key, Object value)
    {
        mRequestParams.put(key, value);
        RequestParamsMap.put(key, value);
        return (T) this;
    }

    public T addHeader(String key, String value)
    {
        mHeaders.put(key, value);
        return (T) this;
    }

    public T addHeader(Map<String, String> headers)
    {
        mHeaders.putAll(headers);
        return (T) this;
    }

    public HashMap<String, String> getHeaders()
    {
        return mHeaders;
    }

    /**
     * The token also becomes a query parameter under tokenKey. Calling again with the same key
     * replaces the stale value, which is how TokenExceptionProcess swaps in a refreshed token. A
     * different key leaves the old parameter in place.
     */
    public T setToken(String tokenKey, String accessToken)
    {
        mTokenKey = tokenKey;
        mAccessToken = accessToken;
        addQueryParam(mTokenKey, mAccessToken);
        return (T) this;
    }

    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public String getTokenKey()
    {
        return mTokenKey;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    /**
     * Built from mutable fields, so the value changes after setToken, addHeader or addQueryParam;
     * a key taken earlier no longer matches.
     */
    @Override
    public int hashCode()
    {
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + (RequestParamsMap != null ? RequestParamsMap.hashCode() : 0);
        result = 31 * result + (mHeaders != null ? mHeaders.hashCode() : 0);
        result = 31 * result + (mTokenKey != null ? mTokenKey.hashCode() : 0);
        result = 31 * result + (mAccessToken != null ? mAccessToken.hashCode() : 0);
        result = 31 * result + (mUserAgent != null ? mUserAgent.hashCode() : 0);
        // RequestParams enters the hash through its string form.
        result = 31 * result + (mRequestParams != null ? mRequestParams.toString().hashCode() : 0);
        return result;
    }
}
