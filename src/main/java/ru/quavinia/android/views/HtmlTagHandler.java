/*
 * Extends Android's Html.fromHtml rendering with ul, ol, dd, li, code, center and s tags. List
 * tags are tracked on a stack whose depth sets the indent; li closes each item with a bullet span
 * or a numbered leading-margin span. The inline tags first drop a zero-length marker span when
 * they open. On close, that marker is found again and replaced by a real style span covering the
 * text written since.
 */
package ru.quavinia.android.views;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Keeps track of lists (ol, ul, dd). On bottom of Stack is the outermost list
     * and on top of Stack is the most nested list.
     */
    private Vector<String> tagStack = new Vector<String>();
    /**
     * Number of the current item of an ordered list; reset whenever a list starts or ends
     */
    private int listItemIndex = 0;

    /**
     * Apply HTML styles being processed; a new line is appended before closing the span
     * when prependNewLine is set
     */
    private void applySpan(Editable output, Class<?> kind, Object span, boolean prependNewLine) {
        // find the most recent start tag
        Object obj = findOpenSpan(output, kind);
        // start is where the matching open tag left its marker and where is the current end of
        // output; the marker is removed in all cases.
        int start = output.getSpanStart(obj);
        int where = output.length();
        output.removeSpan(obj);

        // Equal positions mean the tag wrapped no text, so no span is applied.
        if (start != where) {
            // For center, a newline is appended and the span is widened by one so it covers it.
            // For example, start 4 and where 10 becomes the span 4 to 11 after the append.
            if (prependNewLine) {
                output.append("\n");
                where += 1;
            }

            output.setSpan(span, start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private Object findOpenSpan(Editable text, Class<?> kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        }

        // Scans from the newest span back to the oldest and takes the first one still flagged
        // SPAN_MARK_MARK, which is the most recently opened marker of this kind.
        for (int i = objs.length; i > 0; i--) {
            if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                return objs[i - 1];
            }
        }
        return null;
    }

    private void applyListItem(Editable text) {
        int len;
        Object lastItem;

        // Only the top of the stack matters, so an li closes against its innermost enclosing list;
        // for a dd on top, nothing is added.
        if (tagStack.lastElement().equals("ul")) {
            text.append("\n");
            // The split drops trailing empty strings, so the last element is the current item's
            // text. For example, "Intro\nfoo" gets a newline, giving length 10, and len = 10 − 3 −
            // 1 = 6, which is where "foo" begins.
            String[] lines = text.toString().split("\n");
            len = text.length() - lines[lines.length - 1].length() - 1;
            // The indent grows with nesting: 15 px inside one list and 30 px inside a nested one.
            lastItem = new BulletSpan(tagStack.size() * 15);
        } else if (tagStack.lastElement().equals("ol")) {
            listItemIndex += 1;

            text.append("\n");
            String[] lines = text.toString().split("\n");
            len = text.length() - lines[lines.length - 1].length() - 1;

            // The item number is inserted at the line's start, so it lies inside the span;
            // listItemIndex counts up within the current list.
            text.insert(len, listItemIndex + ". ");

            lastItem = new LeadingMarginSpan.Standard(tagStack.size() * 15);
        } else {
            return;
        }

        text.setSpan(lastItem, len, text.length(), 0);
    }

    private void startSpan(Editable text, Object item) {
        int len = text.length();
        // A zero-length SPAN_MARK_MARK span records where the tag opened; findOpenSpan looks for
        // exactly this flag when the tag closes.
        text.setSpan(item, len, len, Spannable.SPAN_MARK_MARK);
    }

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
        if (opening) {
            if (tag.equalsIgnoreCase("ul")) {
                tagStack.add(tag);
                // Every list open or close resets the counter, so numbering restarts at 1 after a
                // nested list ends inside an ol.
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("ol")) {
                tagStack.add(tag);
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("dd")) {
                tagStack.add(tag);
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("code")) {
                startSpan(output, new Code());
            } else if (tag.equalsIgnoreCase("center")) {
                startSpan(output, new Center());
            } else if (tag.equalsIgnoreCase("s")) {
                startSpan(output, new Strikethrough());
            }
        } else {
            if (tag.equalsIgnoreCase("ul")) {
                tagStack.remove(tag);
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("ol")) {
                tagStack.remove(tag);
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("dd")) {
                tagStack.remove(tag);
                listItemIndex = 0;
            } else if (tag.equalsIgnoreCase("li")) {
                // li is acted on only when it closes, since the item's text must already be in
                // output before its span is applied.
                applyListItem(output);
            } else if (tag.equalsIgnoreCase("code")) {
                applySpan(output, Code.class, new TypefaceSpan("monospace"), false);
            } else if (tag.equalsIgnoreCase("center")) {
                applySpan(output, Center.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), true);
            } else if (tag.equalsIgnoreCase("s")) {
                applySpan(output, Strikethrough.class, new StrikethroughSpan(), false);
            }
        }
    }

    /**
     * These empty classes serve only as marker types, so findOpenSpan can tell the three inline
     * tags apart.
     */
    private static class Code {
    }

    private static class Center {
    }

    private static class Strikethrough {
    }
}
