/*
 * Callback base that APIExecutor drives: onRequestStart, then failEvent or successEvent, then
 * onRequestFinish. Each event runs a before hook that can skip the main method by returning true,
 * then the main method, then an after hook that always runs.
 */
package com.quavivik.framework.api;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * 执行一个API请求时的回调函数
 * 
 * @param <Data> 模版参数
 */
public abstract class BaseAPICallback2<Data extends Serializable>
{
    public void onRequestStart(){

    }

    public void onRequestFinish()
    {

    }

    /**
     * 请求失败回调
     * 
     * @param data 失败返回的数据类型
     */
    public abstract void onRequestFail(Data data,Header[] headers ,int statusCode);

    /**
     * 请求成功回调
     * 
     * @param data 请求返回的数据类型
     */
    public abstract void onRequestSuccess(Data data,Header[] headers , int statusCode);

    void failEvent(Data data, Header[] headers,int statusCode)
    {

        if (!beforeFail(data,headers, statusCode))
            onRequestFail(data,headers, statusCode);

        afterFail(data,headers, statusCode);
    }

    protected boolean beforeFail(Data object, Header[] headers,int statusCode)
    {
        return false;
    }

    protected void afterFail(Data object,Header[] headers, int statusCode)
    {

    }

    void successEvent(Data data, Header[] headers,int statusCode)
    {
        if (!beforeSuccess(data,headers, statusCode))
            onRequestSuccess(data,headers, statusCode);

        afterSuccess(data,headers, statusCode);
    }

    protected boolean beforeSuccess(Data object,Header[] headers, int statusCode)
    {
        return false;
    }

    /**
     * APIExecutor checks this before any failEvent; true sends the request to token handling, and
     * no fail methods run.
     */
    protected boolean isTokenInValid(Data object, int statusCode)
    {
        return false;
    }

    protected void afterSuccess(Data object,Header[] headers, int statusCode)
    {

    }

}
