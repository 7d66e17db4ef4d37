package com.quavivik.ocs.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.common.Await;
import com.quavivik.ocs.player.ui.DrawImage;
import com.quavivik.ocs.player.ui.QuestionAlertDialog;
import com.quavivik.ocs.player.ui.ele.EleAudioView;
import com.quavivik.ocs.player.ui.ele.ElePicView;
import com.quavivik.ocs.player.ui.ele.EleSwfView;
import com.quavivik.ocs.player.ui.ele.EleTextAreaView;
import com.quavivik.ocs.player.ui.page.BasePageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.quavivik.ocs.player.PlayerLesson.find;
import static com.quavivik.ocs.player.PlayerLesson.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerLesson.TvApp.class)
public class OCSPlayerActivityTest {

    @Test
    public void lessonOpensAndPagesFollowTheTimeline() throws Exception {
        ActivityController<OCSPlayerActivity> controller = PlayerLesson.start(PlayerLesson.item(101));
        OCSPlayerActivity activity = controller.get();
        TextView page = activity.findViewById(R.id.page);
        TextView end = activity.findViewById(R.id.time);
        assertEquals(" 第1/8页 ", page.getText().toString());
        assertEquals("00:12", end.getText().toString());
        assertEquals(0, activity.getViewPager().getCurrentItem());

        idle(4000);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(" 第2/8页 ", page.getText().toString());
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());

        // previous / next go to the page and its start on the track
        Button pre = activity.findViewById(R.id.btn_pre);
        Button next = activity.findViewById(R.id.btn_next);
        pre.performClick();
        idle(0);
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertTrue(activity.getPlayerProxy().getCurrentProgress() < 500);
        next.performClick();
        idle(0);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(3000, activity.getPlayerProxy().getCurrentProgress(), 500);

        // the D-pad pages too
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, activity.getViewPager().getCurrentItem());
        Thread.sleep(510); // the pager drops presses within 500 ms of the last
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(" 第2/8页 ", page.getText().toString());

        // play/pause by button and by the D-pad's centre key
        Button play = activity.findViewById(R.id.control_play);
        play.performClick();
        idle(0);
        assertFalse(activity.getPlayerProxy().isPlaying());
        int pausedAt = activity.getPlayerProxy().getCurrentProgress();
        idle(2000);
        assertEquals(pausedAt, activity.getPlayerProxy().getCurrentProgress());
        play.performClick();
        Await.until(() -> activity.getPlayerProxy().isPlaying());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(10);
        assertFalse(activity.getPlayerProxy().isPlaying());
        play.performClick();
        Await.until(() -> activity.getPlayerProxy().isPlaying());

        // seeking moves the track, the page and the time
        SeekBar bar = activity.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        seek.onProgressChanged(bar, 5000, true);
        seek.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(5000, activity.getPlayerProxy().getCurrentProgress(), 300);
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        Await.until(() -> activity.getPlayerProxy().isPlaying());

        // a seek past an unanswered question stops at it
        seek.onStartTrackingTouch(bar);
        bar.setProgress(9000);
        seek.onProgressChanged(bar, 9000, true);
        seek.onStopTrackingTouch(bar);
        QuestionAlertDialog ask = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.left_button).performClick();
        assertEquals(2, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void pictureTextAndAudioElementsShowAndPlayAndTheBoardDrawsAndClears() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(102)).get();
        BasePageView page = activity.getViewPagerAdapter().getCurrentPageView();
        ElePicView pic = find(page, ElePicView.class);
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertEquals(2, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        TextView text = find(find(page, EleTextAreaView.class), TextView.class);
        assertEquals("Hello Ann", text.getText().toString().trim());

        EleAudioView audio = find(page, EleAudioView.class);
        ImageView audioPlay = audio.findViewById(R.id.btn_audioview_play);
        audioPlay.performClick();
        assertTrue(audioPlay.isSelected());
        idle(1100);
        assertTrue(((SeekBar) audio.findViewById(R.id.sb_audioview_progress)).getProgress() >= 1000);
        audioPlay.performClick();
        assertFalse(audioPlay.isSelected());

        activity.findViewById(R.id.btn_next).performClick();
        page = activity.getViewPagerAdapter().getCurrentPageView();
        DrawImage board = find(page, DrawImage.class);
        board.layout(0, 0, 200, 200);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 20, 0));
        assertTrue(inked(board));
        find(page, EleSwfView.class).findViewById(R.id.btnClean).performClick();
        assertFalse(inked(board));
    }

    /** Whether drawing the view draws a stroke. */
    private static boolean inked(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount() > 0;
    }
}
