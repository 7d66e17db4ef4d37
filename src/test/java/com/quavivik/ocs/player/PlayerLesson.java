/*
 * Builds a lesson on disk and opens OCSPlayerActivity on it under Robolectric for player tests.
 * lessonDir writes the folder and registers its two audio files with ShadowMediaPlayer. open
 * resets the run time and the Recorder, binds a service that is already set up, fills
 * OCSPlayerModel, then builds the activity with a Recorder in its intent. start does the same and
 * then waits until playback runs. Recorder keeps what the player reports in static fields, and
 * sLast holds the latest controller so a test can close it.
 */
package com.quavivik.ocs.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quavivik.OCSRunTime;
import com.quavivik.common.Await;
import com.quavivik.framework.app.RunTimeManager;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.ocs.player.activity.TVAppInterface;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.media.OCSPlayerAudioService;
import com.quavivik.ocs.player.model.OCSPlayerModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson folder made by the test (its own index.xml, an index.hjmp3 main track of 12 s, a
 * picture and a clip) and the player started on it the way OCSPlayer.play does once the
 * permission check has passed: the model filled, then OCSPlayerActivity.
 */
public class PlayerLesson {

    /**
     * Length in milliseconds that ShadowMediaPlayer reports for index.hjmp3; the summary page's
     * timeStamp of 00:12 equals it.
     */
    public static final int DURATION = 12000;

    /** Host application: the player's Home key reaches it. */
    public static class TvApp extends Application implements TVAppInterface {
        /**
         * Holds the last value the player passed to setPausedByHome, and is false until then.
         */
        public boolean pausedByHome;

        @Override
        public void setPausedByHome(boolean paused) {
            pausedByHome = paused;
        }
    }

    /** Records what the player reports to its host. */
    public static class Recorder extends OCSPlayerCallback {
        /**
         * These fields are static so a test can read them whichever Recorder instance the player
         * calls; initRunTime clears all four, so results from an earlier test do not carry over.
         */
        public static final List<String> EVENTS = new ArrayList<String>();
        /**
         * Stays null until the summary page is submitted, then holds teacher, content and design
         * in that order.
         */
        public static int[] ratings;
        public static int errorCode;
        public static OCSItemEntity errorItem;

        /**
         * Keeps only the last error's code and item, but also adds "error" to EVENTS so its place
         * among the other events can be checked.
         */
        @Override
        public void onError(OCSItemEntity item, int code, String message) {
            errorCode = code;
            errorItem = item;
            EVENTS.add("error");
        }

        /**
         * Submitting the summary adds nothing to EVENTS; only ratings records it.
         */
        @Override
        public void onSubmitSummaryPage(OCSItemEntity item, int teacher, int content, int design) {
            ratings = new int[] {teacher, content, design};
        }

        @Override
        public void onCompleteLearning(OCSItemEntity item) {
            EVENTS.add("completeLearning");
        }

        @Override
        public void onComplete(OCSItemEntity item, int duration) {
            EVENTS.add("complete");
        }

        @Override
        public void onClose(OCSItemEntity item, int duration, int realPlayTime) {
            EVENTS.add("close");
        }
    }

