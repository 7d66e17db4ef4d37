/*
 * Callback with String data; when executed with String.class it receives the undecoded response
 * body.
 */
package com.quavivik.framework.api;

public abstract class RawDataAPICallback extends BaseAPICallback<String>
{
    
}
