/*
 * Drives the lesson player activity end to end under Robolectric. PlayerLesson prepares a lesson
 * folder and item for each id and starts the activity on it, and idle(ms) lets that much looper
 * time pass so timeline ticks, page turns and delayed actions run. Each test acts through clicks,
 * key events, calls on the seek bar's listener and touch events, then checks pager position, track
 * progress, labels and visibilities. Answers, scores and play data are read from the AnswerModel
 * and OCSPlayerModel singletons, and events, error codes and ratings from static fields of
 * PlayerLesson.Recorder.
 */
package com.quavivik.ocs.player;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.common.Await;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.entity.OCSUserPlayDataDto;
import com.quavivik.ocs.player.media.SimpleAudioProxy;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.DrawImage;
import com.quavivik.ocs.player.ui.QuestionAlertDialog;
import com.quavivik.ocs.player.ui.ele.EleAudioView;
import com.quavivik.ocs.player.ui.ele.ElePicView;
import com.quavivik.ocs.player.ui.ele.EleQuestionChoiceView;
import com.quavivik.ocs.player.ui.ele.EleQuestionFillView;
import com.quavivik.ocs.player.ui.ele.EleSwfView;
import com.quavivik.ocs.player.ui.ele.EleTextAreaView;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static com.quavivik.ocs.player.PlayerLesson.find;
import static com.quavivik.ocs.player.PlayerLesson.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application is PlayerLesson.TvApp, which the home-key test casts back to read pausedByHome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerLesson.TvApp.class)
public class OCSPlayerActivityTest {

    @After
    public void tearDown() {
        // Ends the player the test last started, so its activity and media do not carry into the
        // next test.
        PlayerLesson.finishLast();
        // Passing null restores the JVM's own default zone, undoing the zone that the
        // picture-and-audio test sets.
        TimeZone.setDefault(null);
    }

    @Test
    public void lessonOpensAndPagesFollowTheTimeline() throws Exception {
        // Lesson 101 has eight pages; the page label shows page 1 of that count, and the end time
        // label reads 00:12.
        ActivityController<OCSPlayerActivity> controller = PlayerLesson.start(PlayerLesson.item(101));
        OCSPlayerActivity activity = controller.get();
        TextView page = activity.findViewById(R.id.page);
        TextView end = activity.findViewById(R.id.time);
        assertEquals(" 第1/8页 ", page.getText().toString());
        assertEquals("00:12", end.getText().toString());
        assertEquals(0, activity.getViewPager().getCurrentItem());

        // After four seconds the track has passed the second page's start, which the next button
        // later puts at about 3000 ms, so the pager has followed to item 1 on its own.
        idle(4000);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(" 第2/8页 ", page.getText().toString());
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());

        // previous / next go to the page and its start on the track
        Button pre = activity.findViewById(R.id.btn_pre);
        Button next = activity.findViewById(R.id.btn_next);
        // idle(0) runs the posted page change and seek before the asserts; pre must land both on
        // page 0 and near the track's start, hence progress under 500 ms.
        pre.performClick();
        idle(0);
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertTrue(activity.getPlayerProxy().getCurrentProgress() < 500);
        next.performClick();
        idle(0);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        // Next seeks to the second page's start, checked with a 500 ms tolerance for playback that
        // runs in between.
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
        // The same button toggles. After a pause, two seconds of idle time must leave progress
        // exactly where it stopped.
        play.performClick();
        idle(0);
        assertFalse(activity.getPlayerProxy().isPlaying());
        int pausedAt = activity.getPlayerProxy().getCurrentProgress();
        idle(2000);
        assertEquals(pausedAt, activity.getPlayerProxy().getCurrentProgress());
        play.performClick();
        // Playback restarts asynchronously, so the test polls isPlaying instead of asserting it at
        // once.
        Await.until(() -> activity.getPlayerProxy().isPlaying());
        // Waits out the pager's 500 ms press window again, so the centre key is not dropped.
        Thread.sleep(510);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(10);
        assertFalse(activity.getPlayerProxy().isPlaying());
        play.performClick();
        Await.until(() -> activity.getPlayerProxy().isPlaying());

