/*
 * HEAD marker that, unlike its siblings, does not extend IHttpEntityRequest.
 */
package com.quavivik.framework.api.request;

public interface IHeadRequest
{
}
