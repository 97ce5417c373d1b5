package ru.quavinia.android.ui.menu;

/**
 * The menu's story row callback: it belongs to the menu screen that shows the row (the story
 * tiles open their stories themselves).
 */
class MenuStoryListener implements MenuAdapter.MenuOnCallback {

    private final MenuFragment menuFragment;

    MenuStoryListener(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }
}
