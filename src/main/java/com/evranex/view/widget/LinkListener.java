/*
 * Callback that Flag calls from onRelease, passing itself as the argument.
 */
package com.evranex.view.widget;

/**
 * Told when a flag with a listener is clicked.
 */
public interface LinkListener {

    void onLinkClick(Flag flag);
}
