/*
 * Shows a read-only, scrollable rich-text block built from a JSON element. The content HTML is
 * rewritten: the user name is substituted, paragraph tags are renamed and font markup is parsed.
 * Line spacing and alignment are read from the markup, and the result is set as spanned text whose
 * links open a note dialog, a web page or an image from the current item's media path. Position
 * and size are design coordinates scaled through CoordinateUtils. When the element carries an
 * effect, the view starts hidden and the page drives it through execAnimation and pending.
 */
package com.quavivik.ocs.player.ui.ele;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.animation.HJAnimationUtils;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.ACSTextUtils;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 只读属性的文本域
 * 
 */
public class EleTextAreaView extends ScrollView implements EleBaseView.IAnim {
    /**
     * Design-space geometry read from the element; it is scaled only inside widgetLayout.
     */
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    private String mEffFlag;

    private HJAnimationUtils mAnimation;
    /**
     * Static so the nested link span can show dialogs and start activities; it holds the context
     * of the most recently built text area.
     */
    private static Context sContext;

    private TextView mTextView = null;

    public EleTextAreaView(Context context, JSONObject eleObject) {
        super(context);
        // Geometry is read before the children exist, while the text is loaded last because
        // loadContent may widen mWidth before it calls widgetLayout.
        initViewAndAttributes(eleObject);
        setBackgroundColor(0xeeeeee);
        sContext = context;
        mTextView = new TextView(context);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        layout.addView(mTextView);
        // Both calls set the same background, so this drawable replaces the colour set a few lines
        // above.
        this.setBackgroundResource(R.drawable.hjplayer_text_border);
        layout.setLayoutParams(params);
        addView(layout);
        loadContent(eleObject);

    }

