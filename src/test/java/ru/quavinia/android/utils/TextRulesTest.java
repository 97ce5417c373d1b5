/*
 * Checks formatting helpers against fixed strings. TextHelper.buildSpannedText and
 * NumberUtil.format shape button labels with a price. LinkUtils.isLatinPath vets link paths, and
 * LocationUtils.formatDistance formats distances.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text rules that the native screens' buttons and links rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void priceGoesOnItsOwnLineGroupedByThousandsAndSmaller() {
        CharSequence text = TextHelper.buildSpannedText(context, "Take VIP", "12500 coins");

        // 12500 becomes 12, a no-break space (U+00A0), then 500, so the group cannot split across
        // lines; the newline puts the price under the label.
        assertEquals("Take VIP\n12\u00A0500 coins", text.toString());
        Spanned spanned = (Spanned) text;
        RelativeSizeSpan[] spans = spanned.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        // The one smaller-size span starts right after the newline, so the label line keeps its
        // full size.
        assertEquals("Take VIP\n".length(), spanned.getSpanStart(spans[0]));
        // With no price there is no newline, only the label.
        assertEquals("Take VIP", TextHelper.buildSpannedText(context, "Take VIP", null).toString());
        // Three digits need no grouping, so the text comes back unchanged.
        assertEquals("500 coins", NumberUtil.format("500 coins"));
        assertEquals("1\u00A0000\u00A0000", NumberUtil.format("1000000"));
    }

    @Test
    public void onlyPathsWithoutCyrillicAreLatin() {
        assertTrue(LinkUtils.isLatinPath(Uri.parse("https://example.org/profile/anna")));
        assertFalse(LinkUtils.isLatinPath(Uri.parse("https://example.org/profile/%D0%B0%D0%BD%D1%8F")));
        // A null URI gives false rather than an exception.
        assertFalse(LinkUtils.isLatinPath(null));
    }

    @Test
    public void distancesUpToOneKilometreAreGivenInMetres() {
        // The boundary is inclusive: exactly 1000 stays in metres.
        assertEquals("1000 m", LocationUtils.formatDistance(context, 1000));
        // Above 1000 the kilometres are whole and rounded down: 1999 gives 1 km, and 12400 gives
        // 12 km.
        assertEquals("1 km", LocationUtils.formatDistance(context, 1999));
        assertEquals("12 km", LocationUtils.formatDistance(context, 12400));
    }
}
