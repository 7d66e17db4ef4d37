/*
 * Stand-in for the native video-protection helpers of the lesson player, which cannot be had.
 * The real members put the protected part of a video lesson's main track (index.hjmp3) back
 * before playback and take it out again afterwards, using the user's permission (trunk) file; that
 * work belongs to the native library behind com.quavivik.trunk.HJFile. This stand-in has the same
 * members and changes no file, so a protected video track stays unplayable, as it does when the
 * permission check refuses.
 */
package com.quavivik.ocs.player.utils;

import android.content.Context;

public class OCSPlayerUtils {

    /**
     * Would restore the protected bytes of mediaFile from trunkFile for this user and lesson.
     * Changes nothing.
     */
    public static void fillbackData(Context context, String lessonId, String userId, String token,
                                    String mediaFile, String trunkFile, boolean withHead) {
    }

    /**
     * Would take the protected bytes out of mediaFile again. Changes nothing.
     */
    public static void digoutData(Context context, String lessonId, String userId, String token,
                                  String mediaFile, boolean withHead) {
    }
}
