/*
 * POST request whose only constructor requires a body entity and content type. APIPostRequest also
 * allows building one without either.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

@Deprecated
public class APIHttpEntityRequest extends BaseAPIRequest<APIHttpEntityRequest> implements IPostRequest, IHttpEntityRequest
{
    private HttpEntity mHttpEntity;
    private String mContentType;

    public APIHttpEntityRequest(String url, String path, HttpEntity httpEntity, String contentType)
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
     * Extends the base hash with the entity and content type, so two requests with equal URL and
     * parameters but different bodies produce different keys.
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
