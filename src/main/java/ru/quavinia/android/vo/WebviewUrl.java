/*
 * Holds one start address of the web shell with its priority, and sorts a list of them so the
 * lowest number comes first.
 */
package ru.quavinia.android.vo;

import java.util.Collections;
import java.util.List;

/**
 * A start address of the web shell; a lower priority is tried first.
 */
public class WebviewUrl {

    private String url;
    private int priority;

    public WebviewUrl(String url, int priority) {
        this.url = url;
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public static void sortByPriority(List<WebviewUrl> urls) {
        // Sorts the given list in place, and the sort is stable: priorities 2, 0, 1 come out 0, 1,
        // 2, and equal priorities keep their order.
        Collections.sort(urls, (first, second) -> Integer.compare(first.priority, second.priority));
    }
}
