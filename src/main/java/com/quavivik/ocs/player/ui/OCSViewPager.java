/*
 * Page container that stops the user from moving forward past a page that AnswerModel reports as
 * not yet passable. This applies to both drags and settled target pages. It also drops key presses
 * that arrive within 500 ms of the last one it handled.
 */
package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;

/**
 * OCS ViewPager，主页面内容容器
 */
public class OCSViewPager extends ViewPager {

    private long keytime = 0;

    public OCSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean rt = super.canScroll(v, checkV, dx, x, y);

        // Negative dx is a drag toward the next page. Returning true makes the pager treat the
        // drag as taken by a child, so it does not page forward while the current page is blocked.
        // Backward drags keep the default answer.
        if (dx < 0 && v instanceof OCSViewPager) {
            //如果不能跳页，则滑动失败
            if (!AnswerModel.getInstance().canPassPagePos(OCSPlayerModel.getInstance().getCurPagePostion())) {
                rt = true;
            }
        }

        return rt;
    }

    @Override
    public int reDetermineTargetPage(int targetPage) {
        int rtn = targetPage;
        int currentPage = getCurrentItem();
        // Only forward targets are clamped to the current page; a backward target is returned
        // unchanged.
        if (targetPage > currentPage) {
            if (!AnswerModel.getInstance().canPassPagePos(OCSPlayerModel.getInstance().getCurPagePostion())) {
                rtn = currentPage;
            }
        }
        return rtn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With keytime at 1000, a key at 1300 is swallowed and returns true. A key at 1600 passes
        // and moves keytime to 1600. Swallowed keys do not move the window.
        if (System.currentTimeMillis() - keytime > 500) {
            keytime = System.currentTimeMillis();
            Log.e("LOG", "OCSViewPager onKeyDown");
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }

    }
}
