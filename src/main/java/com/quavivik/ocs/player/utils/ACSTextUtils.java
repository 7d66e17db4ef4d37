package com.quavivik.ocs.player.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for the courseware's Flash-style HTML.
 */
public class ACSTextUtils {

    private static final Pattern FONT_TAG = Pattern.compile("<FONT\\b([^>]*)>|</FONT>", Pattern.CASE_INSENSITIVE);
    private static final Pattern FONT_ATTR = Pattern.compile("(FACE|SIZE|COLOR)\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Flash font sizes at or above this show bigger, at or below SMALL_SIZE smaller. */
    private static final int BIG_SIZE = 24;
    private static final int SMALL_SIZE = 12;

    /**
     * Rewrites Flash {@code <FONT FACE SIZE COLOR ...>} tags into what {@code Html.fromHtml}
     * reads: {@code <font face color>}, with the size given as {@code <big>} or {@code <small>};
     * other Flash attributes (LETTERSPACING, KERNING) are dropped.
     */
    public static String parseFontHTML(String html) {
        if (html == null) {
            return "";
        }
        StringBuffer out = new StringBuffer();
        // Each opening tag pushes its own closer, so a nested </FONT> closes the matching size
        // tag. For example <FONT SIZE="30">a</FONT> becomes <font><big>a</big></font>.
        Deque<String> closers = new ArrayDeque<String>();
        Matcher m = FONT_TAG.matcher(html);
        while (m.find()) {
            String replacement;
            if (m.group(1) == null) {
                // A </FONT> with nothing open is dropped.
                replacement = closers.isEmpty() ? "" : closers.pop();
            } else {
                StringBuilder open = new StringBuilder("<font");
                String sizeOpen = "";
                String sizeClose = "";
                Matcher a = FONT_ATTR.matcher(m.group(1));
                while (a.find()) {
                    String name = a.group(1).toLowerCase();
                    if (name.equals("size")) {
                        // A size that is not a number counts as 0 and gets no size tag; sizes 13
                        // to 23 also keep none.
                        int size = parseInt(a.group(2));
                        if (size >= BIG_SIZE) {
                            sizeOpen = "<big>";
                            sizeClose = "</big>";
                        } else if (size > 0 && size <= SMALL_SIZE) {
                            sizeOpen = "<small>";
                            sizeClose = "</small>";
                        }
                    } else {
                        // Face and color keep their values unchanged; only the attribute name is
                        // lowercased.
                        open.append(' ').append(name).append("=\"").append(a.group(2)).append('"');
                    }
                }
                open.append('>');
                replacement = open + sizeOpen;
                closers.push(sizeClose + "</font>");
            }
            // Quoted so that "$" or "\" in an attribute value is copied literally.
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Line-spacing multiplier for a window height: text keeps its size while the page is stretched
     * to the screen, so taller screens spread the lines, up to 1.5 times.
     */
    public static float getScaleYNumber(int windowHeight) {
        // 720 px gives 1.2, 1080 px gives 1.8 and is capped at 1.5, and anything under 600 px
        // stays 1.
        float ratio = windowHeight / 600f;
        return Math.max(1f, Math.min(1.5f, ratio));
    }
}