    /**
     * 给TextView赋值,支持链接
     * 
     * @param view
     * @param text
     * @param type
     */
    public static void txtViewSetText(TextView view, CharSequence text, TextView.BufferType type) {
        // Only Spannable text is handled; any other CharSequence leaves the view untouched.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            // Offsets are read from the original text while edits go to the copy, so the positions
            // stay valid as spans are swapped.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            if (urls.length > 0) {
                // 循环遍历并把链接替换成HJURLSpan
                view.setMovementMethod(LinkMovementMethod.getInstance());
                for (URLSpan url : urls) {
                    HJURLSpan myURLSpan = new HJURLSpan(view, url.getURL());
                    // Each link's span is swapped for its own; the other spans stay.
                    style.removeSpan(url);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }                
            }
            // Text without links is still set, as a copy of the input.
            view.setText(style, type);
        }
    }

    /**
     * 点击事件
     * 
     */
    private static class HJURLSpan extends URLSpan {
        private String mUrl = null;
        private View mView = null;

        /**
         * 构造函数
         **/
        public HJURLSpan(View view, String url) {
            super(url);
            mView = view;
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {

            // The URL is split on "||", e.g. "event:note||a||Hello" shows "Hello" and
            // "event:show||pic.png" opens media path + "/pic.png"; a note link needs at least
            // three parts.
            String[] strs = mUrl.split("\\|\\|");

            if (strs[0].equals("event:note")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(sContext); // 先得到构造器
                builder.setMessage(strs[2]); // 设置消息
                builder.create().show();
            } else if (mUrl.contains("http")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(mUrl);
                intent.setData(content_url);
                sContext.startActivity(intent);
            } else if (strs[0].equals("event:show")) {
                String currentPath = "";
                OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
                if (ocsItemEntity != null) {
                    currentPath = ocsItemEntity.mMediaPath;
                }

                // With no current item the path stays empty and the click does nothing.
                if (!currentPath.equals("")) {
                    
	                AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
	                ImageView imageView = new ImageView(sContext);
	                // BitmapFactory.decodeFile returns null when the file can't be decoded,
	                // leaving the dialog's image empty.
	                imageView.setImageBitmap(BitmapFactory.decodeFile(currentPath + "/" + strs[1]));
	                builder.setView(imageView);
	                builder.create().show();
                }
            }
        }
    }

    private String mVersion;

    private void initViewAndAttributes(JSONObject eleObject) {
        try {
            mX = eleObject.getInt("@x");
            mY = eleObject.getInt("@y");
            mWidth = eleObject.getInt("@width");
            mHeight = eleObject.getInt("@height");
            // Adds 20 design units to the height before scaling.
            mHeight += 20;

            mVersion = OCSPlayerJsonUtils.getInstance().getOCSVersion();
            // Only the exact version strings "3" and "4" set the effect flag.
            if (mVersion.equals("3")) {
                mEffFlag = eleObject.getString("@effFlag");
            } else if (mVersion.equals("4")) {
                mEffFlag = getEffFlag(eleObject);
            }

            if (mEffFlag.equals("true")) {
                mAnimation = new HJAnimationUtils(this, eleObject);
                // Starts hidden; the animation helper is left to show it.
                this.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns text rather than a boolean so version 4 matches the version 3 string check.
     */
    private String getEffFlag(JSONObject eleObject) {
        Object object = eleObject.get("effects");
        int size;
        if (object instanceof JSONObject) {
            size = ((JSONObject) object).size();
        } else {
            // A single effect may arrive as an object and several as an array; either counts as an
            // effect flag when non-empty, and a missing entry as none.
            size = object instanceof JSONArray ? ((JSONArray) object).size() : 0;
        }
        return (size > 0) ? "true" : "false";
    }

    private void loadContent(JSONObject eleObject) {
        int gravity = Gravity.NO_GRAVITY;
        String align;
        String content = eleObject.getString("content");
        if (!StringUtils.isBlank(content)) {
            content = StringUtils.trim(content);

            // 把{user}替换成用户名
            String userName = OCSPlayerModel.getInstance().getCurrentOCSItem().mUserName;
            // Every "{user}" is replaced with the current item's user name.
            content = content.replace("{user}", userName);

            // 把<P>段落标签替换成<d>
            content = content.replace("<P", "<d");
            // Each closing tag gains a line break so paragraphs stay separate, and the renamed
            // tags are what the alignment pattern below looks for.
            content = content.replace("</P>", "</d><br/>");
            String regex = "<TEXTFORMAT LEADING=\"(\\d+)\">";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            float lineHeight = 2.0f;
            // Only the first LEADING value is used, e.g. LEADING="4" gives 4.0; without one the
            // spacing stays 2.0.
            if (m.find()) {
                lineHeight = Float.parseFloat(m.group(1));
            }

            // 设置字号
            content = ACSTextUtils.parseFontHTML(content);

            String p_regex = "<d ALIGN=\"(LEFT|CENTER|RIGHT)\">";
            Pattern p2 = Pattern.compile(p_regex);
            Matcher m2 = p2.matcher(content);

            align = "left";
            // Only the first paragraph's alignment is applied to the whole view.
            if (m2.find()) {
                align = m2.group(1);
            }

            // 对齐方式
            if (align.equalsIgnoreCase("LEFT")) {
                // Left-aligned text gets 20 extra design units of width before scaling.
                mWidth += 20;
                gravity = Gravity.LEFT; 
                
            } else if (align.equalsIgnoreCase("CENTER")) {
                gravity = Gravity.CENTER;
            } else if (align.equalsIgnoreCase("RIGHT")) {
                // The width stays in design units: widgetLayout scales it.
                gravity = Gravity.RIGHT;
            }

            if (content == null) {
                widgetLayout(mX, mY, mWidth, mHeight);
            } else {
                
                float scaleY = ACSTextUtils.getScaleYNumber(CoordinateUtils.getInstance(getContext()).getWindowsHeight());
                // Leading is the extra spacing added to each line, and the factor derived from the
                // window height is the line-height multiplier.
                mTextView.setLineSpacing(lineHeight, scaleY);
                
                Spanned spanned = Html.fromHtml(content);                
                txtViewSetText(mTextView, spanned, TextView.BufferType.SPANNABLE);

                mTextView.setGravity(gravity);

                widgetLayout(mX, mY, mWidth, mHeight);
            }
        }
    }

    /**
     * Converts design-space position and size to screen values through CoordinateUtils and applies
     * them to this scroll view.
     */
    private void widgetLayout(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams lp = BasePageView.getLayoutParams(
                CoordinateUtils.getInstance(getContext()).getConvertedX(x),
                CoordinateUtils.getInstance(getContext()).getConvertedY(y),
                CoordinateUtils.getInstance(getContext()).getScaledX(width),
                CoordinateUtils.getInstance(getContext()).getScaledY(height));
        setLayoutParams(lp);
    }

    /**
     * Passes the playback second to the helper; without an effect this does nothing.
     */
    public void execAnimation(int sec) {
        if (mAnimation != null) {
            mAnimation.execAnimation(sec);
        }
    }

    @Override
    public void pending() {
        // Stops any running view animation and resets the helper so the effect can replay.
        if (mAnimation != null) {
            this.clearAnimation();
            mAnimation.resetAnimation();
        }
    }
}
