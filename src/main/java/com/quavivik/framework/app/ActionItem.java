/*
 * Holds the display data for one selectable action entry: an id, an icon plus the resource id it
 * was loaded from, a title, a subtitle, a free tag and a message count. Constructors and setters
 * resolve resource ids through the given context's Resources and skip an id of 0, so the field
 * keeps its previous value. Setters return the item cast to the caller's chosen subtype, so calls
 * can chain on subclasses. The nested listener reports a clicked item together with its position.
 */
package com.quavivik.framework.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	private int mId;
	private Drawable mIcon;
	/**
	 * Resource id that mIcon was loaded from; stays 0 when the icon was supplied as a Drawable.
	 */
	private int mIconRes;
	private CharSequence mTitle;
	private CharSequence mSubtitle;
	private Object mTag;
	private int mMessageCount;

	public interface OnActionItemClickListener {
		void onItemClick(ActionItem item, int position);
	}

	/**
	 * Uses the two-argument getText, which returns the empty default instead of throwing when the
	 * id resolves to no text; the other constructors and setTitle use the one-argument form.
	 */
	public ActionItem(Context context, int itemId, int iconResId, int titleResId) {
		mId = itemId;
		if (iconResId != 0) {
			mIconRes = iconResId;
			mIcon = context.getResources().getDrawable(iconResId);
		}
		if (titleResId != 0) {
			mTitle = context.getResources().getText(titleResId, "");
		}
	}

	public ActionItem(Context context, int itemId, Drawable icon, int titleResId) {
		mId = itemId;
		mIcon = icon;
		if (titleResId != 0) {
			mTitle = context.getResources().getText(titleResId);
		}
	}

	public ActionItem(Context context, int itemId, int iconResId, CharSequence title) {
		mId = itemId;
		mTitle = title;
		if (iconResId != 0) {
			mIconRes = iconResId;
			mIcon = context.getResources().getDrawable(iconResId);
		}
	}

	public ActionItem(int itemId, Drawable icon, CharSequence title) {
		mId = itemId;
		mIcon = icon;
		mTitle = title;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setTitle(Context context, int titleResId) {
		if (titleResId != 0) {
			mTitle = context.getResources().getText(titleResId);
		}
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setTitle(CharSequence title) {
		mTitle = title;
		return (T) this;
	}

	public int getId() {
		return mId;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setId(int aId) {
		mId = aId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setTag(Object data) {
		mTag = data;
		return (T) this;
	}

	public Object getTag() {
		return mTag;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setIcon(Context context, int iconResId) {
		if (iconResId != 0) {
			mIconRes = iconResId;
			mIcon = context.getResources().getDrawable(iconResId);
		}
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setIcon(Drawable drawable) {
		mIcon = drawable;
		return (T) this;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setSubtitle(Context context, int subtitleResId) {
		if (subtitleResId != 0) {
			mSubtitle = context.getResources().getText(subtitleResId);
		}
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ActionItem> T setSubtitle(CharSequence subtitle) {
		mSubtitle = subtitle;
		return (T) this;
	}

	public CharSequence getSubTitle() {
		return mSubtitle;
	}

	public int getIconRes() {
		return mIconRes;
	}

	public int getMessageCount() {
		return mMessageCount;
	}

	public void setMessageCount(int messageCount) {
		this.mMessageCount = messageCount;
	}

}
