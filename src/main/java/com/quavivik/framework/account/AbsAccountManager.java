/*
 * Keeps the logged-in user's info, persists it as JSON in preferences and mirrors the user id and
 * token into RunTimeManager. The constructor restores the saved JSON. login, updateUserInfo and
 * logout change the in-memory value, notify the registered AccountObservers, and then write or
 * remove the stored copy. A separate preference holds a JSON list of recent login names, capped by
 * mMaxHistoryCount. Subclasses supply the login checks, token and id access, network sync, and the
 * merge done in onUpdateUserInfo.
 */
package com.quavivik.framework.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavivik.common.util.JSONUtils;
import com.quavivik.framework.app.RunTimeManager;
import com.quavivik.framework.preference.PreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description <p>AccountManager管理用户信息的登陆，注销，同步，及用户信息更新</p>
 * @see com.quavivik.framework.account.BaseUserInfo
 */
public abstract class AbsAccountManager<USERINFO extends BaseUserInfo>
{
    private static final String TAG = "AccountManager";

    private static final String PREF_USER_NAME_LIST = "accountmanager_user_name_list";

    private static final String PREF_USERINFO = "accountmanager_userinfo";

    private static final String PREF_USERINFO_DEFAULT = null;

    private static final int MAX_HISTORY_COUNT = 5;

    // 当前的登陆用户信息
    private USERINFO mUserInfo;

    // 注册的登陆，注销，用户信息更新监听器
    private List<AccountObserver<USERINFO>> mAccountObservers = new ArrayList<AccountObserver<USERINFO>>();

    // 最大的登陆历史记录记录数
    private int mMaxHistoryCount = MAX_HISTORY_COUNT;

    /**
     * 创建AccountManager实例
     */
    protected AbsAccountManager(Class<USERINFO> userInfoClass)
    {
        // 加载本地存储的用户信息
        String userInfoString = PreferenceHelper.getString(PREF_USERINFO, PREF_USERINFO_DEFAULT);
        mUserInfo = JSONUtils.fromJsonString(userInfoString, userInfoClass);
    }

    /**
     * 获取当前登陆用户信息
     * 
     * @return 当前登陆用户信息，null，如果用户没有登陆
     */
    public USERINFO getUserInfo()
    {
        return mUserInfo;
    }

    /**
     * 设置最大的登陆历史记录数量
     * 
     * @param maxRecordCount 最大的登陆记录数量
     */
    public void setMaxHistoryCount(int maxRecordCount)
    {
        // Zero and negative limits are ignored, so the cap stays at least 1.
        if (maxRecordCount > 0)
        {
            mMaxHistoryCount = maxRecordCount;
        }
    }

    public abstract boolean isLogin();

    /**
     * 判断用户是否已登陆，如果没有登陆则跳转到登陆界面
     * 
     * @param context 调用者上下文
     * @return true，已登陆，false，用户未登陆
     */
    public abstract boolean checkLogin(Context context);

    /**
     * 获取当前登陆用户用户的用户名
     * 
     * @return 用户名，如果用户没有登陆返回null
     */
    public abstract String getUserName();

    /**
     * 获取当前登陆用户的token
     * 
     * @return 登陆用户的token，没有登陆返回null
     */
    public abstract String getUserToken();

    /**
     * 获取当前登陆用户的Id
     * 
     * @return 登陆用户的Id号，没有登陆返回 0
     */
    public abstract long getUserId();

    /**
     * 判断参数的userId是否是当前登陆用户
     * 
     * @param userId 要判断的用户Id
     * @return true，是指定的用户Id,false,不是指定用户Id
     */
    public abstract boolean isMyself(long userId);

    /**
     * 用户登陆，以为登陆成功
     * 
     * @param userInfo 登陆返回的用户信息
     */
    public void login(USERINFO userInfo){
        // userInfo must not be null, because its user id and token are read below. Observers see
        // the new user before it is written to preferences.
        mUserInfo = userInfo;
        // 通知所有的登陆监听器，用户已登陆
        for (AccountObserver<USERINFO> ao : mAccountObservers)
            ao.onLogin(mUserInfo);
        // 提交用户信息
        commit();
        // 更新runtime中的userId
        RunTimeManager.instance().setUserId(mUserInfo.getUserId());
        // 更新runtime目中的token
        RunTimeManager.instance().setToken(mUserInfo.getToken());
    }

    /**
     * 用户注销, 以为着本地缓存的用户信息都应该去除
     */
    public void logout()
    {
        // Cleared before the observers run, so getUserInfo returns null inside onLogout.
        mUserInfo = null;
        // 通知所有的登陆注销监听器，用户已注销
        for (AccountObserver<USERINFO> ao : mAccountObservers)
        {
            ao.onLogout();
        }
        // 更新用户信息为null
        PreferenceHelper.remove(PREF_USERINFO);
        // 将runtime中的userId = 0;
        RunTimeManager.instance().setUserId(0);
        // 将runtime中的token = null;
        RunTimeManager.instance().setToken(null);
    }

