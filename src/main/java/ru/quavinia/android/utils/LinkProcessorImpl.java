/*
 * Supplies the Android side of link routing: a lazily created singleton LinkProcessor whose
 * LinkNavigator starts activities from the given Context. Most open methods use TaskStackBuilder
 * to put NavigationActivity under the target screen, and others start a single activity. The name
 * methods return class names, which processPath reports to its listener. Two routes first write a
 * home page into AppPreferences and then open the navigation screen.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.chat.ChatContactsActivityFragment;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.CreateNewPhotoActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.promo.BoostProfilePromoActivity;
import ru.quavinia.android.ui.promo.PlaceGalleryPromoActivity;
import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.sympathy.SympathyFragment;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.ui.visitors.GuestsFragment;
import ru.quavinia.android.ui.wallet.CashActivity;

public class LinkProcessorImpl extends LinkProcessor {

	/**
	 * Created on the first getInstance call and reused afterwards; later calls ignore their
	 * context, so every navigation runs on the first caller's Context.
	 */
	private static LinkProcessor instance;

	/**
	 * Gets singleton instance
	 */
	public static LinkProcessor getInstance(Context context) {
		if (instance == null) {
			instance = new LinkProcessorImpl(context);
		}
		return instance;
	}

	/**
	 * Every navigation action below starts its activities from this context.
	 */
	private LinkProcessorImpl(final Context context) {
		super(new LinkNavigator() {

			// Used by openSympathy and openSearch to preselect the home page before
			// NavigationActivity starts.
			AppPreferences appPreferences = Injection.provideAppPreferences();

			{
				Injection.provideRepository();
			}

			@Override
			public void openHome() {
				// CLEAR_TOP closes any activities above an existing NavigationActivity in the task
				// instead of stacking a second copy.
				Intent intent = NavigationActivity.createIntent(context, 1).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}

			@Override
			public void openMessages() {
				// Only NavigationActivity is pushed here, with argument 2, the same value openChat
				// puts under the chat screen.
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 2));
				builder.startActivities();
			}

			@Override
			public void openChat(String deeplink) {
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				// addNextIntentWithParentStack also inserts any parent activities declared for
				// NavigationActivity ahead of it, so Back from the chat walks through them.
				builder.addNextIntentWithParentStack(NavigationActivity.createIntent(context, 2));
				// The chat id captured from the link becomes the ChatActivity intent argument.
				builder.addNextIntent(ChatActivity.createIntent(context, deeplink));
				builder.startActivities();
			}

			@Override
			public void openCash(boolean updateBackstack) {
				// With updateBackstack, NavigationActivity sits under CashActivity so Back lands
				// on it. Without it, CashActivity starts on top of whatever screen is current.
				if (updateBackstack) {
					TaskStackBuilder builder = TaskStackBuilder.create(context);
					builder.addNextIntent(NavigationActivity.createIntent(context, 1));
					builder.addNextIntent(CashActivity.newIntent(context));
					builder.startActivities();
				} else {
					CashActivity.start(context);
				}
			}

			@Override
			public void openSympathy() {
				// Stores page 2 before starting NavigationActivity; openSearch does the same with
				// page 1, so both routes reuse one screen.
				appPreferences.setHomeScreenPage(2);
				NavigationActivity.start(context, 1);
			}

			@Override
			public void openReceivedSympathy() {
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 1));
				// The three sympathy list routes differ only in this argument: 1 for received, 2
				// for mutual and 3 for sent.
				builder.addNextIntent(SympathyListsActivity.createIntent(context, 1));
				builder.startActivities();
			}

			@Override
			public void openMutualSympathy() {
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 1));
				builder.addNextIntent(SympathyListsActivity.createIntent(context, 2));
				builder.startActivities();
			}

			@Override
			public void openSentSympathy() {
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 1));
				builder.addNextIntent(SympathyListsActivity.createIntent(context, 3));
				builder.startActivities();
			}

			@Override
			public void openCreatePhoto() {
				// Builds a three-level stack, so Back walks from CreateNewPhotoActivity to
				// ProfileActivity and then to NavigationActivity with argument 4.
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 4));
				builder.addNextIntent(ProfileActivity.createIntent(context));
				builder.addNextIntent(CreateNewPhotoActivity.createIntent(context));
				builder.startActivities();
			}

			@Override
			public void openPhotoPage() {
				// The photo number in the link is not used; only NavigationActivity with argument
				// 4 opens.
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 4));
				builder.startActivities();
			}

			@Override
			public void openSearch() {
				appPreferences.setHomeScreenPage(1);
				NavigationActivity.start(context, 1);
			}

			@Override
			public void openGuests() {
				// Guests open as NavigationActivity with argument 0, with nothing stacked on top.
				TaskStackBuilder builder = TaskStackBuilder.create(context);
				builder.addNextIntent(NavigationActivity.createIntent(context, 0));
				builder.startActivities();
			}

			@Override
			public void openFeedback(boolean updateBackstack) {
				// Same choice as openCash: a built stack under the feedback screen when
				// updateBackstack is true, otherwise a plain start.
				if (updateBackstack) {
					TaskStackBuilder builder = TaskStackBuilder.create(context);
					builder.addNextIntent(NavigationActivity.createIntent(context, 4));
					builder.addNextIntent(FeedbackCategoriesActivity.createIntent(context));
					builder.startActivities();
				} else {
					FeedbackCategoriesActivity.start(context);
				}
			}

			@Override
			public void openCompetition(String deeplink) {
				// The path captured by the competition rule, such as "/zags/15/", is passed whole,
				// with an empty string as the second argument.
				CompetitionActivity.start(context, "", deeplink);
			}

			@Override
			public void openGalleryPromo() {
				PlaceGalleryPromoActivity.launch(context);
			}

			@Override
			public void openBoostPromo() {
				BoostProfilePromoActivity.start(context);
			}

			@Override
			public void openVip() {
				BuyVipActivity.start(context);
			}

			// Names are fully qualified class names, and several routes share one: all three
			// sympathy lists report SympathyListsActivity, and the photo route reports
			// NavigationActivity.
			@Override
			public String getNavigationName() {
				return NavigationActivity.class.getName();
			}

			@Override
			public String getCashName() {
				return CashActivity.class.getName();
			}

			// Chat routes report the contacts class, even for openChat, which shows ChatActivity.
			@Override
			public String getChatName() {
				return ChatContactsActivityFragment.class.getName();
			}

			@Override
			public String getSympathyFragmentName() {
				return SympathyFragment.class.getName();
			}

			@Override
			public String getReceivedSympathyName() {
				return SympathyListsActivity.class.getName();
			}

			@Override
			public String getMutualSympathyName() {
				return SympathyListsActivity.class.getName();
			}

			@Override
			public String getSentSympathyName() {
				return SympathyListsActivity.class.getName();
			}

			@Override
			public String getCreatePhotoName() {
				return CreateNewPhotoActivity.class.getName();
			}

			@Override
			public String getPhotoName() {
				return NavigationActivity.class.getName();
			}

			@Override
			public String getSearchName() {
				return SearchFragment.class.getName();
			}

			@Override
			public String getGuestsFragmentName() {
				return GuestsFragment.class.getName();
			}

			@Override
			public String getFeedbackName() {
				return FeedbackCategoriesActivity.class.getName();
			}

			@Override
			public String getCompetitionName() {
				return CompetitionActivity.class.getName();
			}

			@Override
			public String getGalleryPromoName() {
				return PlaceGalleryPromoActivity.class.getName();
			}

			@Override
			public String getBuyVipName() {
				return BuyVipActivity.class.getName();
			}

			@Override
			public String getBoostPromoName() {
				return BoostProfilePromoActivity.class.getName();
			}
		});
	}
}
