package com.quavivik.ocs.player.utils;

import com.quavivik.ocs.player.OCSPlayer;
import com.quavivik.ocs.player.constant.IndexAttrs;
import com.quavivik.ocs.player.constant.IndexTags;
import com.quavivik.ocs.player.constant.IndexValue;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.OCSPlayerModel;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser of a lesson's guide file, {@code <mediaPath>/index.xml}, read with json-lib's
 * XMLSerializer: attributes become "@name" keys, child elements their name, a repeated child an
 * array, an empty element "[]". The root element carries the courseware version ("3" or "4") in
 * its "version" attribute and holds one "lessonInfo" and the "page" elements; each page holds its
 * "ele" elements, whose "type" attribute names the element kind (for question elements the
 * question kind, IndexValue.ELETYPE_CHOISE etc.).
 */
public class OCSPlayerJsonUtils {

    private static final String INDEX_FILE = "index.xml";
    private static final String ATTR_VERSION = "@version";
    private static final String TYPE_TIMER = IndexValue.ELETYPE_TIMER;

    private static OCSPlayerJsonUtils sInstance;

    private String mVersion = "";
    private JSONObject mLessonInfo;
    private JSONArray mPages;
    private List<Integer> mFreezePages = new ArrayList<Integer>();
    private Map<String, String> mAnswers = new HashMap<String, String>();
    private Map<Long, Integer> mTimerMap = new HashMap<Long, Integer>();

    private OCSPlayerJsonUtils() {
    }

