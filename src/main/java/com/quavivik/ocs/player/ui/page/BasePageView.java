/*
 * Builds one lesson page from entry pageIndex of the parsed page array: the background picture
 * first, then one view per element chosen by its type, then a summary element if the page type
 * asks for one and none was built. Every view goes through addEle, which records it in mEleViews
 * and, for audio and video, in the page model's list. The lifecycle methods walk mEleViews and
 * call each element kind's own method. setNotifyCommandListener must run before pages are built,
 * because elements capture the listener when they are created. release() undoes the registration
 * and removes all children.
 */
package com.quavivik.ocs.player.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavivik.ocs.player.constant.IndexAttrs;
import com.quavivik.ocs.player.constant.IndexTags;
import com.quavivik.ocs.player.constant.IndexValue;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.model.PageViewModel;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.ui.ele.AudioVideoView;
import com.quavivik.ocs.player.ui.ele.EleAudioView;
import com.quavivik.ocs.player.ui.ele.EleBaseView;
import com.quavivik.ocs.player.ui.ele.ElePicView;
import com.quavivik.ocs.player.ui.ele.EleQuestionChoiceView;
import com.quavivik.ocs.player.ui.ele.EleQuestionFillView;
import com.quavivik.ocs.player.ui.ele.EleQuestionNoSupportView;
import com.quavivik.ocs.player.ui.ele.EleSummaryPageView;
import com.quavivik.ocs.player.ui.ele.EleSwfView;
import com.quavivik.ocs.player.ui.ele.EleTextAreaView;
import com.quavivik.ocs.player.ui.ele.EleVideoView;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.StringUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One lesson page: its background and its elements, built from the parsed page. Audio and video
 * elements are registered in the page's PageViewModel (the current one of OCSPlayerModel while
 * the page is built); resumed, pending, execAnimation and release are passed on to the elements.
 */
public class BasePageView extends RelativeLayout {

    /**
     * Shared by all pages; elements already built keep the listener they got, so a later set does
     * not reach them.
     */
    private static OCSBaseView.INotifyCommand sNotifyCommand;

    private final String mPageIndex;
    private final PageViewModel mPageViewModel;
    private final List<View> mEleViews = new ArrayList<View>();
    private boolean mHasVideoMark;

    public BasePageView(Context context, String lessonID, String pageIndex) {
        super(context);
        mPageIndex = pageIndex;
        // Captured at construction, so release() clears this model's list even if the current
        // model has since changed.
        mPageViewModel = OCSPlayerModel.getInstance().getPageViewModel();
        JSONArray pages = OCSPlayerJsonUtils.getInstance().getPageInfoInJSONObject();
        // A non-numeric index throws NumberFormatException; an out-of-range one leaves the page
        // empty.
        int index = Integer.parseInt(pageIndex);
        if (pages != null && index >= 0 && index < pages.size()) {
            loadPage(pages.getJSONObject(index));
        }
    }

    public static void setNotifyCommandListener(OCSBaseView.INotifyCommand notifyCommand) {
        sNotifyCommand = notifyCommand;
    }

    /**
     * Parameters placing a child at (x, y) with the given size, all in pixels; width and height
     * may be MATCH_PARENT or WRAP_CONTENT.
     */
    public static RelativeLayout.LayoutParams getLayoutParams(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }

    private void loadPage(JSONObject page) {
        // Added before the elements so it is drawn beneath them, as RelativeLayout draws children
        // in the order they were added.
        String background = page.optString("@" + IndexAttrs.PAGE_BACKGROUNDURL, "");
        if (!StringUtils.isBlank(background)) {
            JSONObject bg = new JSONObject();
            bg.put(IndexTags.URL, background);
            addEle(new ElePicView(getContext(), bg, true));
        }
        JSONArray eles = page.optJSONArray(IndexTags.ELE);
        // A page with no element array builds no elements but can still get a background and
        // summary.
        for (int i = 0; eles != null && i < eles.size(); i++) {
            View view = createEleView(eles.getJSONObject(i));
            // Video marks and unknown non-question types yield null and are skipped.
            if (view != null) {
                addEle(view);
            }
        }
        // hasSummary() looks at views built so far, so a summary already in the element list is
        // not doubled; a missing page type reads as 0.
        if (page.optInt("@" + IndexAttrs.PAGE_PAGETYPE) == IndexValue.PAGETYPE_SUMMARY_PAGE && !hasSummary()) {
            addEle(new EleSummaryPageView(getContext(), sNotifyCommand));
        }
    }

