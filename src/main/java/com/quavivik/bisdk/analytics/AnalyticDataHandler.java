/*
 * Keeps one process-wide list of SceneData objects in an instance created when the class loads.
 * Scenes are added, found by name, removed as objects and checked for by name, and every access
 * locks the list itself.
 */
package com.quavivik.bisdk.analytics;

import android.text.TextUtils;

import com.quavivik.bisdk.model.SceneData;

import java.util.ArrayList;
import java.util.List;

public class AnalyticDataHandler {
    public static final boolean DEBUG = true;

    private static AnalyticDataHandler sInstance = new AnalyticDataHandler();

    /**
     * Duplicates are allowed, and lookups return the first match in insertion order.
     */
    private List<SceneData> scenes = new ArrayList<>();

    private AnalyticDataHandler() {

    }

    public static AnalyticDataHandler getInstance() {
        return sInstance;
    }



    public void addScenesData(SceneData data) {
        synchronized (scenes) {
            scenes.add(data);
        }

    }

    /**
     * Compares with the stored scene's getSceneName, so a stored scene with a null name throws
     * here. A null argument finds no match and returns null.
     */
    public SceneData getScenesData(String sceneName) {
        synchronized (scenes) {
            for (SceneData data : scenes) {
                if (data.getSceneName().equals(sceneName)) {
                    return data;
                }
            }
            return null;
        }
    }

    /**
     * Removes only the first element equal to sceneData and returns false when none is found.
     */
    public boolean removeScenesData(SceneData sceneData) {
        synchronized (scenes) {
            return scenes.remove(sceneData);
        }
    }

    public boolean contains(String sceneName){
        // A null or empty name returns false without taking the lock.
        if (!TextUtils.isEmpty(sceneName)){
            // Locks the list like the other methods, so no other thread changes it mid-loop.
            synchronized (scenes) {
                for (SceneData data : scenes) {
                    if (sceneName.equals(data.getSceneName())) {
                        return true;
                    }
                }
            }
        }
        return false;

    }
}
