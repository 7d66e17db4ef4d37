/*
 * HEAD request with only the base URL, query parameters and headers, and no body.
 */
package com.quavivik.framework.api.request;

public class APIHeadRequest extends BaseAPIRequest<APIHeadRequest> implements IHeadRequest
{
    public APIHeadRequest(String url, String path)
    {
        super(url, path);
    }
}
