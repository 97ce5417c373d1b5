/*
 * Abstract base that switches a fragment between a progress view and a content view, whose ids
 * each subclass supplies. Every method returns early when the fragment has no view and skips a
 * view whose id is not found.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import ru.quavinia.android.ui.common.BaseFragment;

public abstract class ProgressFragment extends BaseFragment{

    protected abstract int getProgressViewId();
    protected abstract int getContentViewId();

    protected void showProgress(){
        if(getView() == null){
            return;
        }
        View contentView = getView().findViewById(getContentViewId());
        if(contentView != null){
            contentView.setVisibility(View.GONE);
        }

        View progressView = getView().findViewById(getProgressViewId());
        if(progressView != null){
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress ends: the content is shown again, as showContent does.
     */
    protected void hideProgress(){
        showContent();
    }

    /**
     * Hides only the content; the progress view keeps its current visibility.
     */
    protected void hideContent(){
        if(getView() == null){
            return;
        }
        View contentView = getView().findViewById(getContentViewId());
        if(contentView != null){
            contentView.setVisibility(View.GONE);
        }
    }

    public void showContent(){
        if(getView() == null){
            return;
        }
        View contentView = getView().findViewById(getContentViewId());
        if(contentView != null){
            contentView.setVisibility(View.VISIBLE);
        }

        View progressView = getView().findViewById(getProgressViewId());
        if(progressView != null){
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the content without hiding the progress view, unlike showContent.
     */
    protected void revealContent(){
        if(getView() == null){
            return;
        }
        View contentView = getView().findViewById(getContentViewId());
        if(contentView != null){
            contentView.setVisibility(View.VISIBLE);
        }
    }


}
