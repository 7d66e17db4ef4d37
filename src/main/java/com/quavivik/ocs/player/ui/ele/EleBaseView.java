/*
 * Holds IAnim, the contract for elements whose effect animations are run and reset by playback
 * time.
 */
package com.quavivik.ocs.player.ui.ele;

public class EleBaseView {

    public interface IAnim {
        /**
         * 处理SE动画
         * 
         * @param sec 触发动画的视频播放时间
         */
        void execAnimation(int sec);
        
        /**
         * 重置相关联的动画，但不释放
         */
        void pending();

    }

}
