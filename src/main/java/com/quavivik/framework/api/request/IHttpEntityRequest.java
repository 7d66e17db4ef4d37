/*
 * Body entity and its content type, each readable and replaceable after construction.
 */
package com.quavivik.framework.api.request;

import org.apache.http.HttpEntity;

public interface IHttpEntityRequest
{
    String getContentType();

    HttpEntity getHttpEntity();

    void setContentType(String contentType);

    void setHttpEntity(HttpEntity httpEntity);
}
