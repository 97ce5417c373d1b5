/*
 * Sets the story pager's page transition: pages at or left of centre are held in place instead of
 * sliding, while pages in (0, 1] slide normally.
 */
package ru.quavinia.android.ui.story

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class PageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {

        when {
            position <= 0F -> {
                page.alpha = 1 - position

                // Counteract the default slide transition
                page.pivotY = 0.5f * page.height
                // At position -0.3 a 1080px page gets translationX 324, which cancels the pager's
                // own leftward offset.
                page.translationX = page.width * -position
            }
            position <= 1F -> { // (0, 1]
                // Clears any translation left on this view from when it was at a negative
                // position.
                page.translationX = 0F
            }
        }
    }

}
