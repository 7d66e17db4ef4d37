/*
 * Makes the player UI config Serializable without adding any members.
 */
package com.quavivik.hjclasstv.utils.play

import com.quavivik.ocs.player.OCSPlayerUIConfig

import java.io.Serializable

class TVPlayerConfig : OCSPlayerUIConfig(), Serializable
