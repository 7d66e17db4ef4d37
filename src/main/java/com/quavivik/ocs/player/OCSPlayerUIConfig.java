/*
 * Hooks that get a Context and LinearLayout for the top-right and bottom-right areas; both do
 * nothing until a subclass overrides them.
 */
package com.quavivik.ocs.player;

import android.content.Context;
import android.widget.LinearLayout;

public class OCSPlayerUIConfig {

	/** topRightLayout配置 */
	public void onTopRightLayoutConfig(Context context,
			LinearLayout layout){
		//不进行任何处理
	}
	
	/** bottomRightLayout配置 */
	public void onBottomRightLayoutConfig(Context context,
			LinearLayout layout){
		//不进行任何处理
	}
	
	
}
