/*
 * Turns an IconForm into VectorTextViewParams and applies them to a VectorTextView. Nothing is
 * applied when iconForm.a() returns null. Otherwise the values of e(), f() and c() fill fixed
 * slots of the constructor.
 */
package com.skydoves.balloon.extensions

import com.skydoves.balloon.IconForm
import com.skydoves.balloon.IconGravity
import com.skydoves.balloon.vectortext.VectorTextView
import com.skydoves.balloon.vectortext.VectorTextViewParams

internal fun VectorTextView.applyIconForm(iconForm: IconForm) {
  iconForm.a()
    ?.let {
      val width = iconForm.e()
      val height = iconForm.f()
      val tint = iconForm.c()
      val params = VectorTextViewParams(
        null, null, null, null, null, null, null, null,
        height,
        width,
        null,
        tint
      )

      // The gravity returned by d() picks which pair of setters receives a() and b(). The setters
      // for the other three sides are not called.
      when (iconForm.d()) {
        IconGravity.BOTTOM -> {
          params.p(iconForm.a())
          params.q(iconForm.b())
        }
        IconGravity.LEFT -> {
          params.r(iconForm.a())
          params.s(iconForm.b())
        }
        IconGravity.TOP -> {
          params.v(iconForm.a())
          params.w(iconForm.b())
        }
        IconGravity.RIGHT -> {
          params.t(iconForm.a())
          params.u(iconForm.b())
        }
      }
      setDrawableTextViewParams(params)
    }
}
