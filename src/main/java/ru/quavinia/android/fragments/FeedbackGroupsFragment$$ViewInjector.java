/*
 * Looks up the feedback group list and the user feedback block by id in the given source and
 * assigns them to the fragment's two fields, and reset sets both fields back to null.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FeedbackGroupsFragment$$ViewInjector<T extends FeedbackGroupsFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
    // findRequiredView fails with the quoted field description if the id is missing from source,
    // and castView casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.feedback_groups, "field 'groupsList'");
    target.groupsList = finder.castView(view, R.id.feedback_groups, "field 'groupsList'");
    view = finder.findRequiredView(source, R.id.user_feedbacks, "field 'userFeedbacksView'");
    target.userFeedbacksView = finder.castView(view, R.id.user_feedbacks, "field 'userFeedbacksView'");
	}

	@Override public void reset(T target) {
    target.groupsList = null;
    target.userFeedbacksView = null;
	}
}
