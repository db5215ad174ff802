/*
 * Subclasses take their arguments in the constructor and keep them in fields until the dialog
 * calls a hook.
 */
package com.evranex.game.event;

/**
 * Work to run when a dialog closes. MessageDialog calls onConfirm or onCancel, MessageDialog2
 * calls execute; each subclass overrides the ones its dialog calls, the rest do nothing.
 */
public abstract class Callback {

	public void execute() {
	}

	public void onConfirm() {
	}

	public void onCancel() {
	}
}
