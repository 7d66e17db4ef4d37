/*
 * Watches the SMS content provider and pulls a verification code out of recent messages for a
 * listener. start registers an observer on the SMS URI and its descendants. Each change runs
 * getSmsFromPhone on the thread of the Handler created with this object, so that thread needs a
 * Looper. The scan reports the first code it finds, trying the newest message first, or an empty
 * string if none is found. close unregisters the observer.
 */
package com.quavivik.framework;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSCatcher
{
    /**
     * Default regex: the bracketed five-character prefix followed by exactly six digits. The
     * default match indexes 5 and 11 cut out just those six digits.
     */
    public static String DEFAULT_PATTERN = "【示例站】[0-9]{6}";

    /**
     * 10 * 60 * 1000 = 600000 ms, so by default only messages from the last ten minutes are
     * searched.
     */
    private static final long DEFAULT_EXPIRE = 10 * 60 * 1000;

    private static Uri SMS_URI = Uri.parse("content://sms/");
    
    private static int  DEFAULT_MATCH_START = 5;
    private static int  DEFAULT_MATCH_END = 11;

    private String mPattern = DEFAULT_PATTERN;

    private long mExpire = DEFAULT_EXPIRE;
    
    private int mMatchStart =  DEFAULT_MATCH_START;
    
    private int mMatchEnd =  DEFAULT_MATCH_END;

    private Context mContext;

    private Handler mHandler = new Handler();

    private OnSMSCatchListener mOnSMSCatchListener;

    private ContentObserver mContentObserver = new ContentObserver(mHandler)
    {
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            getSmsFromPhone();
        }
    };

    public SMSCatcher(Context context, OnSMSCatchListener onSMSCatchListener, String pattern,
            long expire,int startMatch,int endMatch)
    {
        mContext = context;
        mOnSMSCatchListener = onSMSCatchListener;
        mPattern = pattern;
        mExpire = expire;
        mMatchStart = startMatch;
        mMatchEnd = endMatch;
    }

    public SMSCatcher(Context context, OnSMSCatchListener onSMSCatchListener)
    {
        this(context, onSMSCatchListener, DEFAULT_PATTERN, DEFAULT_EXPIRE, DEFAULT_MATCH_START, DEFAULT_MATCH_END);
    }
    
    public void start()
    {
        mContext.getContentResolver().registerContentObserver(SMS_URI, true, mContentObserver);
    }
    
    public void close()
    {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public void getSmsFromPhone()
    {
        String[] projections = new String[]
        { "body" };
        String where = " date >  "
                + (System.currentTimeMillis() - mExpire);
        // Sorted by date descending so the newest message inside the window is tried first and
        // wins.
        Cursor cur = mContext.getContentResolver().query(SMS_URI, projections, where, null, "date desc");
        if (null == cur)
            return;
        String validateCode = "";
        if (cur.moveToFirst())
        {
            do
            {
                String body = cur.getString(0);
                Pattern pattern = Pattern.compile(mPattern);
                Matcher match = pattern.matcher(body);
                if (match.find())
                {
                    String matched = match.group();
                    // Keeps the cut inside the matched text; a match shorter than mMatchEnd, or a
                    // negative start, is skipped and the next message is tried.
                    if (!TextUtils.isEmpty(matched) && mMatchStart >= 0 && mMatchEnd <= matched.length())
                    {
                        validateCode = matched.substring(mMatchStart, mMatchEnd);
                        if (mOnSMSCatchListener != null)
                        {
                            mOnSMSCatchListener.onSMSCatchFinished(validateCode);
                        }
                        // Stops at the first usable code, so the listener is called once here and
                        // the empty-string call below is skipped.
                        break;
                    }
                }

            }
            while (cur.moveToNext());
        }
        
        // Reached with an empty code when there were no rows or no message gave a code, so the
        // listener still hears back once per scan.
        if(TextUtils.isEmpty(validateCode))
        {
            if(mOnSMSCatchListener != null)
            {
                mOnSMSCatchListener.onSMSCatchFinished(validateCode);
            }
        }
        cur.close();
    }

    public static interface OnSMSCatchListener
    {
        public void onSMSCatchFinished(String code);
    }
}
