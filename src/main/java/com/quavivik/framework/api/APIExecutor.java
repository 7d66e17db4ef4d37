/*
 * Sends HTTP requests described by BaseAPIRequest objects through the loopj HTTP client and turns
 * the responses into calls on a BaseAPICallback2. execute picks a client and copies the user agent
 * and headers. It then dispatches on the request's interface type to GET, POST, PUT, DELETE or
 * HEAD, and records the returned handle under a tag in a static map shared by all executors, so
 * that cancel(tag) can stop it later. APIDataResponseHandler decodes the body as text or JSON and
 * routes failures through the token check. For cache-enabled GETs it stores successful bodies in
 * ObjectCache, keyed by the request's hashCode. Subclasses hook in through beforeExecute,
 * afterExecute and onCreateHttpClient.
 */
package com.quavivik.framework.api;

import android.content.Context;
import android.text.TextUtils;

import com.quavivik.common.net.HttpConnectionFactory;
import com.quavivik.common.storage.ObjectCache;
import com.quavivik.common.util.ArrayUtils;
import com.quavivik.common.util.JSONUtils;
import com.quavivik.common.util.LogUtils;
import com.quavivik.framework.api.model.BaseAPIModel;
import com.quavivik.framework.api.request.APIDeleteEntityRequest;
import com.quavivik.framework.api.request.APIHeadRequest;
import com.quavivik.framework.api.request.APIHttpEntityRequest;
import com.quavivik.framework.api.request.BaseAPIRequest;
import com.quavivik.framework.api.request.IDeleteRequest;
import com.quavivik.framework.api.request.IGetRequest;
import com.quavivik.framework.api.request.IPostRequest;
import com.quavivik.framework.api.request.IPutRequest;
import com.quavivik.framework.app.RunTimeManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class APIExecutor
{
    /**
     * Static and shared by every APIExecutor: maps a tag to the handles started under it. Whole
     * entries are removed only by cancel, while onFinish prunes finished handles from lists keyed
     * by a Context.
     */
    private static Map<Object, List<RequestHandle>> mRequestHandleMap = new LinkedHashMap<Object, List<RequestHandle>>();

    private static final String TAG = APIExecutor.class.getSimpleName();

    public APIExecutor()
    {
        // ObjectCache is given the application before the cached GET path in execute or the cache
        // writes in onSuccess use it.
        ObjectCache.getInstance().init(RunTimeManager.instance().getApplication());
    }

    /**
     * @description <p>execute 前做一些处理，返回true时不再执行请求，默认返回false，继续执行请求</p>
     */
    protected boolean beforeExecute()
    {
        return false;
    }

    /**
     * @description <p>execute后的一些处理</p>
     */
    protected void afterExecute()
    {

    }

    protected AsyncHttpClient onCreateHttpClient()
    {
        // Returning null makes execute fall back to HttpConnectionFactory.newHttpClientInstance.
        // This hook is not consulted for sync execution, which always uses a new SyncHttpClient.
        return null;
    }

    /**
     * @description <p>取消列表请求中所有的请求</p>
     */
    public static void cancel(Object tag)
    {
        // 如果tag为null就表示不能取消请求
        if (tag == null)
        {
            return;
        }

        // 从map表中根据tag取得请求列表
        List<RequestHandle> handles = mRequestHandleMap.get(tag);

        // 如果handles不为空，则循环取消请求
        if (!ArrayUtils.isEmpty(handles))
        {
            for (RequestHandle handle : handles)
            {
                // Passing true allows a request that is already running to be interrupted, not
                // just a pending one.
                handle.cancel(true);
            }
            // 把数组表的所有元素都清空
            handles.clear();
        }

        // 把数组表从map表中移除
        mRequestHandleMap.remove(tag);
    }

    /**
     * @description <p>add方法目的是往指定tag中添加请求，如果没有tag则失败</p>
     */
    private void add(Object tag, RequestHandle handle)
    {
        // Without a tag the handle is not tracked, so requests started with a null tag cannot be
        // reached by cancel.
        if (tag == null)
        {
            return;
        }

        // 从map表中根据tag取得请求列表
        List<RequestHandle> handles = mRequestHandleMap.get(tag);

        // 如果handles不为空，则直接添加请求
        if (!ArrayUtils.isEmpty(handles))
        {
            // Requests with the same tag share one list. For example, three calls tagged with one
            // Activity give a list of three handles that cancel(activity) stops together.
            handles.add(handle);
        }
        else
        {
            // The new list is put into the map, so cancel(tag) reaches the first handle too.
            List<RequestHandle> newHandles = new ArrayList<RequestHandle>();
            newHandles.add(handle);
            mRequestHandleMap.put(tag, newHandles);
        }

    }

    /**
     * 执行一个D为结果的API请求
     * 
     * @param tag 请求标识，为Context时作为请求所在context
     * @param apiRequest api请求
     * @param responseDataType API请求返回类型
     * @param callback API请求结果获取回调
     * @return APIExecutor实例
     */
    public <D extends Serializable> APIExecutor execute(Object tag, BaseAPIRequest apiRequest,
            Class<D> responseDataType, BaseAPICallback2<D> callback)
    {
        // Asynchronous: returns at once, and results reach the callback later.
        return execute(tag, apiRequest, responseDataType, callback, false);
    }

    public <D extends Serializable> APIExecutor execute(BaseAPIRequest apiRequest, Class<D> responseDataType,
            BaseAPICallback2<D> callback)
    {
        return execute(null, apiRequest, responseDataType, callback, false);
    }

    /**
     * 同步执行一个D为结果的API请求,请保证在线程里执行
     * 
     * @param tag 请求标识，为Context时作为请求所在context
     * @param apiRequest api请求
     * @param responseDataType API请求返回类型
     * @param callback API请求结果获取回调
     * @return APIExecutor实例
     */
    public <D extends Serializable> APIExecutor syncExecute(Object tag, BaseAPIRequest apiRequest,
            Class<D> responseDataType, BaseAPICallback2<D> callback)
    {
        // The SyncHttpClient blocks until the response has been handled, so this belongs on a
        // worker thread.
        return execute(tag, apiRequest, responseDataType, callback, true);
    }

    public <D extends Serializable> APIExecutor syncExecute(BaseAPIRequest apiRequest, Class<D> responseDataType,
            BaseAPICallback2<D> callback)
    {
        return execute(null, apiRequest, responseDataType, callback, true);
    }

    private <D extends Serializable> APIExecutor execute(final Object tag, final BaseAPIRequest apiRequest,
            Class<D> responseDataType, final BaseAPICallback2<D> callback, boolean sync)
    {
        if (callback == null)
        {
            // Required because the response handler calls it without a null check from onStart,
            // onFinish and every result path.
            throw new IllegalArgumentException("callback should not be null");
        }

        // A true result skips the request entirely: no callback method runs and afterExecute is
        // not called.
        if (beforeExecute())
        {
            return this;
        }

        AsyncHttpClient httpClient = null;
        if (sync)
        {
            httpClient = new SyncHttpClient();
        } else
        {
            httpClient = onCreateHttpClient();
            if (httpClient == null){
                httpClient = HttpConnectionFactory.newHttpClientInstance();
            }
        }

        // Only a Context tag is passed to the client and the handler; any other tag serves just as
        // the cancellation key.
        Context context = (tag instanceof Context) ? (Context)tag : null;

        final APIDataResponseHandler<D> asyncHttpResponseHandler = new APIDataResponseHandler<D>(context, apiRequest,
                responseDataType, callback);

        httpClient.setUserAgent(apiRequest.getUserAgent());
        HashMap<String, String> httpHeaders = apiRequest.getHeaders();
        if (httpHeaders != null && !httpHeaders.isEmpty())
        {
            Set<String> keySets = httpHeaders.keySet();
            for (String key : keySets)
            {
                httpClient.addHeader(key, httpHeaders.get(key));
            }
        }
        RequestHandle requestHandle = null;

        // Branch order matters: a request implementing several of these types is sent as the first
        // match, with GET before POST, PUT and DELETE. If nothing matches, no request is made,
        // requestHandle stays null and the callback never runs, though afterExecute still does.
        if (apiRequest instanceof IGetRequest)
        {
            // Without caching, a GET carries either the request params or, when the request
            // supplies an entity, that entity with its content type.
            if (!((IGetRequest)apiRequest).isCacheEnable())
            {
                HttpEntity httpEntity = ((IGetRequest)apiRequest).getHttpEntity();
                if (httpEntity == null)
                {
                    requestHandle = httpClient.get(context, apiRequest.getUrl(), apiRequest.getRequestParams(),
                            asyncHttpResponseHandler);
                } else
                {
                    requestHandle = httpClient.get(context, apiRequest.getUrl(), httpEntity,
                            ((IGetRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
                }
            }
            else
            {
                final Context contextRef = context;
                final AsyncHttpClient httpClientRef = httpClient;
                // The cache key is the request's hashCode as a string, so two requests share
                // cached data only when their hashCode values match. The lookup is asynchronous:
                // execute returns before the network call, and the handle is added and
                // afterExecute runs inside onCacheLoadFinished.
                ObjectCache.getInstance().get(String.valueOf(apiRequest.hashCode()), new ObjectCache.ObjectCacheCallback<String>() {
                    @Override
                    public void onCacheLoadFinished(String data)
                    {
                        // 先用缓存数据回调，再发起网络请求
                        if(!TextUtils.isEmpty(data))
                        {
                            // A cached body goes through the normal onSuccess path with status 200
                            // and no headers. The callback can therefore get successEvent twice:
                            // first with the cached data, then with the network response.
                            asyncHttpResponseHandler.onSuccess(HttpStatus.SC_OK, null, data);
                        }
                        RequestHandle requestHandle = null;
                        HttpEntity httpEntity = ((IGetRequest)apiRequest).getHttpEntity();
                        if (httpEntity == null)
                        {
                            requestHandle = httpClientRef.get(contextRef, apiRequest.getUrl(), apiRequest.getRequestParams(),
                                    asyncHttpResponseHandler);
                        } else
                        {
                            requestHandle = httpClientRef.get(contextRef, apiRequest.getUrl(), httpEntity,
                                    ((IGetRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
                        }

                        if(requestHandle != null)
                        {
                            add(tag,requestHandle);
                        }

                        afterExecute();
                    }

                });
                return this;
            }
        } else if (apiRequest instanceof IPostRequest)
        {
            HttpEntity httpEntity = ((IPostRequest)apiRequest).getHttpEntity();
            String contentType = ((IPostRequest)apiRequest).getContentType();
            // POST precedence: a supplied entity wins. Otherwise a non-empty content type sends
            // the params with that type and null headers. Otherwise the plain params overload is
            // used.
            if (httpEntity != null)
            {
                requestHandle = httpClient.post(context, apiRequest.getUrl(), httpEntity, contentType,
                        asyncHttpResponseHandler);
            }
            else if (!TextUtils.isEmpty(contentType))
            {
                requestHandle = httpClient.post(context, apiRequest.getUrl(), null, apiRequest.getRequestParams(), contentType,
                        asyncHttpResponseHandler);
            } else
            {
                requestHandle = httpClient.post(context, apiRequest.getUrl(), apiRequest.getRequestParams(),
                        asyncHttpResponseHandler);
            }
        } else if (apiRequest instanceof IPutRequest)
        {
            HttpEntity httpEntity = ((IPutRequest)apiRequest).getHttpEntity();
            if (httpEntity == null)
            {
                requestHandle = httpClient.put(context, apiRequest.getUrl(), apiRequest.getRequestParams(),
                        asyncHttpResponseHandler);
            } else
            {
                requestHandle = httpClient.put(context, apiRequest.getUrl(), httpEntity,
                        ((IPutRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
            }
        } else if (apiRequest instanceof IDeleteRequest)
        {
            HttpEntity httpEntity = ((IDeleteRequest)apiRequest).getHttpEntity();
            if (httpEntity == null)
            {
                // With no entity, DELETE goes out with null headers and the request params.
                requestHandle = httpClient.delete(context, apiRequest.getUrl(),null,apiRequest.getRequestParams(), asyncHttpResponseHandler);
            } else
            {
                requestHandle = httpClient.delete(context, apiRequest.getUrl(), httpEntity,
                        ((IDeleteRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
            }
        } else if (apiRequest instanceof APIHeadRequest)
        {
            // HEAD always sends the request params.
            requestHandle = httpClient.head(context, apiRequest.getUrl(), apiRequest.getRequestParams(),
                    asyncHttpResponseHandler);
        } else if (apiRequest instanceof APIDeleteEntityRequest)
        {
            requestHandle = httpClient.delete(context, apiRequest.getUrl(),
                    ((APIDeleteEntityRequest)apiRequest).getHttpEntity(),
                    ((APIDeleteEntityRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
        } else if (apiRequest instanceof APIHttpEntityRequest)
        {
            // An APIHttpEntityRequest not matched by an earlier branch is sent as a POST with its
            // own entity and content type.
            requestHandle = httpClient.post(context, apiRequest.getUrl(),
                    ((APIHttpEntityRequest)apiRequest).getHttpEntity(),
                    ((APIHttpEntityRequest)apiRequest).getContentType(), asyncHttpResponseHandler);
        }

        if(requestHandle != null)
        {
            add(tag,requestHandle);
        }

        afterExecute();
        return this;
    }

    /**
     * Per-request loopj text handler. It keeps the context, expected data type, request and
     * callback so that the response text can be decoded and routed to the matching callback
     * methods.
     */
    private class APIDataResponseHandler<D extends Serializable> extends TextHttpResponseHandler
    {
        private Context mContext;

        private Class<D> mResponseDataType;

        private BaseAPIRequest mApiRequest;

        private BaseAPICallback2<D> mCallback;

        public APIDataResponseHandler(Context context, BaseAPIRequest apiRequest, Class<D> responseDataType,
                BaseAPICallback2<D> callback)
        {
            this.mContext = context;
            this.mResponseDataType = responseDataType;
            this.mApiRequest = apiRequest;
            this.mCallback = callback;
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // onRequestStart and onRequestFinish bracket each request; the success or fail event
            // falls between them.
            mCallback.onRequestStart();
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            // Drops the finished and cancelled handles of this Context; its other requests go on.
            List<RequestHandle> handles = mRequestHandleMap.get(mContext);
            if (handles != null)
            {
                for (Iterator<RequestHandle> it = handles.iterator(); it.hasNext();)
                {
                    if (it.next().shouldBeGarbageCollected())
                        it.remove();
                }
            }
            mCallback.onRequestFinish();
        }

        private void processFailEvent(int statusCode, Header[] headers, D data)
        {
            // When the callback reports an invalid token, the failure is not delivered. Instead
            // the executor, context, request, type and callback are handed to
            // TokenExceptionProcess.
            if (mCallback.isTokenInValid(data, statusCode) == true)
            {
                TokenExceptionProcess.instance().addTokenInvalidRequest(APIExecutor.this, mContext, mApiRequest,
                        mResponseDataType, mCallback);
            }
            else
                mCallback.failEvent(data, headers, statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            LogUtils.i(TAG, responseString);

            D data = null;

            try
            {
                // A failure gives the callback a fresh instance made with the no-argument
                // constructor, or null if creating it throws. The response text itself is only
                // logged.
                data = mResponseDataType.newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            processFailEvent(statusCode, headers, data);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            LogUtils.i(TAG, responseString);
            // Identity comparison with String.class: raw text goes straight to successEvent, with
            // no JSON decoding, code check or caching. The cast holds because D is String here.
            if (mResponseDataType == String.class)
            {
                mCallback.successEvent((D)responseString, headers, statusCode);
            } 
            else
            {
                // A body that JSONUtils does not turn into D (a null result) is treated as a
                // failure, with an empty instance as the data.
                D data = JSONUtils.fromJsonString(responseString, mResponseDataType);
                if (data == null)
                {
                    try
                    {
                        data = mResponseDataType.newInstance();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                    }

                    processFailEvent(statusCode, headers, data);

                }
                else if (data instanceof BaseAPIModel)
                {
                    // A decoded BaseAPIModel counts as a success only when isSuccessCode accepts
                    // its own code. Otherwise it takes the fail path even though the HTTP call
                    // succeeded.
                    if (!((BaseAPIModel)data).isSuccessCode(((BaseAPIModel)data).getCode()))
                         processFailEvent(statusCode, headers, data);
                        
                    else
                    {
                        if (mApiRequest instanceof IGetRequest)
                        {
                            // Only bodies that passed decoding and the code check are cached, so
                            // an error reply never replaces the cached copy.
                            if (((IGetRequest)mApiRequest).isCacheEnable() == true)
                                ObjectCache.getInstance().put(String.valueOf(mApiRequest.hashCode()), responseString);
                        }
                        mCallback.successEvent(data, headers, statusCode);
                    }
                }
                else
                {
                    // Other decoded types have no code to check and always count as a success.
                    if (mApiRequest instanceof IGetRequest)
                    {
                        if (((IGetRequest)mApiRequest).isCacheEnable() == true)
                            ObjectCache.getInstance().put(String.valueOf(mApiRequest.hashCode()), responseString);
                    }
                    mCallback.successEvent(data, headers, statusCode);
                }
            }
        }
    }
}
