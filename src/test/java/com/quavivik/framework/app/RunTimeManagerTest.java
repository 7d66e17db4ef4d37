/*
 * Exercises RunTimeManager in one pass: init with a version and a trailing agent tag, then loading
 * a BaseRunTime module that receives the application. It then checks the User-Agent and general
 * headers built from that init, environment switching by broadcast and by a fixed override, and
 * unloading. Module records the application it was loaded with and clears it on unload, so the
 * last assertion proves onUnload ran.
 */
package com.quavivik.framework.app;

import android.app.Application;
import android.content.Intent;

import com.quavivik.framework.env.HJEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RunTimeManagerTest {

    static class Module extends BaseRunTime {
        Application loaded;

        @Override
        protected void onLoad(Application app) {
            loaded = app;
        }

        @Override
        protected void onUnload() {
            loaded = null;
        }
    }

    @Test
    public void initLoadsRuntimesAndBuildsAgentHeadersAndEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        RunTimeManager manager = RunTimeManager.instance();
        manager.init(app, "2.1", "tv");

        Module module = new Module();
        manager.load(Module.class, module);
        assertSame(app, module.loaded);
        assertSame(app, module.getApplication());

        String agent = module.getUserAgent();
        // The agent is built from the init values: "2.1" after the fixed prefix, the package name
        // between slashes, and "tv" last, followed by a slash.
        assertTrue(agent, agent.startsWith("HJApp 2.1/android/"));
        assertTrue(agent, agent.contains("/" + app.getPackageName() + "/"));
        assertTrue(agent, agent.endsWith("/tv/"));
        Map<String, String> headers = manager.buildGeneralHttpHeaders("tok", "dev", agent);
        assertEquals("tok", headers.get(RunTimeManager.KEY_HTTP_HEAD_ACCESS_TOKEN));
        assertEquals(agent, headers.get("User-Agent"));

        assertEquals(HJEnvironment.ENV_RELEASE, module.getEnvironment());
        final HJEnvironment[] changed = new HJEnvironment[1];
        manager.registOnEnvironmentChangedListener((pkg, env) -> changed[0] = env);
        // The broadcast names this package and environment code 1; after the main looper runs the
        // receiver, both the listener and the module must report ENV_BETA.
        app.sendBroadcast(new Intent(HJEnvironment.ACTION_ENV_CHANGED)
                .putExtra(HJEnvironment.EXTRA_PACKAGE_NAME, app.getPackageName())
                .putExtra(HJEnvironment.EXTRA_ENV_CODE, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(HJEnvironment.ENV_BETA, changed[0]);
        assertEquals(HJEnvironment.ENV_BETA, module.getEnvironment());
        manager.unRegistOnEnvironmentChangedListener(null);
        manager.setFixedEnvironment(HJEnvironment.ENV_ALPHA);
        assertEquals(HJEnvironment.ENV_ALPHA, manager.getHJEnvironment(false));
        // Put back to release because the manager is a process-wide singleton and would otherwise
        // carry ALPHA into later tests.
        manager.setFixedEnvironment(HJEnvironment.ENV_RELEASE);

        manager.unload(Module.class);
        assertEquals(null, module.loaded);
    }
}
