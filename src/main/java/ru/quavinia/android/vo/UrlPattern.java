/*
 * Mutable rule with a setter for each field; until the setters run, priority is 0 and the strings
 * are null.
 */
package ru.quavinia.android.vo;

/**
 * A rule from the web app's init settings: URLs of a target that match the pattern open as the type
 * says ("webview", "native", ...).
 */
public class UrlPattern {

    /**
     * A primitive int, so an unset priority reads as 0.
     */
    private int priority;
    private String target;
    private String type;
    /**
     * Stored as raw text; nothing here compiles or matches it, so a bad pattern is not caught when
     * it is set.
     */
    private String pattern;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
