/*
 * PUT request with an optional body entity and content type, given at construction or through the
 * setters.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

public class APIPutRequest extends BaseAPIRequest<APIPutRequest> implements IPutRequest, IHttpEntityRequest
{
    private HttpEntity mHttpEntity;
    private String mContentType;

    /**
     * Entity and content type remain null until set.
     */
    public APIPutRequest(String url, String path)
    {
        super(url, path);
    }

    public APIPutRequest(String url, String path, HttpEntity httpEntity, String contentType)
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

    /**
     * Mixes the content type before the entity, the reverse of the sibling request classes; the
     * same fields therefore yield a different value than they would in those classes.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
        result = 31 * result + (mHttpEntity != null ? mHttpEntity.hashCode() : 0);
        return result;
    }
}
