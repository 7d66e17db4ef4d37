/*
 * DELETE request whose only constructor takes a body entity and content type. APIDeleteRequest
 * exposes the same fields and also has a constructor without a body.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

@Deprecated
public class APIDeleteEntityRequest extends BaseAPIRequest<APIDeleteEntityRequest> implements IDeleteRequest, IHttpEntityRequest
{
    private HttpEntity mHttpEntity;
    private String mContentType;

    public APIDeleteEntityRequest(String url, String path, HttpEntity httpEntity, String contentType)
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
     * Adds the entity and content type to the base hash, so requests that differ only in body get
     * separate keys when TokenExceptionProcess queues them; null fields count as 0.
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