    /**
     * A format string with a single %d, which lessonDir fills with the lesson id (lesson 5 gives
     * <lessonID>5</lessonID>), so any literal percent sign added here would have to be written as
     * %%. The numbered notes give each page's position in document order.
     */
    private static final String INDEX_XML = "<ocs version=\"3\">\n"
            + " <lessonInfo><lessonID>%d</lessonID><lessonName>Fruit</lessonName><mediaType>3</mediaType></lessonInfo>\n"
            // 0: picture, text, audio and a picture shown from 1 s to 3 s
            + " <page pageType=\"0\" timeStamp=\"00:03\" pageIndex=\"1\">\n"
            + "  <ele type=\"pic\" x=\"10\" y=\"10\" width=\"200\" height=\"150\" rotation=\"0\" shadowFlag=\"false\""
            + " strokeFlag=\"false\" strokeFilter=\"\" effFlag=\"false\"><url>pic.png</url></ele>\n"
            + "  <ele type=\"textarea\" x=\"300\" y=\"10\" width=\"300\" height=\"60\" effFlag=\"false\"><content><![CDATA["
            + "<TEXTFORMAT LEADING=\"2\"><P ALIGN=\"LEFT\"><FONT FACE=\"Arial\" SIZE=\"26\" COLOR=\"#333333\">Hello {user}</FONT>"
            + "</P></TEXTFORMAT>]]></content></ele>\n"
            + "  <ele type=\"audio\" x=\"300\" y=\"200\" mode=\"TYPE_LONG\" effFlag=\"false\"><url>clip.mp3</url></ele>\n"
            + "  <ele type=\"pic\" x=\"10\" y=\"200\" width=\"100\" height=\"100\" rotation=\"0\" shadowFlag=\"false\" strokeFlag=\"false\""
            + " strokeFilter=\"\" effFlag=\"true\" startEffName=\"0\" startEffTime=\"00:01\" endEffName=\"0\" endEffTime=\"00:03\">"
            + "<url>pic.png</url></ele>\n"
            + " </page>\n"
            // 1: drawing board
            + " <page pageType=\"0\" timeStamp=\"00:06\" pageIndex=\"2\">\n"
            + "  <ele type=\"swf\" x=\"0\" y=\"0\" width=\"800\" height=\"600\" effFlag=\"false\"/>\n"
            + " </page>\n"
            // 2, 3: choice questions (q1 right answer 2, q2 right answer 1)
            + choice("q1", 2) + choice("q2", 1)
            // 4, 5: fill questions
            + fill("q3", "red|blue|green") + fill("q4", "red/rouge")
            // 6: a question kind the player does not support
            + " <page pageType=\"100\" timeStamp=\"00:06\"><ele type=\"9\" questionID=\"q5\" answer=\"ok\"/></page>\n"
            // 7: summary
            + " <page pageType=\"101\" timeStamp=\"00:12\"/>\n"
            + "</ocs>\n";

    /**
     * The answer attribute is the 1-based index of the option reading "apple", and the other
     * option reads "stone": answer 1 gives options apple, stone; answer 2 gives stone, apple.
     */
    private static String choice(String id, int answer) {
        return " <page pageType=\"100\" timeStamp=\"00:06\"><ele type=\"1\" questionID=\"" + id + "\" answer=\"" + answer + "\">"
                + "<ele eleType=\"questionTxt\"><content>Which is a fruit?</content></ele>"
                + "<ele eleType=\"questionTxtOption\"><content>" + (answer == 1 ? "apple" : "stone") + "</content></ele>"
                + "<ele eleType=\"questionTxtOption\"><content>" + (answer == 2 ? "apple" : "stone") + "</content></ele>"
                + "<ele eleType=\"questionSolution\"><content>An apple grows on a tree.</content></ele></ele></page>\n";
    }

    /**
     * The answer string is copied as given, so separators such as | and / reach the player's
     * parser unchanged; a fill page has no options, only the question text and the solution.
     */
    private static String fill(String id, String answer) {
        return " <page pageType=\"100\" timeStamp=\"00:06\"><ele type=\"2\" questionID=\"" + id + "\" answer=\"" + answer + "\">"
                + "<ele eleType=\"questionTxt\"><content>Fill in.</content></ele>"
                + "<ele eleType=\"questionSolution\"><content>Words of the lesson.</content></ele></ele></page>\n";
    }

