/*
 * Token exception handler whose refresh and processing callbacks both do nothing.
 */
package com.quavivik.framework.api;

public class NULLTokenExceptionHandler implements TokenExceptionHandler
{

    @Override
    public void onProcessTokenException()
    {

    }

    @Override
    public void onRefreshToken()
    {

    }

}
