/*
 * Adapts BaseAPICallback2 to hooks without headers: subclasses implement onRequestFail and
 * onRequestSuccess taking only the data and status code. The header-taking overrides are final.
 * failEvent and successEvent here call the two-argument before, main and after hooks, while the
 * header-taking onRequestSuccess and onRequestFail stay empty.
 */
package com.quavivik.framework.api;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * 执行一个API请求时的回调函数
 * 
 * @param <Data> 模版参数
 */
public abstract class BaseAPICallback<Data extends Serializable> extends BaseAPICallback2<Data>
{
    @Override
    public void onRequestStart()
    {

    }

    @Override
    public void onRequestFinish()
    {

    }

    /**
     * 请求失败回调
     * 
     * @param data 失败返回的数据类型
     */
    public abstract void onRequestFail(Data data, int statusCode);

    /**
     * 请求成功回调
     * 
     * @param data 请求返回的数据类型
     */
    public abstract void onRequestSuccess(Data data, int statusCode);

    @Override
    final void failEvent(Data data, Header[] headers, int statusCode)
    {

        // The fail hook runs only when beforeFail returns false; afterFail runs either way.
        if (!beforeFail(data, statusCode))
            onRequestFail(data, statusCode);
        
        afterFail(data, statusCode);
    }

    protected boolean beforeFail(Data object, int statusCode)
    {
        // Headers are passed as null, and the base beforeFail returns false.
        return beforeFail(object, null, statusCode);
    }

    @Override
    final protected boolean beforeFail(Data object, Header[] headers, int statusCode)
    {
        return super.beforeFail(object, headers, statusCode);
    }

    @Override
    final protected void afterFail(Data object, Header[] headers, int statusCode)
    {
        super.afterFail(object, headers, statusCode);
    }

    protected void afterFail(Data object, int statusCode){
        afterFail(object, null, statusCode);
    }

    @Override
    final void successEvent(Data data, Header[] headers, int statusCode)
    {
        if (!beforeSuccess(data, statusCode))
            onRequestSuccess(data, statusCode);
        
        afterSuccess(data, statusCode);

    }

    @Override
    final protected boolean beforeSuccess(Data object, Header[] headers, int statusCode)
    {
        return super.beforeSuccess(object, headers, statusCode);
    }

    protected boolean beforeSuccess(Data object, int statusCode)
    {
        // Unlike beforeFail, this does not go through the header-taking beforeSuccess.
        return false;
    }

    @Override
    protected boolean isTokenInValid(Data object, int statusCode)
    {
        // Returning true makes APIExecutor send the request to token handling instead of
        // failEvent.
        return false;
    }

    protected void afterSuccess(Data object, int statusCode)
    {

    }

    @Override
    final protected void afterSuccess(Data object, Header[] headers, int statusCode)
    {
        super.afterSuccess(object, headers, statusCode);
    }

    @Override
    final public void onRequestSuccess(Data data, Header[] headers, int statusCode)
    {

    }

    @Override
    final public void onRequestFail(Data data, Header[] headers, int statusCode)
    {

    }
}
