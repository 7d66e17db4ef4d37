/*
 * PUT marker that adds nothing beyond the body entity and content type accessors.
 */
package com.quavivik.framework.api.request;

public interface IPutRequest extends IHttpEntityRequest
{
}
