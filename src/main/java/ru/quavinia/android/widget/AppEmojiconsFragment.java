/*
 * Customises the emoji picker from the emojicon library for this app: a factory stores the
 * system-default flag in the arguments bundle, onViewCreated restyles the layout the library
 * built, and onAttach takes the parent fragment as the click listener. The view changes find the
 * library's tab strip, tab buttons and backspace by id, so they rely on those ids existing in the
 * library layout. A sticker button is added as the first tab, and its clicks go to the listener
 * with the button itself as the view.
 */
package ru.quavinia.android.widget;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dating.mylove.R;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.EmojiconsFragment;

public class AppEmojiconsFragment extends EmojiconsFragment {


	/**
	 * Set in onAttach only when the parent fragment implements the interface, otherwise it stays
	 * null; the sticker button's click handler calls it without a check, so the parent must
	 * implement it.
	 */
	private OnEmojiClickListener listener;

	private ImageView stickerButton;

	public static AppEmojiconsFragment newInstance(boolean useSystemDefault){
		AppEmojiconsFragment emojiFragment = new AppEmojiconsFragment();

		Bundle sendArgs = new Bundle();
		sendArgs.putBoolean("useSystemDefaults", useSystemDefault);
		emojiFragment.setArguments(sendArgs);
		
		return emojiFragment;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundResource(R.color.bg_stickers);

		{
			LinearLayout emojisTab = view.findViewById(R.id.emojis_tab);

			// The cast holds only while the tab strip's parent is a RelativeLayout; the strip is
			// then given a fixed height of base_45dp.
			RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams)emojisTab.getLayoutParams();

			layoutParams.height = getResources().getDimensionPixelSize(R.dimen.base_45dp);
			emojisTab.setLayoutParams(layoutParams);

			// вставим в [0] позицию вкладку со стикерами
			stickerButton = new ImageView(getContext());
			stickerButton.setScaleType(ImageView.ScaleType.CENTER);
			stickerButton.setOnClickListener(v -> {
				listener.onEmojiClick(stickerButton);
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.base_45dp),
				getResources().getDimensionPixelSize(R.dimen.base_45dp));

			stickerButton.setImageResource(R.drawable.ic_sticker);
			// Index 0 places the sticker button before every library tab, as a base_45dp square
			// that matches the strip height.
			emojisTab.addView(stickerButton, 0, lp);
		}

		// убрать вкладку с последними использованными смайликами
		ImageButton tabRecents = view.findViewById(R.id.emojis_tab_0_recents);
		tabRecents.setVisibility(View.GONE);

		ImageButton tabPeople = view.findViewById(R.id.emojis_tab_1_people);
		// Each category tab gets a vector icon built with VectorDrawableCompat and the same
		// selector_sticker background as the sticker tab and backspace.
		final Drawable emojiPeople = VectorDrawableCompat.create(getResources(),
			R.drawable.ic_emoji_people, null);

		tabPeople.setImageDrawable(emojiPeople);
		tabPeople.setBackgroundResource(R.drawable.selector_sticker);

		ImageButton tabNature = view.findViewById(R.id.emojis_tab_2_nature);
		final Drawable emojiNature = VectorDrawableCompat.create(getResources(),
			R.drawable.ic_emoji_nature, null);

		tabNature.setImageDrawable(emojiNature);
		tabNature.setBackgroundResource(R.drawable.selector_sticker);

		ImageButton tabObjects = view.findViewById(R.id.emojis_tab_3_objects);
		final Drawable emojiObjects = VectorDrawableCompat.create(getResources(),
			R.drawable.ic_emoji_objects, null);

		tabObjects.setImageDrawable(emojiObjects);
		tabObjects.setBackgroundResource(R.drawable.selector_sticker);

		ImageButton tabPlaces = view.findViewById(R.id.emojis_tab_4_cars);
		final Drawable emojiPlaces = VectorDrawableCompat.create(getResources(),
			R.drawable.ic_emoji_places, null);

		tabPlaces.setImageDrawable(emojiPlaces);
		tabPlaces.setBackgroundResource(R.drawable.selector_sticker);

		ImageButton tabSymbols = view.findViewById(R.id.emojis_tab_5_punctuation);
		final Drawable emojiSymbols = VectorDrawableCompat.create(getResources(),
			R.drawable.ic_emoji_symbols, null);

		tabSymbols.setImageDrawable(emojiSymbols);
		tabSymbols.setBackgroundResource(R.drawable.selector_sticker);


		// MULTIPLY tints the backspace icon with bg_sticky_header: each channel of the icon is
		// multiplied by the colour's channel, so white parts take the colour and transparent parts
		// stay transparent.
		ImageButton backspace = view.findViewById(R.id.emojis_backspace);

		//устанавливаем фоновый рисунок
		backspace.setBackgroundResource(R.drawable.selector_sticker);

		//кнопка цвет
		backspace.setColorFilter(ContextCompat.getColor(backspace.getContext(), R.color.bg_sticky_header), PorterDuff.Mode.MULTIPLY);

		// The tab ids number recents as 0 and people as 1, and the recents tab is hidden above, so
		// a stored recent page of 0 is moved to 1.
		EmojiconRecentsManager recents = EmojiconRecentsManager
			.getInstance(getContext());

		// при нулевом значении выставляем 1
		if(recents.getRecentPage() == 0)
			recents.setRecentPage(1);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Only the parent fragment is checked, not the activity, so sticker clicks are reported
		// only when this picker is nested in a fragment that implements the interface.
		if (getParentFragment() instanceof OnEmojiClickListener) {
			try {
				listener = (OnEmojiClickListener) getParentFragment();
			} catch (ClassCastException e) {
				throw new ClassCastException(getParentFragment().toString()
									+ "must implement OnEmojiClickListener");
			}
		}
	}

	public interface OnEmojiClickListener {
		void onEmojiClick(View v);
	}
}