    /**
     * Each call rewrites the folder under the app's files directory, so calling it again with the
     * same id is harmless. The two audio files are zero bytes, because the shadow player answers
     * from the registered MediaInfo and not from the file content.
     */
    public static File lessonDir(long lessonId) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "lessons/" + lessonId);
        // The result is not checked: the directory may already exist from an earlier call.
        dir.mkdirs();
        write(new File(dir, "index.xml"), String.format(INDEX_XML, lessonId).getBytes("UTF-8"));
        write(new File(dir, "index.hjmp3"), new byte[2048]);
        write(new File(dir, "clip.mp3"), new byte[1024]);
        // A 2x2 PNG.
        write(new File(dir, "pic.png"), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR42mM4ISf3H4QZYAwARzQIDRsnkbcAAAAASUVORK5CYII=", 0));
        // MediaInfo(duration, preparation delay): the main track reports 12000 ms and the clip
        // 3000 ms, both prepared at once. The key is the plain path string, so it has to be the
        // same string the player gives as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/index.hjmp3"), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/clip.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return dir;
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Writes and registers the lesson folder as a side effect, then points the entity at that
     * folder's path.
     */
    public static OCSItemEntity item(long lessonId) throws IOException {
        return new OCSItemEntity(lessonId, "Fruit " + lessonId, 7, "Class", lessonDir(lessonId).getPath(), 0, "42", "Ann", "token");
    }

    /**
     * open calls this first, so every test that opens the player starts with an empty EVENTS list
     * and a freshly loaded OCSRunTime.
     */
    public static void initRunTime() {
        Recorder.EVENTS.clear();
        Recorder.ratings = null;
        Recorder.errorCode = 0;
        Recorder.errorItem = null;
        Application app = RuntimeEnvironment.getApplication();
        RunTimeManager.instance().init(app, "1.0", "test");
        RunTimeManager.instance().load(OCSRunTime.class, OCSRunTime.instance());
    }

    /**
     * Opens the player on the items and waits until its pages show and its clock runs.
     */
    public static ActivityController<OCSPlayerActivity> start(OCSItemEntity... items) throws Exception {
        // When open returns, the activity has already been set up; start only adds the wait.
        final ActivityController<OCSPlayerActivity> controller = open(items);
        // Playing, and the player's clock has ticked once (its first tick runs on a thread of its own).
        Await.until(() -> controller.get().getViewPagerAdapter() != null && controller.get().getPlayerProxy().isPlaying()
                && OCSPlayerModel.getInstance().getRealPlayTime() > 0);
        return controller;
    }

    /**
     * Fills the model with the items and opens the player on the first, with the audio service
     * bound.
     */
    public static ActivityController<OCSPlayerActivity> open(OCSItemEntity... items) {
        initRunTime();
        Application app = RuntimeEnvironment.getApplication();
        // The service runs its creation here, and the next line makes the activity's bindService
        // for this component get this service's binder.
        OCSPlayerAudioService service = Robolectric.setupService(OCSPlayerAudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OCSPlayerAudioService.class),
                service.onBind(null));
        // Position 0 means the player opens on the first of the given items.
        OCSPlayerModel.getInstance().setCurOCSItemEntityPos(0);
        // Copied into an ArrayList because Arrays.asList is fixed-size; the model gets a list it
        // can grow or shrink.
        OCSPlayerModel.getInstance().setOCSItemEntities(new ArrayList<OCSItemEntity>(Arrays.asList(items)));
        Intent intent = new Intent(app, OCSPlayerActivity.class);
        intent.putExtra(Constant.INTENT_KEY_CALLBACK, new Recorder());
        // setup() takes the activity through create, start, resume and visible before returning.
        final ActivityController<OCSPlayerActivity> controller = Robolectric.buildActivity(OCSPlayerActivity.class, intent).setup();
        sLast = controller;
        return controller;
    }

    /**
     * Only the latest controller is kept; opening a second player without finishing the first
     * leaves the first untracked.
     */
    private static ActivityController<OCSPlayerActivity> sLast;

    /** Leaves the player last started, which releases its models as leaving it does in the app. */
    public static void finishLast() {
        // A player that is already finishing, for example one a test closed itself, is not
        // finished again.
        if (sLast != null && !sLast.get().isFinishing()) {
            sLast.get().finish();
        }
        // Cleared in every case, so a second call does nothing.
        sLast = null;
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due in that time:
     * idle(1000) runs a task posted with a 500 ms delay but not one posted with 1500.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The first view of the given class under root, in depth-first order. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root is checked before its children, and children in index order, so the shallowest
        // leftmost match wins; null when nothing under root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
