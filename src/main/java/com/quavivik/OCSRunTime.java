/*
 * Holds the process-wide download URL and the current user's id and token in one eagerly created
 * instance. On load it builds the player's user-agent strings. A user change is passed on to
 * OCSDownloadManager.
 */
package com.quavivik;

import android.app.Application;

import com.quavivik.framework.app.BaseRunTime;
import com.quavivik.ocs.download.OCSDownloadManager;
import com.quavivik.ocs.player.OCSPlayerConfig;

public class OCSRunTime extends BaseRunTime {
    private static OCSRunTime mInstance = new OCSRunTime();

    // 下载的url
    private String mTrunkDownloadUrl;

    /**
     * The defaults "0" and "" are also what null arguments are turned into by onUserChanged.
     */
    private String mUserId = "0";

    private String mUserToken = "";

    private OCSRunTime() {
    }

    public static OCSRunTime instance() {
        return mInstance;
    }

    @Override
    protected void onLoad(Application app) {
        OCSPlayerConfig.genUserAgent(app);

        OCSPlayerConfig.genHeadUserAgent(app);
    }

    @Override
    protected void onUnload() {

    }

    public void setTrunkDownloadUrl(String trunkDownloadUrl) {
        mTrunkDownloadUrl = trunkDownloadUrl;
    }

    public String getTrunkDownloadUrl() {
        return mTrunkDownloadUrl;
    }

    // 用户改变，通知下载模块
    public void onUserChanged(String uuid, String token) {

        // The download manager is told only when the id or the token differs from the stored
        // value. Null arguments are stored as the defaults before being passed on.
        if (!mUserId.equals(uuid) || !mUserToken.equals(token)) {

            mUserId = (uuid == null ? "0" : uuid);
            mUserToken = (token == null ? "" : token);

            OCSDownloadManager.instance().changeUser(mUserId, mUserToken);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserToken() {
        return mUserToken;
    }
}
