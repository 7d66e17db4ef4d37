/*
 * POST request with three constructors: bare, content type only, or entity plus content type. Any
 * part left out stays null until its setter is called.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

public class APIPostRequest extends BaseAPIRequest<APIPostRequest> implements IPostRequest, IHttpEntityRequest
{
    private String mContentType;
    private HttpEntity mHttpEntity;

    public APIPostRequest(String url, String path)
    {
        super(url, path);
    }

    /**
     * Leaves the entity null, so the body must be supplied through setHttpEntity before it exists.
     */
    public APIPostRequest(String url, String path, String contentType)
    {
        super(url, path);
        mContentType = contentType;
    }

    public APIPostRequest(String url, String path, HttpEntity httpEntity, String contentType)
    {
        super(url, path);
        mHttpEntity = httpEntity;
        mContentType = contentType;
    }

    @Override
    public void setContentType(String contentType)
    {
        mContentType = contentType;
    }

    @Override
    public String getContentType()
    {
        return mContentType;
    }

    @Override
    public HttpEntity getHttpEntity()
    {
        return mHttpEntity;
    }

    @Override
    public void setHttpEntity(HttpEntity httpEntity)
    {
        mHttpEntity = httpEntity;
    }

    /**
     * Base hash first, then the entity, then the content type; null fields add 0, so an empty POST
     * hashes like its base fields plus two zero rounds.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mHttpEntity != null ? mHttpEntity.hashCode() : 0);
        result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
        return result;
    }
}
