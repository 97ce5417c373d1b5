package ru.quavinia.android.ui.common;

/**
 * Helper Interface for marking empty spaces & empty diver in RecycleView
 */
public interface EmptySpacesView {

}
