/*
 * Callback that Button calls from onRelease, passing itself as the argument.
 */
package com.evranex.view.widget;

/**
 * Told when an enabled button is clicked.
 */
public interface ButtonListener {

    void onButtonClick(Button button);
}
