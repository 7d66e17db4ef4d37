/*
 * Places a picture on a page from a JSON element. It reads position, size, rotation and effect
 * flags, with the keys depending on whether the player version is "3" or "4". It then loads a
 * size-optimised bitmap from the current item's media folder and lays it out with coordinates
 * converted by CoordinateUtils. Decoration depends on two flags: shadow alone bakes a blurred
 * shadow into the bitmap, shadow with stroke sets a bordered background, and stroke alone draws an
 * outline in onDraw. With effects the view starts hidden and an HJAnimationUtils receives
 * execAnimation and pending calls. A link_url makes the picture open that link on click, and
 * release recycles the bitmaps.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.animation.HJAnimationUtils;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.ImageOptimizeUtils;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressLint("ViewConstructor")
public class ElePicView extends ImageView implements EleBaseView.IAnim, View.OnClickListener {

    /**
     * When true, no position, size or effect keys are read, and the view covers the full original
     * page area.
     */
    private boolean isFullScreen;
    
    private String    mUrl;
    
    private String    mLinkUrl;
    
    /**
     * Bitmap on display; setShadowFilter replaces it with the shadowed copy.
     */
    private Bitmap    mBitmap;

    /**
     * Alpha mask extracted for the shadow, kept so that release can recycle it.
     */
    private Bitmap mSourceBitmap;
    
    /**
     * Page units from the JSON; they are converted to screen units only when decoding and laying
     * out.
     */
    private int   mX, mY, mWidth, mHeight;
    
    private HJAnimationUtils   mAnimation;

    private float mRotate;
    private boolean mShadowFlag = false;
    private boolean mStrokeFlag = false;

    /**
     * Stays "" unless version 3 or 4 data sets it; the equals check in initViewAndAttributes needs
     * it non-null.
     */
    private String mEffFlag = "";

    /**
     * Read only from version 3 data; its ending picks the white or the dark border colour.
     */
    private String mStrokeFilter;

    public ElePicView(Context context, JSONObject obj) {
        super(context);
        initViewAndAttributes(obj);
    }
    
    public ElePicView(Context context, JSONObject obj, boolean isFullScreen) {
        super(context);
        this.isFullScreen = isFullScreen;
        initViewAndAttributes(obj);
    }

    private void initViewAndAttributes(JSONObject obj) {
        setScaleType(ScaleType.FIT_XY);

        String version = OCSPlayerJsonUtils.getInstance().getOCSVersion();
        if (!isFullScreen) {
            try {
                mX = obj.getInt("@x");
                mY = obj.getInt("@y");
                mWidth = obj.getInt("@width");
                mHeight = obj.getInt("@height");
                // Version "3" reads the flags directly, and "4" derives only the effect flag from
                // "effects". Any other version leaves shadow and stroke off and the effect flag at
                // "".
                if (version.equals("3")) {
                    mShadowFlag = obj.getBoolean("@shadowFlag");
                    mStrokeFlag = obj.getBoolean("@strokeFlag");
                    mStrokeFilter = obj.getString("@strokeFilter");
                    mEffFlag = obj.getString("@effFlag");
                } else if (version.equals("4")) {
                    mEffFlag = getEffFlag(obj);
                }
                // A non-numeric rotation is printed and leaves mRotate at 0, so setRotate does
                // nothing.
                mRotate = Float.parseFloat(obj.getString("@rotation"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The image path and link are read even in full-screen mode.
        mUrl = obj.getString("url");
        if (obj.containsKey("link_url")) {
            mLinkUrl = obj.getString("link_url");
            setOnClickListener(this);
        }
        // Animated pictures start hidden; the helper gets both this view and the JSON element.
        if (mEffFlag.equals("true")) {
            mAnimation = new HJAnimationUtils(this, obj);
            setVisibility(View.GONE);
        }
        loadContent();
    }

    private String getEffFlag(JSONObject obj) {
        Object object = obj.get("effects");
        // "effects" may be a single object or an array; either way, any entry counts as having
        // effects. A missing key counts as none.
        int size = object instanceof JSONObject ? ((JSONObject) object).size()
                : object instanceof JSONArray ? ((JSONArray) object).size() : 0;
        return (size > 0) ? "true" : "false";
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void loadContent() {
        String currentPath = "";
        OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
        if (ocsItemEntity != null) {
            currentPath = ocsItemEntity.mMediaPath;
        }
        // With no current item or an empty media path no bitmap is loaded, but the layout below is
        // still applied.
        if (!currentPath.equals("")) {
            // The file is decoded at the scaled target size, e.g. a width of 200 page units is
            // requested as getScaledX(200) pixels.
            mBitmap = ImageOptimizeUtils.getOptimizedBmp(currentPath + "/" + mUrl, CoordinateUtils.getInstance(getContext()).getScaledX(mWidth), CoordinateUtils.getInstance(getContext()).getScaledY(mHeight));
            setPadding(0, 0, 0, 0);
            // The shadow is baked in only without a stroke; shadow plus stroke uses a background
            // drawable instead.
            if (mShadowFlag && !mStrokeFlag) {
                setShadowFilter();
            }
            setRotate(mRotate);
            setImageBitmap(mBitmap);
            if (mShadowFlag && mStrokeFlag) {
                // A stroke filter ending in that value picks the white border, and any other value
                // picks the black one.
                if (mStrokeFilter.endsWith("0x00ffffff")) {
                    setBackgroundResource(R.drawable.hjplayer_shadow_white_border);
                } else {
                    setBackgroundResource(R.drawable.hjplayer_shadow_black_border);
                }
            }
        }
        if (isFullScreen) {
            int fw = CoordinateUtils.getInstance(getContext()).getOriginalFullWidth();
            int fh = CoordinateUtils.getInstance(getContext()).getOriginalFullHeight();
            widgetLayout(0, 0, fw, fh);
        } else {
            widgetLayout(mX, mY, mWidth, mHeight);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Stroke alone draws the outline on every draw, on top of the image that super has drawn.
        if (mStrokeFlag && !mShadowFlag) {
            setStrokeFilter(canvas);
        }
    }

    @Override
    public void execAnimation(int currentTime) {
        if (mAnimation != null) {
            mAnimation.execAnimation(currentTime);
        }
    }

    @Override
    public void pending() {
        if (mAnimation != null) {
            clearAnimation();
            // Stops any running view animation and resets the helper's state.
            mAnimation.resetAnimation();
        }
    }

    public void release() {
        if (mSourceBitmap != null && !mSourceBitmap.isRecycled()) {
            mSourceBitmap.recycle();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    private void setShadowFilter() {
        // Blur radius is 10 pixels with the normal blur style.
        BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setMaskFilter(blurFilter);

        //提取出阴影部分的图片
        mSourceBitmap = mBitmap.extractAlpha(shadowPaint, new int[2]);
        //创建可以修改的copy
        Bitmap shadowBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // setPremultiplied exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!shadowBitmap.isPremultiplied()) {
                shadowBitmap.setPremultiplied(true);
            }
        }
        Canvas shadowCanvas = new Canvas(shadowBitmap);

        shadowCanvas.drawBitmap(mBitmap, 0, 0, null);
        // The un-shadowed bitmap is drawn into the copy, so it is freed here.
        mBitmap.recycle();
        mBitmap = shadowBitmap;
    }

    /**
     * 设置旋转.
     *
     * @param rotate 角度.
     */
    private void setRotate(float rotate) {
        // Zero means no rotation. The pivot is the top-left corner, so the picture turns about its
        // layout origin, which is the x/y point from the JSON.
        if (rotate != 0) {
            setPivotX(0f);
            setPivotY(0f);
            setRotation(mRotate);
        }
    }

    private void setStrokeFilter(Canvas canvas) {
        // The outline follows the canvas clip bounds with a 10-pixel stroke.
        Rect rec = canvas.getClipBounds();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(10);
        if (mStrokeFilter.endsWith("0x00ffffff")) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.LTGRAY);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rec, paint);
    }

    private void widgetLayout(int x, int y, int width, int height) {
        // Position goes through getConvertedX/Y, while size goes through getScaledX/Y.
        RelativeLayout.LayoutParams lp = BasePageView.getLayoutParams(CoordinateUtils.getInstance(this.getContext()).getConvertedX(x), CoordinateUtils.getInstance(this.getContext()).getConvertedY(y), CoordinateUtils.getInstance(this.getContext()).getScaledX(width), CoordinateUtils
                .getInstance(this.getContext()).getScaledY(height));
        setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // The link is opened with a plain VIEW intent; a link that no installed app handles
        // opens nothing.
        if (!TextUtils.isEmpty(mLinkUrl)) {
            // The link is opened with a plain VIEW intent; if no installed app handles it, the
            // error is printed and nothing opens.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(mLinkUrl);
            intent.setData(contentUrl);
            try {
                this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
