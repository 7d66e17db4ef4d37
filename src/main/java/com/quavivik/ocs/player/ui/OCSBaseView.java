/*
 * Declares INotifyCommand, the callback panes use to send a command id with optional arguments.
 */
package com.quavivik.ocs.player.ui;

public class OCSBaseView {

    /**
     * UI的回调接口
     */
    public interface INotifyCommand {
        void notifyCommand(int command, int[] iparms, Object obj);
    }
}
