package com.quavivik.framework.api;

/**
 * token的处理方法
 * 进行登录操作 or 重新获取token
 */
public interface TokenExceptionHandler {
    /**
     * 在出现token异常时，进行登录操作
     */
    void onProcessTokenException();

    /**
     * 在出现token异常时，进行刷新Token操作
     */
    void onRefreshToken();
}
