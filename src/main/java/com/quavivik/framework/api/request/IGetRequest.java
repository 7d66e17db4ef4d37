/*
 * GET type adding a cache switch; setCacheEnable returns T for chaining.
 */
package com.quavivik.framework.api.request;

public interface IGetRequest<T> extends IHttpEntityRequest
{
    T setCacheEnable(boolean cacheEnable);
    boolean isCacheEnable();
}
