/*
 * An immutable value built only through create, holding a story id, a slide index, a display time
 * in ms and two enums, each exposed by a getter named after its field.
 */
package ru.quavinia.android.ui.story;

/**
 * One view of a story slide, as the story#hit request reports it: the slide (frame) number, how
 * long it was shown, which way the user left it and why.
 */
public class Hit {

    public enum Direction {
        prev, next, close;

        /**
         * The value is the constant's name as spelled: next gives "next". Renaming a constant
         * therefore changes the value returned.
         */
        public String getValue() {
            return name();
        }
    }

    public enum Why {
        manual, timeline;

        public String getValue() {
            return name();
        }
    }

    private final long storyId;
    private final int sessionId;
    private final long time;
    private final Direction start;
    private final Why end;

    private Hit(long storyId, int sessionId, long time, Direction start, Why end) {
        this.storyId = storyId;
        this.sessionId = sessionId;
        this.time = time;
        this.start = start;
        this.end = end;
    }

    /**
     * Parameters map by position: slideIndex goes into sessionId, shownMillis into time, direction
     * into start and why into end.
     */
    public static Hit create(long storyId, int slideIndex, long shownMillis, Direction direction, Why why) {
        return new Hit(storyId, slideIndex, shownMillis, direction, why);
    }

    public long getStoryId() {
        return storyId;
    }

    /** The slide (frame) number. */
    public int getSessionId() {
        return sessionId;
    }

    /** How long the slide was shown, in ms. */
    public long getTime() {
        return time;
    }

    public Direction getStart() {
        return start;
    }

    public Why getEnd() {
        return end;
    }
}
