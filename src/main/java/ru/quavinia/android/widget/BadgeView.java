package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

import q.rorbin.badgeview.QBadgeView;

/**
 * Наследуем от QBadgeView для получения возможности задавать шрифт
 * Переопределяем вычисленную позицию выноски
 */
public class BadgeView extends QBadgeView {
	private boolean autoAdjust = false;

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView setBadgeTypeface(Typeface tf) {
		K.setTypeface(tf);
		return this;
	}

	public BadgeView setAutoAdjust(boolean autoAdjust) {
		this.autoAdjust = autoAdjust;
		return this;
	}

	/**
	 * Places the badge centre by hand instead of using the parent's computed position; p is set to
	 * 0 first.
	 */
	private void adjustPosition() {
		p = 0;

		// пересчитываем центр значка вручную
		C.x = q_3 + I/2 + i;
		C.y = J/2 - r - (y.height()/2f+i);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// проверяем значки
		if(k != null) {
			// The manual position is used only when autoAdjust is on and k is set, and only when l
			// or m is false.
			if(l == false || m == false) {
				if(autoAdjust)
					adjustPosition();
			}
		}

		// перерисовываем вьюху значка с новыми параметрами
		super.onDraw(canvas);
	}
}
