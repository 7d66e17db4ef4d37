/*
 * DELETE request that can carry an optional body entity and content type, either passed at
 * construction or set later through the IHttpEntityRequest setters.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

public class APIDeleteRequest extends BaseAPIRequest<APIDeleteRequest> implements IDeleteRequest, IHttpEntityRequest
{
    private HttpEntity mHttpEntity;
    private String mContentType;

    /**
     * Entity and content type stay null until set.
     */
    public APIDeleteRequest(String url, String path)
    {
        super(url, path);
    }

    public APIDeleteRequest(String url, String path, HttpEntity httpEntity, String contentType)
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
     * Mixes the entity and content type into the base hash with the usual multiply-by-31 step, and
     * null fields add 0. Replacing the body therefore changes the key the request would get in
     * TokenExceptionProcess.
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
