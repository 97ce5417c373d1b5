/*
 * Routes URL paths to navigation actions. The constructor registers an ordered list of regex
 * rules, and each rule pairs a screen name with a pattern and a callback into a LinkNavigator.
 * processPath tries the rules in registration order. It reports the first match's name to an
 * optional listener, then runs that rule's callback with the match groups. Each rule keeps the
 * Matcher from its last matches call, so invokeCallback depends on matches having run first on the
 * same rule.
 */
package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

public class LinkProcessor {

	/**
	 * Order matters here: processPath stops at the first matching rule, so an earlier entry wins
	 * when patterns overlap.
	 */
	private List<Rule> rules = new ArrayList<>();


	/**
	 * Gives each screen a name, which is passed to ProcessCallbackListener, and an action that
	 * opens it; LinkProcessorImpl supplies the Android implementation.
	 */
	interface LinkNavigator {

		String getNavigationName();

		String getCashName();

		String getChatName();

		String getSympathyFragmentName();

		String getReceivedSympathyName();

		String getMutualSympathyName();

		String getSentSympathyName();

		String getCreatePhotoName();

		String getPhotoName();

		String getSearchName();

		String getGuestsFragmentName();

		String getFeedbackName();

		String getCompetitionName();

		String getGalleryPromoName();

		String getBuyVipName();

		String getBoostPromoName();

		void openHome();

		void openMessages();

		void openChat(String deeplink);

		void openCash(boolean updateBackstack);

		void openSympathy();

		void openReceivedSympathy();

		void openMutualSympathy();

		void openSentSympathy();

		void openCreatePhoto();

		void openPhotoPage();

		void openSearch();

		void openGuests();

		void openFeedback(boolean updateBackstack);

		void openCompetition(String deeplink);

		void openGalleryPromo();

		void openBoostPromo();

		void openVip();
	}

	/**
	 * Every pattern is anchored with ^ and $, so it must match the whole path, and most require a
	 * trailing slash. "^$" catches an empty path and "^/$" catches the root, and both open home.
	 */
	LinkProcessor(LinkNavigator navigator) {
		addRule(new Rule(navigator.getNavigationName(), Pattern.compile("^$"), (updateBackStack, result) -> {
			navigator.openHome();
		}));
		addRule(new Rule(navigator.getNavigationName(), Pattern.compile("^/$"), (updateBackStack, result) -> {
			navigator.openHome();
		}));
		addRule(new Rule(navigator.getCashName(), Pattern.compile("^/cash/$"), (updateBackStack, result) -> {
			navigator.openCash(updateBackStack);
		}));
		addRule(new Rule(navigator.getCashName(), Pattern.compile("^/cash/free/$"), (updateBackStack, result) -> {
			navigator.openCash(updateBackStack);
		}));
		addRule(new Rule(navigator.getCashName(), Pattern.compile("^/cash/history/$"), (updateBackStack, result) -> {
			navigator.openCash(updateBackStack);
		}));
		addRule(new Rule(navigator.getBoostPromoName(), Pattern.compile("^/cash/why/up/$"), (updateBackStack, result) -> {
			navigator.openBoostPromo();
		}));
		addRule(new Rule(navigator.getGalleryPromoName(), Pattern.compile("^/cash/why/gallery/$"), (updateBackStack, result) -> {
			navigator.openGalleryPromo();
		}));
		addRule(new Rule(navigator.getBuyVipName(), Pattern.compile("^/pay/super/$"), (updateBackStack, result) -> {
			navigator.openVip();
		}));
		addRule(new Rule(navigator.getChatName(), Pattern.compile("^/messages/$"), (updateBackStack, result) -> {
			navigator.openMessages();
		}));
		addRule(new Rule(navigator.getChatName(), Pattern.compile("^/chat/$"), (updateBackStack, result) -> {
			navigator.openMessages();
		}));
		// Group 1 is the alphanumeric chat id, so "/chat/abc12/" passes "abc12" to openChat.
		addRule(new Rule(navigator.getChatName(), Pattern.compile("^/chat/([a-zA-Z0-9]+)/$"), (updateBackStack, result) -> {
			navigator.openChat(result.group(1));
		}));
		// The whole path is captured, so openCompetition receives "/zags/" or "/zags/15/" rather
		// than a bare id.
		addRule(new Rule(navigator.getCompetitionName(), Pattern.compile("^(/zags/)$"), (updateBackStack, result) -> {
			navigator.openCompetition(result.group(1));
		}));
		addRule(new Rule(navigator.getCompetitionName(), Pattern.compile("^(/zags/[0-9]+/)$"), (updateBackStack, result) -> {
			navigator.openCompetition(result.group(1));
		}));
		addRule(new Rule(navigator.getSearchName(), Pattern.compile("^/search/$"), (updateBackStack, result) -> {
			navigator.openSearch();
		}));
		addRule(new Rule(navigator.getSympathyFragmentName(), Pattern.compile("^/sympathy/$"), (updateBackStack, result) -> {
			navigator.openSympathy();
		}));
		addRule(new Rule(navigator.getReceivedSympathyName(), Pattern.compile("^/sympathy/received/$"), (updateBackStack, result) -> {
			navigator.openReceivedSympathy();
		}));
		addRule(new Rule(navigator.getMutualSympathyName(), Pattern.compile("^/sympathy/mutual/$"), (updateBackStack, result) -> {
			navigator.openMutualSympathy();
		}));
		addRule(new Rule(navigator.getSentSympathyName(), Pattern.compile("^/sympathy/sent/$"), (updateBackStack, result) -> {
			navigator.openSentSympathy();
		}));
		addRule(new Rule(navigator.getFeedbackName(), Pattern.compile("^/feedback/$"), (updateBackStack, result) -> {
			navigator.openFeedback(updateBackStack);
		}));
		// The numeric group is captured but not passed on, so both feedback routes open the same
		// screen.
		addRule(new Rule(navigator.getFeedbackName(), Pattern.compile("^/feedback/([0-9]+)/$"), (updateBackStack, result) -> {
			navigator.openFeedback(updateBackStack);
		}));
		// The leading segment here and in the two photo rules is matched but never handed to the
		// navigator.
		addRule(new Rule(navigator.getGuestsFragmentName(), Pattern.compile("^/([a-zA-Z0-9]+)/guests/$"), (updateBackStack, result) -> {
			navigator.openGuests();
		}));
		addRule(new Rule(navigator.getCreatePhotoName(), Pattern.compile("^/([a-zA-Z0-9]+)/photos/add/$"), (updateBackStack, result) -> {
			navigator.openCreatePhoto();
		}));
		// Unlike the other rules, this pattern has no trailing slash: "/user1/photos/photo-42"
		// matches, but "/user1/photos/photo-42/" does not.
		addRule(new Rule(navigator.getPhotoName(), Pattern.compile("^/([a-zA-Z0-9]+)/photos/photo-([0-9]+)$"), (updateBackStack, result) -> {
			navigator.openPhotoPage();
		}));
	}

