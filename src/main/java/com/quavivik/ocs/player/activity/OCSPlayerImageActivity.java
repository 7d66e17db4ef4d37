/*
 * Shows one image full-screen in landscape, from a remote URL or a local file path passed in the
 * KEY_IMG_URL extra. start builds the launching intent. onCreate sets up the window, inflates the
 * layout, binds the views and then loads the image, in that order because each step uses the
 * results of the ones before. Remote addresses go through Universal Image Loader's cached
 * asynchronous display. Local paths are decoded synchronously after clearing the loader's caches.
 */
package com.quavivik.ocs.player.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.ui.ImageViewer;
import com.quavivik.ocs.player.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

@SuppressWarnings("deprecation")
public class OCSPlayerImageActivity extends Activity {

	public static final String KEY_IMG_URL = "imgUrl";
	private String url;
	private ImageViewer mImgViewer;
	private RelativeLayout viwContainer;
	private ImageButton btIvBack;
	private ProgressDialog mProgressDialog;


	public static void start(Context context, String imgUrl) {
		Intent intent = new Intent(context, OCSPlayerImageActivity.class);
		intent.putExtra(KEY_IMG_URL, imgUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if requestWindowFeature is
		// called after content is added.
		setScreenConfig();
		setContentView(R.layout.ocs_player_image_viewer);
		initViews();
		// Runs after initViews because loadImage uses mImgViewer and mProgressDialog.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setScreenConfig() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void init() {
		// 获取其他界面传递值
		Intent i = getIntent();
		// 获取相应的值
		url = i.getExtras().getString(KEY_IMG_URL);

		loadImage(url, mImgViewer);
	}

	private void initViews() {
		mProgressDialog = createLoadingDialog(this, "请稍候…");

		viwContainer = (RelativeLayout) findViewById(R.id.viwContainer);
		btIvBack = (ImageButton) findViewById(R.id.btnBack);

		mImgViewer = (ImageViewer) findViewById(R.id.imgViewer);
		btIvBack.setOnClickListener(btIvBackClick);
	}

	View.OnClickListener btIvBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns result code 5 with the launching intent, which only reaches a caller that
			// used startActivityForResult.
			setResult(5, OCSPlayerImageActivity.this.getIntent());
			OCSPlayerImageActivity.this.finish();
		}
	};

	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of transparency.
	 */
	private DisplayImageOptions imageLoadOptionL = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.note_blankpic_l)
			.showImageOnFail(R.drawable.note_blankpic_l)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private void loadImage(String url, ImageView iv) {

		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// Anything StringUtils.isUrl rejects is treated as a local file path.
		if (StringUtils.isUrl(url)) {
			ImageLoader.getInstance().displayImage(url, iv, imageLoadOptionL);
		} else {
			mProgressDialog.show();
			Bitmap readImgFile = readImgFile(url);
			iv.setImageBitmap(readImgFile);
			mProgressDialog.dismiss();
		}
	}

	public static Bitmap readImgFile(String filePath) {
		File file = new File(filePath);
		// A missing file yields null, which leaves the view with no bitmap.
		if (!file.exists()) {
			return null;
		} else {
			// 删除缓存数据
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			return ImageLoader.getInstance().loadImageSync("file://" + filePath);
		}
	}
	
	public static ProgressDialog createLoadingDialog(Context con,
			CharSequence loadingMsg) {
		ProgressDialog mProgressDialog = new ProgressDialog(con);
		mProgressDialog.setMessage(loadingMsg);
		mProgressDialog.setIndeterminate(true);
		return mProgressDialog;
	}
}