    private View createEleView(JSONObject ele) {
        Context context = getContext();
        // A missing type becomes "" and falls to the default branch.
        String type = ele.optString("@" + IndexAttrs.ELE_TYPE, "");
        switch (type) {
            case IndexValue.ELETYPE_PIC:
                return new ElePicView(context, ele);
            case IndexValue.ELETYPE_TXT:
            case IndexValue.ELETYPE_TEXTAREA:
            case IndexValue.ELETYPE_WORDART:
                return new EleTextAreaView(context, ele);
            case IndexValue.ELETYPE_AUDIO:
                return new EleAudioView(context, ele);
            case IndexValue.ELETYPE_VIDEO:
                return new EleVideoView(context, ele, sNotifyCommand);
            case IndexValue.ELETYPE_VIDEO_MARK:
                // The main video track shows through here; the mark itself draws nothing.
                mHasVideoMark = true;
                return null;
            case IndexValue.ELETYPE_SWF:
                return new EleSwfView(context, ele);
            case IndexValue.ELETYPE_SUMMARYPAGE:
                return new EleSummaryPageView(context, sNotifyCommand);
            case IndexValue.ELETYPE_CHOISE:
            case IndexValue.ELETYPE_BOOLEAN:
                // Choice and true/false questions share one view, which alone also gets the page
                // index.
                return new EleQuestionChoiceView(context, ele, mPageIndex, sNotifyCommand);
            case IndexValue.ELETYPE_BLANK:
                return new EleQuestionFillView(context, ele, sNotifyCommand);
            default:
                // Any other question kind (oral and the like) can only be passed.
                if (ele.containsKey("@" + IndexAttrs.ELE_QUESTIONID) || ele.containsKey("questionId")) {
                    // Either the prefixed attribute key or a plain "questionId" key marks the
                    // element as a question.
                    return new EleQuestionNoSupportView(context, ele, sNotifyCommand);
                }
                return null;
        }
    }

    private void addEle(View view) {
        // Without a model the view is still shown, but it is not registered as page media.
        if (view instanceof AudioVideoView && mPageViewModel != null) {
            mPageViewModel.getEleAudioViews().add((AudioVideoView) view);
        }
        mEleViews.add(view);
        // Elements that set no parameters of their own fill the whole page at (0, 0).
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(getLayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(view);
    }

    private boolean hasSummary() {
        for (View view : mEleViews) {
            if (view instanceof EleSummaryPageView) {
                return true;
            }
        }
        return false;
    }

    public boolean hasVideoMark() {
        return mHasVideoMark;
    }

    /**
     * The page became the current one.
     */
    public void resumed() {
        // Only summary and swf elements react to the page becoming current.
        for (View view : mEleViews) {
            if (view instanceof EleSummaryPageView) {
                ((EleSummaryPageView) view).resumed();
            } else if (view instanceof EleSwfView) {
                ((EleSwfView) view).resumed();
            }
        }
    }

    /**
     * The page stopped being the current one: its media stop and its effects are reset.
     */
    public void pending() {
        for (View view : mEleViews) {
            // Pausing an EleVideoView also shows its play button again.
            if (view instanceof AudioVideoView) {
                ((AudioVideoView) view).pause();
            }
            // IAnim is checked before EleSwfView, so an swf element that is also IAnim gets only
            // the IAnim call.
            if (view instanceof EleBaseView.IAnim) {
                ((EleBaseView.IAnim) view).pending();
            } else if (view instanceof EleSwfView) {
                ((EleSwfView) view).pending();
            }
        }
    }

    /**
     * @param progress the main track's position in milliseconds; the elements' effects take seconds
     */
    public void execAnimation(int progress) {
        // Integer division drops the fraction: 2999 ms gives 1 second, and 3000 ms gives 3.
        for (View view : mEleViews) {
            if (view instanceof EleBaseView.IAnim) {
                ((EleBaseView.IAnim) view).execAnimation(progress / 1000);
            } else if (view instanceof EleSwfView) {
                ((EleSwfView) view).renderEffect(progress / 1000);
            }
        }
    }

    public void release() {
        // Only audio, video, picture and swf elements own something to release; the others are
        // just removed.
        for (View view : mEleViews) {
            if (view instanceof EleAudioView) {
                ((EleAudioView) view).release();
            } else if (view instanceof EleVideoView) {
                ((EleVideoView) view).release();
            } else if (view instanceof ElePicView) {
                ((ElePicView) view).release();
            } else if (view instanceof EleSwfView) {
                ((EleSwfView) view).release();
            }
        }
        if (mPageViewModel != null) {
            // Clears the model's entire list, not only the entries this page added.
            mPageViewModel.getEleAudioViews().clear();
        }
        mEleViews.clear();
        // After this the page is empty; build a new BasePageView rather than reusing this one.
        removeAllViews();
    }
}