	private void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * Matches exactly one alphanumeric segment, such as "/user1/", and hands "user1" to the
	 * callback. It returns false when the path doesn't match, and also when callback is null even
	 * if the path matches.
	 */
	public static boolean matchSingleSegment(String path, Function1<String, Object> callback) {
		Matcher matcher = Pattern.compile("^/([a-zA-Z0-9]+)/$").matcher(path);
		if(matcher.find()) {
			if(callback != null) {
				callback.invoke(matcher.group(1));
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the URI path takes part in matching; scheme, host and query never reach the rules.
	 */
	public boolean processUri(boolean updateBackStack, Uri uri, ProcessCallbackListener callbackListener) {
		return processPath(updateBackStack, uri.getPath(), callbackListener);
	}

	/**
	 * Returns true only when a rule matched and its callback ran. The listener hears the rule name
	 * before navigation starts. If no rule matches, it returns false and the listener is not
	 * called.
	 */
	public boolean processPath(boolean updateBackStack, CharSequence path, final ProcessCallbackListener callbackListener) {
		for(final Rule rule : rules) {
			if(rule.matches(path)) {
				if(callbackListener != null) {
					callbackListener.onRuleMatched(rule.name);
				}
				return rule.invokeCallback(updateBackStack);
			}
		}
		return false;
	}

	/**
	 * Stores the Matcher from the latest matches call so that invokeCallback can read its groups
	 * afterwards.
	 */
	private static class Rule {

		private final String name;

		private final Pattern pattern;

		private Matcher matcher;

		private RuleCallbackListener callback;


		Rule(String name, Pattern pattern, RuleCallbackListener callback) {
			this.name = name;
			this.pattern = pattern;
			this.callback = callback;
		}

		/**
		 * Uses find, but because the patterns are anchored this acts as a full match. The stored
		 * matcher is replaced on every call, whether or not it matches.
		 */
		boolean matches(CharSequence input) {
			matcher = pattern.matcher(input);
			return matcher.find();
		}

		/**
		 * Snapshots the match with toMatchResult, so the callback sees fixed groups. It returns
		 * false if matches was never called or callback is null.
		 */
		boolean invokeCallback(boolean updateBackStack) {
			if(matcher != null) {
				if(callback != null) {
					MatchResult matchResult = matcher.toMatchResult();
					callback.onMatch(updateBackStack, matchResult);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Receives the back-stack flag from processPath and the route's match groups.
	 */
	public interface RuleCallbackListener {

		void onMatch(boolean updateBackStack, MatchResult result);
	}

	/**
	 * Called with the matched rule's screen name before that rule's callback runs.
	 */
	public interface ProcessCallbackListener {

		void onRuleMatched(String name);
	}
}