    /**
     * 与网络同步用户信息
     */
    public abstract void syncUserInfo(SyncFinishedListener<USERINFO> listener);

    /**
     * 更新用户信息
     */
    public void updateUserInfo(USERINFO userInfo){
        // The observers and commit both use mUserInfo, not userInfo, so onUpdateUserInfo has to
        // apply the new values onto the old object for the change to reach them. mUserInfo is
        // private, so subclasses cannot replace it. With no user logged in, oldInfo is null.
        onUpdateUserInfo(mUserInfo, userInfo);
        // 通知所有的更新用户信息观查者
        for (AccountObserver<USERINFO> ao : mAccountObservers)
        {
            ao.onUpdateUserInfo(mUserInfo);
        }
        // 保存更新
        commit();
    }

    /**
     * 增量更新的时候调用
     * @param oldInfo
     * @param newInfo
     */
    protected abstract void onUpdateUserInfo(USERINFO oldInfo, USERINFO newInfo); 
    /**
     * 将用户信息提交到本地存储中
     */
    private void commit()
    {
        // Serializes the current mUserInfo; login and updateUserInfo call this, while logout
        // removes the key instead.
        PreferenceHelper.putString(PREF_USERINFO, JSONUtils.toJsonString(mUserInfo));
    }

    /**
     * 注册一个登陆状态改变监听器，用以观看用户的登陆和注销状态
     * 
     * @param ao 登陆状态改变监听器
     */
    public void registerAccountObserver(AccountObserver<USERINFO> ao)
    {
        // Null observers and ones already registered (by equals) are ignored, so each observer is
        // notified once per event.
        if (ao != null && !mAccountObservers.contains(ao))
        {
            mAccountObservers.add(ao);
        }
    }

    /**
     * 反注册一个登陆状态改变监听器
     * 
     * @param ao 登陆状态改变监听器
     */
    public void unRegisterAccountObserver(AccountObserver<USERINFO> ao)
    {
        mAccountObservers.remove(ao);
    }

    /**
     * 清除所有的登陆状态改变监听器
     */
    public void clearAllObservers()
    {
        mAccountObservers.clear();
    }

    /**
     * 添加一条登陆历史，用以记录上次登陆的用户信息
     * 
     * @param lastLoginUserName 上次登陆用户的用户名
     */
    public void addLoginHistory(String lastLoginUserName)
    {
        // Example with a cap of 5: stored [a, b, c, d, e] plus c gives [a, b, d, e, c]. Adding f
        // then gives six names, and the loop drops a, leaving [b, d, e, c, f].
        List<String> nameList = getLoginHistory();
        if (nameList == null)
        {
            nameList = new ArrayList<String>();
        }
        // 如果历史中已经存在上次的用户，则把它移到结尾，否则，直接把它加到结尾
        if (nameList.contains(lastLoginUserName))
        {
            nameList.remove(lastLoginUserName);
        }
        nameList.add(lastLoginUserName);

        // 如果此时记录下来的数量已经超过最大的记录数量，则移除掉最前面的用户名，直到不超过
        while (nameList.size() > mMaxHistoryCount)
        {
            // Oldest entries are dropped until the list fits, also after setMaxHistoryCount
            // lowered the limit.
            nameList.remove(0);
        }

        // 把这条历史记录保存下来；
        String nameListStr = JSONUtils.toJsonString(nameList);

        PreferenceHelper.putString(PREF_USER_NAME_LIST, nameListStr);
    }

    /**
     * 获取历史登陆列表
     * 
     * @return List<String> 登陆用户名列表，没有记录时返回null
     */
    public List<String> getLoginHistory()
    {
        // The empty-string default lets a missing key be detected with TextUtils.isEmpty; in that
        // case null is returned rather than an empty list.
        String accountListString = PreferenceHelper.getString(PREF_USER_NAME_LIST, "");
        List<String> nameList = null;
        if (TextUtils.isEmpty(accountListString))
            return nameList;

        // The anonymous TypeToken subclass keeps the ArrayList<String> generic type at runtime, so
        // the JSON array is read back as strings.
        Type listType = new TypeToken<ArrayList<String>>()
        {
        }.getType();
        nameList = JSONUtils.fromJsonString(accountListString, listType);
        return nameList;
    }

    /**
     * Called synchronously in registration order, on the thread that calls login, logout or
     * updateUserInfo.
     */
    public static interface AccountObserver<DATA extends BaseUserInfo>
    {
        public void onLogin(DATA userInfo);

        public void onLogout();

        public void onUpdateUserInfo(DATA userInfo);
    }

    /**
     * 同步用户信息完成事件监听器 用以通知上层同步完成
     */
    public static interface SyncFinishedListener<DATA extends BaseUserInfo>
    {
        public void onSyncFinished(DATA data);
    }
}
