package com.quavivik.ocs.player;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.ocs.player.model.OCSPlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
        System.out.println("focus " + activity.getViewPager().isFocused() + " " + activity.getCurrentFocus());
    }
}