        // seeking moves the track, the page and the time
        SeekBar bar = activity.findViewById(R.id.mediacontroller_progress);
        // The listener the player installed is fetched from the shadow and fed start, move and
        // stop in the order a real drag produces them.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        seek.onProgressChanged(bar, 5000, true);
        seek.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        // Five seconds still falls on the second page, so only the track and the time label move,
        // within 300 ms.
        assertEquals(5000, activity.getPlayerProxy().getCurrentProgress(), 300);
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        Await.until(() -> activity.getPlayerProxy().isPlaying());

        // a seek past an unanswered question stops at it
        seek.onStartTrackingTouch(bar);
        bar.setProgress(9000);
        seek.onProgressChanged(bar, 9000, true);
        seek.onStopTrackingTouch(bar);
        // Seeking to 9000 ms crosses a question that has not been answered, so a question dialog
        // appears instead of the seek.
        QuestionAlertDialog ask = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.left_button).performClick();
        // Its left button leaves the pager on item 2, the question's page.
        assertEquals(2, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void anEffectShowsAtItsStartSecondAndHidesAtItsEndSecond() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(110)).get();
        // The fourth child of the first page is an effect that starts at second 1 and ends at
        // second 3, so it is hidden at 0.
        View effect = currentPage(activity).getChildAt(3); // from 00:01 to 00:03
        assertEquals(View.GONE, effect.getVisibility());
        // the seek bar shows the time that each tick hands the page
        SeekBar bar = activity.findViewById(R.id.mediacontroller_progress);
        // tickTo stops at the first tick whose progress reaches the target, so each check falls on
        // the tick that hands the page that second: visible at 1 and 2, hidden at 3. The message
        // reports the bar's time if the check fails.
        for (int second = 1; second <= 3; second++) {
            tickTo(bar, second * 1000);
            assertEquals("at " + bar.getProgress(), second < 3 ? View.VISIBLE : View.GONE, effect.getVisibility());
        }
    }

    @Test
    public void anEffectShowsAfterASeekPastItsStartSecond() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(110)).get();
        View effect = currentPage(activity).getChildAt(3); // from 00:01 to 00:03
        SeekBar bar = activity.findViewById(R.id.mediacontroller_progress);
        // Seeking to 2000 before any tick reaches 1000 means the effect is never handed its start
        // second, so it can show only because 2 s lies inside its 1–3 s span.
        activity.getPlayerProxy().seekTo(2000); // so no tick falls on its start second
        tickTo(bar, 2000);
        assertEquals(View.VISIBLE, effect.getVisibility());
    }

    @Test
    public void resumesAtTheStartOfTheSavedPage() throws Exception {
        OCSItemEntity item = PlayerLesson.item(109);
        // A saved exit page of 1 must open the second page and seek the track to that page's
        // start, about 3000 ms, rather than to 0.
        item.mUserPlayData = new OCSUserPlayDataDto();
        item.mUserPlayData.setExitPageNO(1);
        OCSPlayerActivity activity = PlayerLesson.start(item).get();
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(3000, activity.getPlayerProxy().getCurrentProgress(), 500);
    }

    @Test
    public void pictureTextAndAudioElementsShowAndPlayAndTheBoardDrawsAndClears() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +05:30: the clip's time is no clock time
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(102)).get();
        BasePageView page = activity.getViewPagerAdapter().getCurrentPageView();
        ElePicView pic = find(page, ElePicView.class);
        assertEquals(View.VISIBLE, pic.getVisibility());
        // The picture decodes to a 2-pixel-wide bitmap, showing that the file from the lesson
        // folder was loaded.
        assertEquals(2, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        TextView text = find(find(page, EleTextAreaView.class), TextView.class);
        assertEquals("Hello Ann", text.getText().toString().trim());

        EleAudioView audio = find(page, EleAudioView.class);
        ImageView audioPlay = audio.findViewById(R.id.btn_audioview_play);
        // Playing marks the button selected. After 1100 ms the element's bar must have reached
        // 1000 and its label "00:01", and a second click deselects it.
        audioPlay.performClick();
        assertTrue(audioPlay.isSelected());
        idle(1100);
        assertTrue(((SeekBar) audio.findViewById(R.id.sb_audioview_progress)).getProgress() >= 1000);
        assertEquals("00:01", ((TextView) audio.findViewById(R.id.tv_audioview_time)).getText().toString());
        audioPlay.performClick();
        assertFalse(audioPlay.isSelected());

        activity.findViewById(R.id.btn_next).performClick();
        page = activity.getViewPagerAdapter().getCurrentPageView();
        DrawImage board = find(page, DrawImage.class);
        // The board has no size until laid out; 200 by 200 puts the touch points inside it and
        // matches the canvas in inked.
        board.layout(0, 0, 200, 200);
        // Down, move and up form one stroke that must leave ink; the clean button in the page's
        // swf element must then remove it.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 20, 0));
        assertTrue(inked(board));
        find(page, EleSwfView.class).findViewById(R.id.btnClean).performClick();
        assertFalse(inked(board));
    }

    @Test
    public void questionsAreAnsweredScoredAndSummedUp() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(103)).get();
        View next = activity.findViewById(R.id.btn_next);
        // Two nexts reach the first question on item 2, and arriving there pauses the track.
        next.performClick();
        next.performClick();
        idle(0);
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertFalse(activity.getPlayerProxy().isPlaying());

        // an unanswered question holds the player: next, the D-pad and swipes stay
        next.performClick();
        // While the question is unanswered, next only shows a toast and the D-pad right key does
        // not turn the page.
        assertEquals("请先答题", ShadowToast.getTextOfLatestToast());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, activity.getViewPager().getCurrentItem());

        // choice, wrong: the right option and the analysis show, no score, the page passes
        EleQuestionChoiceView choice = find(currentPage(activity), EleQuestionChoiceView.class);
        LinearLayout options = choice.findViewById(R.id.options);
        // Option 0 is wrong here: it is marked wrong, option 1 is marked right, the analysis
        // shows, and the score stays 0.
        options.getChildAt(0).findViewById(R.id.txtOption).performClick();
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.imgWrong).getVisibility());
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.imgRight).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.analysisLayout).getVisibility());
        assertEquals("An apple grows on a tree.", ((TextView) choice.findViewById(R.id.tvAnalysis)).getText().toString());
        assertEquals(0, AnswerModel.getInstance().getUserScore());
        // A wrong answer does not turn the page, even after 1600 ms; the next click moves on.
        idle(1600);
        assertEquals(2, activity.getViewPager().getCurrentItem());
        next.performClick();

        // choice, right: scored, and the page turns by itself
        choice = find(currentPage(activity), EleQuestionChoiceView.class);
        ((LinearLayout) choice.findViewById(R.id.options)).getChildAt(0).findViewById(R.id.txtOption).performClick();
        assertEquals(100, AnswerModel.getInstance().getUserScore());
        idle(1600);
        assertEquals(4, activity.getViewPager().getCurrentItem());

        // fill, the last of three blanks left empty: wrong, 2 of 3 blanks scored, analysis, the page passes
        EleQuestionFillView fill = find(currentPage(activity), EleQuestionFillView.class);
        LinearLayout blanks = fill.findViewById(R.id.options);
        ((EditText) blanks.getChildAt(0).findViewById(R.id.myTxt)).setText("Red");
        ((EditText) blanks.getChildAt(1).findViewById(R.id.myTxt)).setText(" BLUE ");
        fill.findViewById(R.id.btnSumbit).performClick();
        assertEquals(View.VISIBLE, blanks.getChildAt(1).findViewById(R.id.imgRight).getVisibility());
        assertEquals(View.VISIBLE, blanks.getChildAt(2).findViewById(R.id.imgWrong).getVisibility());
        assertEquals(View.VISIBLE, fill.findViewById(R.id.analysisLayout).getVisibility());
        // Two of three blanks earn 2 × 100 / 3 = 66 after integer truncation, so 100 + 66 = 166.
        // The correct-question count stays 1 because the fill as a whole was wrong.
        assertEquals(166, AnswerModel.getInstance().getUserScore());
        assertEquals(1, AnswerModel.getInstance().getCorrectQuestionCount());
        idle(1600);
        assertEquals(4, activity.getViewPager().getCurrentItem());
        next.performClick();

        // fill, right with one of its alternatives
        fill = find(currentPage(activity), EleQuestionFillView.class);
        ((EditText) fill.findViewById(R.id.myTxt)).setText(" Rouge ");
        fill.findViewById(R.id.btnSumbit).performClick();
        assertEquals(266, AnswerModel.getInstance().getUserScore());
        idle(1600);
        assertEquals(6, activity.getViewPager().getCurrentItem());

        // an unsupported question passes with full marks at once
        currentPage(activity).findViewById(R.id.btn_pass_page).performClick();
        idle(0);
        assertEquals(7, activity.getViewPager().getCurrentItem());

        // summary: 366 of 500, the study-complete dialog, ratings
        View summary = currentPage(activity);
        // Five questions make 500 points, and 366 × 100 / 500 = 73.2 is shown as 73%.
        assertEquals("73%", ((TextView) summary.findViewById(R.id.tv_summarypage_rate)).getText().toString());
        assertEquals("7", ((TextView) summary.findViewById(R.id.tv_summarypage_score)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PlayerLesson.Recorder.EVENTS.contains("completeLearning"));
        ((ViewGroup) summary.findViewById(R.id.rb_teacher_player)).getChildAt(2).performClick();
        ((ViewGroup) summary.findViewById(R.id.rb_content_player)).getChildAt(4).performClick();
        ((ViewGroup) summary.findViewById(R.id.rb_design_player)).getChildAt(3).performClick();
        summary.findViewById(R.id.btn_submit_player).performClick();
        assertArrayEquals(new int[] {3, 5, 4}, PlayerLesson.Recorder.ratings);
        assertFalse(summary.findViewById(R.id.btn_submit_player).isEnabled());
    }

    @Test
    public void trackEndCompletesOffersTheNextLessonAndRestudyStartsOver() throws Exception {
        // A second item is passed, so the end of the first lesson offers a next lesson.
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(104), PlayerLesson.item(105)).get();
        // the first question answered right, the rest left
        View next = activity.findViewById(R.id.btn_next);
        // Option 1 is right on this lesson's first question, so the score is 100 before the track
        // is played out.
        next.performClick();
        next.performClick();
        EleQuestionChoiceView choice = find(currentPage(activity), EleQuestionChoiceView.class);
        ((LinearLayout) choice.findViewById(R.id.options)).getChildAt(1).findViewById(R.id.txtOption).performClick();
        assertEquals(100, AnswerModel.getInstance().getUserScore());
        activity.findViewById(R.id.btn_pre).performClick(); // back to the board, playing
        playToTheEnd(activity);
        // Reaching the track's end fires the "complete" event, moves to the summary at item 7 and
        // shows the next-lesson offer, which the left button declines.
        assertTrue(PlayerLesson.Recorder.EVENTS.contains("complete"));
        assertEquals(7, activity.getViewPager().getCurrentItem());
        QuestionAlertDialog offer = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("继续播放下一课？", ((TextView) offer.findViewById(R.id.first_description)).getText().toString());
        offer.findViewById(R.id.left_button).performClick();

        // questions were left unanswered: the summary offers to study again, with no answers
        currentPage(activity).findViewById(R.id.btnReStudy).performClick();
        idle(0);
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertEquals(null, OCSPlayerModel.getInstance().getUserData());
        assertEquals(null, AnswerModel.getInstance().getUserAnswer("q1"));
        assertEquals(0, AnswerModel.getInstance().getUserScore());
        assertEquals(2, AnswerModel.getInstance().getLatelyUnpassPagePos());
        Await.until(() -> activity.getPlayerProxy().isPlaying());
        // Playback starts again from the beginning, under one second in.
        assertTrue(activity.getPlayerProxy().getCurrentProgress() < 1000);

        // taking the offer checks the next lesson's permission, which the stand-in refuses
        playToTheEnd(activity);
        offer = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        // The right button takes the offer. The next lesson's permission check refuses it, so the
        // activity finishes with a non-zero error code.
        offer.findViewById(R.id.right_button).performClick();
        Await.until(activity::isFinishing);
        assertTrue(PlayerLesson.Recorder.errorCode != 0);
    }

    /**
     * A version-3 lesson that times its pages with timeStamp. Its text holds one bold run and two
     * links inside a right-aligned paragraph, its audio element has no clip, and its fill
     * question's answer "red|blue" gives two blanks.
     */
    private static final String WORDS_LESSON = "<ocs version=\"3\"><lessonInfo><lessonID>192</lessonID><lessonName>Words</lessonName>"
            + "<mediaType>3</mediaType></lessonInfo><page pageType=\"0\" timeStamp=\"00:06\">"
            + "<ele type=\"textarea\" x=\"300\" y=\"10\" width=\"300\" height=\"60\" effFlag=\"false\"><content><![CDATA["
            + "<P ALIGN=\"RIGHT\"><B>Hi</B> <A HREF=\"http://a.example\">a</A> <A HREF=\"http://b.example\">b</A></P>]]></content></ele>"
            + "<ele type=\"audio\" x=\"300\" y=\"200\" effFlag=\"false\"/></page>"
            + "<page pageType=\"100\" timeStamp=\"00:12\"><ele type=\"2\" questionID=\"q1\" answer=\"red|blue\">"
            + "<ele eleType=\"questionPic\"><url>pic.png</url></ele></ele></page></ocs>";

    @Test
    public void textKeepsItsLinksAndStylesAClipLessAudioShowsAndAFillQuestionShowsItsPictureAndKeepsABarInItsBlank() throws Exception {
        OCSPlayerActivity activity = startWith(192, WORDS_LESSON);
        EleTextAreaView area = find(currentPage(activity), EleTextAreaView.class);
        Spanned text = (Spanned) find(area, TextView.class).getText();
        // Two links and one bold run must survive as two URLSpans and one StyleSpan.
        assertEquals(2, text.getSpans(0, text.length(), URLSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        // right-aligned, scaled once like any other width
        assertEquals(CoordinateUtils.getInstance(activity).getScaledX(300), area.getLayoutParams().width);
        assertEquals(View.VISIBLE, find(currentPage(activity), EleAudioView.class).getVisibility());

        activity.findViewById(R.id.btn_next).performClick(); // leaving the page pauses its audio
        EleQuestionFillView fill = find(currentPage(activity), EleQuestionFillView.class);
        ImageView picture = fill.findViewById(R.id.imgContainer);
        // The question's picture is the 2-pixel-wide file from the lesson folder.
        assertEquals(2, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // a "|" typed in a blank stays in that blank
        LinearLayout blanks = fill.findViewById(R.id.options);
        ((EditText) blanks.getChildAt(0).findViewById(R.id.myTxt)).setText("red|blue");
        fill.findViewById(R.id.btnSumbit).performClick();
        // The typed bar does not spill into the second blank, which stays empty and wrong, and the
        // first blank's text is not a match either, so the score stays 0.
        assertEquals(View.VISIBLE, blanks.getChildAt(1).findViewById(R.id.imgWrong).getVisibility());
        assertEquals(0, AnswerModel.getInstance().getUserScore());
    }

    /**
     * A version-4 lesson that uses endTime and has no effect flags. Its choice question has two
     * options but three option audios.
     */
    private static final String VERSION4_LESSON = "<ocs version=\"4\"><lessonInfo><lessonID>193</lessonID><lessonName>Four</lessonName>"
            + "<mediaType>3</mediaType></lessonInfo><page pageType=\"0\" endTime=\"00:06\">"
            + "<ele type=\"pic\" x=\"10\" y=\"10\" width=\"200\" height=\"150\" rotation=\"0\"><url>pic.png</url></ele>"
            + "<ele type=\"textarea\" x=\"300\" y=\"10\" width=\"300\" height=\"60\"><content>Hello</content></ele></page>"
            + "<page pageType=\"100\" endTime=\"00:12\"><ele type=\"1\"><questionId>q1</questionId><answer>1</answer>"
            + "<context>Which is a fruit?</context><contextAudio id=\"a\"><url/></contextAudio><contextImage id=\"i\"><url/></contextImage>"
            + "<options id=\"o\"><option>apple</option><option>stone</option></options><optionAudios id=\"oa\">"
            + "<optionAudio id=\"1\"><url>clip.mp3</url></optionAudio><optionAudio id=\"2\"><url>clip.mp3</url></optionAudio>"
            + "<optionAudio id=\"3\"><url>clip.mp3</url></optionAudio></optionAudios><solution>An apple grows on a tree.</solution>"
            + "</ele></page></ocs>";

    @Test
    public void aVersion4LessonShowsElementsWithoutEffectsAndAChoiceWithMoreAudiosThanOptions() throws Exception {
        OCSPlayerActivity activity = startWith(193, VERSION4_LESSON);
        assertEquals(View.VISIBLE, find(currentPage(activity), ElePicView.class).getVisibility());
        assertEquals(View.VISIBLE, find(currentPage(activity), EleTextAreaView.class).getVisibility());
        activity.findViewById(R.id.btn_next).performClick();
        EleQuestionChoiceView choice = find(currentPage(activity), EleQuestionChoiceView.class);
        // Only two option rows are built; the extra audio does not add a row.
        assertEquals(2, ((LinearLayout) choice.findViewById(R.id.options)).getChildCount());
    }

    /** Opens the player on a lesson folder whose index.xml is the given one. */
    private static OCSPlayerActivity startWith(long lessonId, String indexXml) throws Exception {
        OCSItemEntity item = PlayerLesson.item(lessonId);
        // index.xml is overwritten before the player starts, since the player reads it when the
        // lesson opens.
        Files.write(new File(item.mMediaPath, "index.xml").toPath(), indexXml.getBytes("UTF-8"));
        return PlayerLesson.start(item).get();
    }

    /** Runs the player until its seek bar, set at each tick, shows at least the given time. */
    private static void tickTo(SeekBar bar, int millis) {
        // At most 30 steps of 100 ms, so a bar that never advances ends the loop after three
        // seconds and the caller's assert then fails instead of hanging.
        for (int i = 0; i < 30 && bar.getProgress() < millis; i++) {
            idle(100);
        }
    }

    private static void playToTheEnd(OCSPlayerActivity activity) {
        // Seeking 50 ms before the track's length and idling 100 ms carries playback past the end,
        // so completion fires.
        activity.getPlayerProxy().seekTo(PlayerLesson.DURATION - 50);
        idle(100);
    }

    @Test
    public void homeKeyTellsTheHostAndTheCloseActionFinishes() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(106)).get();
        Application app = RuntimeEnvironment.getApplication();
        // The system-dialogs broadcast with reason "homekey" must both tell the application,
        // through pausedByHome, and finish the player.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        assertTrue(((PlayerLesson.TvApp) app).pausedByHome);
        assertTrue(activity.isFinishing());

        OCSPlayerActivity second = PlayerLesson.start(PlayerLesson.item(107)).get();
        // Closing through the OCSPlayer singleton finishes the running activity and reports a
        // "close" event.
        OCSPlayer.instance().close(app);
        idle(0);
        assertTrue(second.isFinishing());
        assertTrue(PlayerLesson.Recorder.EVENTS.contains("close"));
    }

    @Test
    public void playIsRefusedByThePermissionCheck() throws Exception {
        // The runtime is set up first, because these tests call OCSPlayer.play directly instead of
        // starting the activity.
        PlayerLesson.initRunTime();
        OCSPlayer.instance().play(PlayerLesson.item(108), new PlayerLesson.Recorder());
        Await.until(() -> PlayerLesson.Recorder.EVENTS.contains("error"));
        // the folder has its index.hjmp3, so the code is the check's refusal
        assertTrue(PlayerLesson.Recorder.errorCode != 0 && PlayerLesson.Recorder.errorCode != OCSPlayer.ERROR_NO_SOURCE);
        // A refused check starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playChecksTheItemAtTheGivenPosition() throws Exception {
        PlayerLesson.initRunTime();
        OCSItemEntity second = PlayerLesson.item(112);
        second.mUserPlayData = new OCSUserPlayDataDto();
        // Position 1 selects the second item, so it is that item the refusal reports, and its play
        // data is stored in the static sOCSUserPlayDataDto.
        OCSPlayer.instance().play(Arrays.asList(PlayerLesson.item(111), second), 1, new PlayerLesson.Recorder());
        Await.until(() -> PlayerLesson.Recorder.EVENTS.contains("error"));
        assertSame(second, PlayerLesson.Recorder.errorItem);
        assertSame(second.mUserPlayData, OCSPlayer.sOCSUserPlayDataDto);
    }

    @Test
    public void aLessonThatFailsToParseClosesWithAnError() throws Exception {
        OCSItemEntity item = PlayerLesson.item(113);
        Path index = new File(item.mMediaPath, "index.xml").toPath();
        // A page with neither type nor time is added before the closing tag, so the lesson no
        // longer parses.
        Files.write(index, new String(Files.readAllBytes(index), "UTF-8").replace("</ocs>", "<page>broken</page></ocs>").getBytes("UTF-8"));
        // The lesson is opened with open rather than start, since the activity finishes with
        // ERROR_BAD_SOURCE while opening.
        OCSPlayerActivity activity = PlayerLesson.open(item).get();
        Await.until(activity::isFinishing);
        assertEquals(OCSPlayer.ERROR_BAD_SOURCE, PlayerLesson.Recorder.errorCode);
    }

    @Test
    public void aRefusedSeekLeavesThePlayerPausedUnderTheQuestionDialog() throws Exception {
        OCSPlayerActivity activity = PlayerLesson.start(PlayerLesson.item(114)).get();
        SeekBar bar = activity.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(9000);
        seek.onProgressChanged(bar, 9000, true);
        // A drag to 9000 ms crosses the unanswered question, so the dialog shows and playback must
        // not be running when checked.
        seek.onStopTrackingTouch(bar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300); // the player starts its track on a thread of its own
        assertFalse(activity.getPlayerProxy().isPlaying());
    }

    @Test
    public void theCurrentPageIsRebuiltAndResumedWhenThePlayerResumes() throws Exception {
        ActivityController<OCSPlayerActivity> controller = PlayerLesson.start(PlayerLesson.item(115));
        // After pause and resume, the current page is checked: it is attached to the pager, and
        // its audio element is the one the page view model holds.
        controller.pause().resume();
        BasePageView page = currentPage(controller.get());
        assertSame(controller.get().getViewPager(), page.getParent());
        assertTrue(OCSPlayerModel.getInstance().getPageViewModel().getEleAudioViews().contains(find(page, EleAudioView.class)));
    }

    @Test
    public void elementAudioStartsWhenPlayingAfterReleaseAndOnRestartAndDropsAFailedPlayer() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each created player emulates a device's behaviour on calls made in the wrong state and
        // is collected, so the last one can be failed later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
            players.add(player);
        });
        SimpleAudioProxy audio = new SimpleAudioProxy(PlayerLesson.lessonDir(116) + "/clip.mp3");
        idle(0);
        // A second start while playing, a restart, and a start after release must each leave audio
        // playing.
        audio.startAudio();
        audio.startAudio(); // while playing
        idle(0);
        assertTrue(audio.isPlaying());
        audio.restartAudio();
        idle(0);
        assertTrue(audio.isPlaying());
        audio.release();
        audio.startAudio();
        idle(0);
        assertTrue(audio.isPlaying());
        MediaPlayer failed = players.get(players.size() - 1);
        // An error on the newest player must release it, leaving its shadow in the END state.
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
    }

    private static BasePageView currentPage(OCSPlayerActivity activity) {
        return activity.getViewPagerAdapter().getCurrentPageView();
    }

    /** Whether drawing the view draws a stroke. */
    private static boolean inked(View view) {
        // The 200 by 200 canvas matches the board's layout. Its shadow records each path drawn, so
        // any count above zero means a stroke was painted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount() > 0;
    }
}
