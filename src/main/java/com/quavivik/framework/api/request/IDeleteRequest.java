/*
 * DELETE marker that adds nothing beyond the body entity and content type accessors.
 */
package com.quavivik.framework.api.request;

public interface IDeleteRequest extends IHttpEntityRequest
{
}
