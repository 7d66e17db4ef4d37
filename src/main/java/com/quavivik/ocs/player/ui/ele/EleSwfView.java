/*
 * Shows a drawing surface with a clear button, placed on the page from the design-space
 * coordinates of a JSON element and optionally driven by an effect animation. Only the JSON
 * constructor inflates the layout and positions the view; the two XML constructors leave it empty.
 * The page then calls renderEffect with the playback second, pending to reset the animation and
 * release to tear it down.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.ui.DrawImage;
import com.quavivik.ocs.player.ui.animation.HJAnimation;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;

import net.sf.json.JSONObject;

public class EleSwfView extends RelativeLayout {
	/**
	 * Stays null unless the element enables effects, and every animation call checks it first.
	 */
	private HJAnimation			mAnimation	= null;
	private DrawImage mDrawImage;

	public EleSwfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EleSwfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public EleSwfView(Context context, JSONObject eleObject){
		super(context);
		initView();
		loadContent(eleObject);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ocs_player_ele_swf_view_layout, null);
		addView(v);
		Button cleanButton = (Button)v.findViewById(R.id.btnClean);
		mDrawImage = (DrawImage)v.findViewById(R.id.eleDrawer);
		cleanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wired to the clean button, so the user can wipe the drawing without rebuilding
				// the view.
				mDrawImage.clean();
			}
		});
	}

	private void loadContent(JSONObject eleObject) {
		int x = eleObject.getInt("@x");
		int y = eleObject.getInt("@y");
		int width = eleObject.getInt("@width");
		int height = eleObject.getInt("@height");
		
		widgetLayout(x, y, width, height);
		
		// Compared case-sensitively, so only the exact text "true" creates an animation.
		if(eleObject.getString("@effFlag").equals("true")) //动画标识
		{
			mAnimation = new HJAnimation(this, eleObject);
		}
	}

	/**
	 * 效果动画
	 * @param sec
	 */
	public void renderEffect(int sec) {
		if(mAnimation != null)
		{
			mAnimation.procAnimation(sec);
		}

	}
	
	public void resumed(){
	}

	public void release() {
		this.setTag(null);
		
		if(mAnimation != null)
		{
			// The running view animation is stopped before its helper is released.
			clearAnimation();
			mAnimation.release();
		}
	}

	private void widgetLayout(int x, int y, int width, int height) 
	{
		LayoutParams lp = BasePageView.getLayoutParams(
				CoordinateUtils.getInstance(getContext()).getConvertedX(x),
				CoordinateUtils.getInstance(getContext()).getConvertedY(y),
				CoordinateUtils.getInstance(getContext()).getScaledX(width),
				CoordinateUtils.getInstance(getContext()).getScaledY(height));
		setLayoutParams(lp);
	}
	
	public void pending(){
		if (null != mAnimation) {
			this.clearAnimation();
			// Unlike release, this resets the helper so the animation can run again later.
			mAnimation.resetAnimation();
		}
	}
}