    public static synchronized OCSPlayerJsonUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OCSPlayerJsonUtils();
        }
        return sInstance;
    }

    /**
     * Reads and indexes the lesson, and sets the current item's version from it.
     *
     * @param isTV whether the host is a TV; the lesson reads the same on every host
     * @return 0, OCSPlayer.ERROR_NO_SOURCE without an index.xml, OCSPlayer.ERROR_BAD_SOURCE when it
     * is not a lesson
     */
    public synchronized int init(String mediaPath, boolean isTV) {
        // Cleared first, so a rejected or missing file leaves nothing of the previous lesson
        // behind.
        release();
        File index = new File(mediaPath, INDEX_FILE);
        if (!index.isFile()) {
            return OCSPlayer.ERROR_NO_SOURCE;
        }
        JSON json;
        try {
            XMLSerializer serializer = new XMLSerializer();
            // The element kind lives in a "type" attribute, which must stay data, not a type hint.
            serializer.setTypeHintsEnabled(false);
            serializer.setSkipWhitespace(true);
            serializer.setTrimSpaces(true);
            json = serializer.readFromFile(index);
        } catch (RuntimeException e) {
            return OCSPlayer.ERROR_BAD_SOURCE;
        }
        // An empty root element reads as "[]", a JSONArray, and is not a lesson.
        if (!(json instanceof JSONObject)) {
            return OCSPlayer.ERROR_BAD_SOURCE;
        }
        JSONObject root = (JSONObject) json;
        Object info = root.get(IndexTags.LESSONINFO);
        String version = root.optString(ATTR_VERSION, "");
        if (!(info instanceof JSONObject) || !(version.equals("3") || version.equals("4"))) {
            return OCSPlayer.ERROR_BAD_SOURCE;
        }
        // Fields are set only after every check has passed.
        mVersion = version;
        mLessonInfo = (JSONObject) info;
        // One page reads as an object, no page as null; both become an array, with one item or
        // none.
        mPages = toArray(root.get(IndexTags.PAGE));
        for (int i = 0; i < mPages.size(); i++) {
            indexPage(i, mPages.getJSONObject(i));
        }
        // Without a current item the version is still kept here for getOCSVersion.
        OCSItemEntity item = OCSPlayerModel.getInstance().getCurrentOCSItem();
        if (item != null) {
            item.mVersion = mVersion;
        }
        return 0;
    }

    private void indexPage(int pageIndex, JSONObject page) {
        // json-lib copies what it stores, so the stored array is read back before it is changed.
        page.put(IndexTags.ELE, toArray(page.get(IndexTags.ELE)));
        JSONArray eles = page.getJSONArray(IndexTags.ELE);
        // A page without the attribute counts as a normal page.
        int pageType = page.optInt("@" + IndexAttrs.PAGE_PAGETYPE, IndexValue.PAGETYPE_NORMAL_PAGE);
        // Same rule as the player's pause pages: all but normal, summary and intro pages stop the
        // track until passed.
        if (pageType != IndexValue.PAGETYPE_NORMAL_PAGE && pageType != IndexValue.PAGETYPE_SUMMARY_PAGE
                && pageType != IndexValue.PAGETYPE_INTRO_PAGE) {
            mFreezePages.add(pageIndex);
        }
        for (int i = 0; i < eles.size(); i++) {
            JSONObject ele = eles.getJSONObject(i);
            // A question's own items are "ele" children too, read as one object or an array.
            if (ele.containsKey(IndexTags.ELE)) {
                ele.put(IndexTags.ELE, toArray(ele.get(IndexTags.ELE)));
            }
            // Version 3 keeps the question id and answer as attributes, version 4 as child
            // elements.
            String questionId = mVersion.equals("3") ? ele.optString("@" + IndexAttrs.ELE_QUESTIONID, "")
                    : ele.optString("questionId", "");
            // Elements without an id are not counted as questions. A repeated id counts once and
            // keeps the last answer.
            if (questionId.length() > 0) {
                mAnswers.put(questionId, mVersion.equals("3") ? ele.optString("@" + IndexAttrs.ELE_ANSWER, "")
                        : ele.optString(IndexAttrs.ELE_ANSWER, ""));
            }
            if (TYPE_TIMER.equals(ele.optString("@" + IndexAttrs.ELE_TYPE))) {
                // A timer stops the track at its start second: for as long as it lasts, or, without
                // an end, until the user plays on (0).
                long start = StringUtils.getLongFromTimeString(ele.optString("@" + IndexAttrs.ELE_STARTEFFTIME), "mm:ss");
                long end = StringUtils.getLongFromTimeString(ele.optString("@" + IndexAttrs.ELE_ENDEFFTIME), "mm:ss");
                // Start "01:05" and end "01:35" give key 65 with 30 seconds. An end at or before
                // the start gives 0. Two timers on one second leave the later one.
                mTimerMap.put(start / 1000, end > start ? (int) ((end - start) / 1000) : 0);
            }
        }
    }

    /**
     * Always returns a new array. A null object or a missing key gives an empty one, and a plain
     * string value is dropped.
     */
    private static JSONArray toArray(Object value) {
        JSONArray array = new JSONArray();
        if (value instanceof JSONArray) {
            array.addAll((JSONArray) value);
        } else if (value instanceof JSONObject && !((JSONObject) value).isNullObject()) {
            array.add(value);
        }
        return array;
    }

    public synchronized void release() {
        mVersion = "";
        mLessonInfo = null;
        mPages = null;
        // New collections are created instead of clearing, so a map already returned by
        // getTimerMap keeps its old contents.
        mFreezePages = new ArrayList<Integer>();
        mAnswers = new HashMap<String, String>();
        mTimerMap = new HashMap<Long, Integer>();
    }

    public int getPageCount() {
        return mPages == null ? 0 : mPages.size();
    }

    /**
     * "3" or "4" once parsed, "" before.
     */
    public String getOCSVersion() {
        return mVersion;
    }

    public JSONObject getLessonInfoInJSONObject() {
        return mLessonInfo;
    }

    /**
     * The pages in lesson order; each page's "ele" is an array.
     */
    public JSONArray getPageInfoInJSONObject() {
        return mPages;
    }

    /**
     * A new list of the pages that must be passed, ascending; the caller may consume it.
     */
    public List<Integer> getFreezePageIndex() {
        return new ArrayList<Integer>(mFreezePages);
    }

    /**
     * questionID to right answer, for every question of the lesson.
     */
    public Map<String, String> getTotalQuestionAnswer() {
        return new HashMap<String, String>(mAnswers);
    }

    public int getTotalQuestionNumbers() {
        return mAnswers.size();
    }

    /**
     * Playback second to a countdown in seconds, or 0 for a stop until the user plays on.
     */
    public Map<Long, Integer> getTimerMap() {
        // Returned as is, not copied; changes made by the caller stay in this parser until the
        // next init or release.
        return mTimerMap;
    }
}
