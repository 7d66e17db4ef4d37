/*
 * GET request with an optional body entity and content type plus a cache switch. The switch is
 * only stored here and read back through isCacheEnable.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

public class APIGetRequest extends BaseAPIRequest<APIGetRequest> implements IGetRequest, IHttpEntityRequest
{
    private HttpEntity mHttpEntity;
    private String mContentType;
    /**
     * Defaults to false and is left out of hashCode, so toggling it does not change the request's
     * identity key.
     */
    private boolean mIsCacheEnable;

    public APIGetRequest(String url, String path)
    {
        super(url, path);
    }

    public APIGetRequest(String url, String path, HttpEntity httpEntity, String contentType)
    {
        super(url, path);
        mHttpEntity = httpEntity;
        mContentType = contentType;
    }

    @Override
    public HttpEntity getHttpEntity()
    {
        return mHttpEntity;
    }

    @Override
    public String getContentType()
    {
        return mContentType;
    }

    @Override
    public void setHttpEntity(HttpEntity httpEntity)
    {
        mHttpEntity = httpEntity;
    }

    @Override
    public void setContentType(String contentType)
    {
        mContentType = contentType;
    }

    @Override
    public int hashCode()
    {
        // Covers the base fields, then the entity, then the content type; a null field adds 0.
        int result = super.hashCode();
        result = 31 * result + (mHttpEntity != null ? mHttpEntity.hashCode() : 0);
        result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
        return result;
    }

    /**
     * Returns this so the switch can be chained with the base class's fluent setters.
     */
    @Override
    public APIGetRequest setCacheEnable(boolean cacheEnable)
    {
        mIsCacheEnable = cacheEnable;
        return this;
    }

    @Override
    public boolean isCacheEnable()
    {
        return mIsCacheEnable;
    }
}
