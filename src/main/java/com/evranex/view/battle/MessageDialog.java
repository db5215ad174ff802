/*
 * Shows a reusable dialog with a message, an optional icon and OK and Cancel buttons, and reports
 * the player's choice to a callback. The factory stores the message, icon id, OK label and
 * callback on a single shared instance. The widgets are rebuilt only when setRenderer runs, so new
 * values appear after that call. Either button switches the game to state 1 before the callback
 * runs.
 */
package com.evranex.view.battle;

import com.evranex.engine.ui.Viewport;
import com.evranex.game.event.Callback;
import com.evranex.britannia_free.R;
import com.evranex.game.Game;
import com.evranex.ui.layout.Container;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.Flag;
import com.evranex.view.widget.TextBox;

/** Shows a message with an optional icon<br>
 *  Offers OK and CANCEL buttons and reports the choice to the callback<br>
 *
 */
public final class MessageDialog extends Container implements ButtonListener {
    /**
     * Shared instance reused by every call to of.
     */
    protected static MessageDialog instance = null;

    Button okButton, cancelButton;
    String message, okLabel;
    int iconId;
    Callback callback;

    /**
     * Returns the shared dialog; when it already exists, all four stored values are replaced.
     */
    public static MessageDialog of(String message, int iconId, String okLabel, Callback callback) {
        if (instance == null) {
            instance = new MessageDialog(message, iconId, okLabel, callback);
        } else {
            instance.message = message;
            instance.iconId = iconId;
            instance.okLabel = okLabel;
            instance.callback = callback;
        }
        return instance;
    }

    private MessageDialog(String message, int iconId, String okLabel, Callback callback) {
        super(unitScale, unitScale);
        this.message = message;
        this.iconId = iconId;
        this.okLabel = okLabel;
        this.callback = callback;
    }

    @Override
    public final void setRenderer(Viewport renderer) {
        super.setRenderer(renderer);
        clearChildren();
        addChild(new Backdrop(0.05f, 0.05f, 0.9f, 0.9f));
        // An iconId of -1 means no icon, and the text box takes the full 0.8 width. Otherwise the
        // box narrows to 0.5 and starts at x 0.4 to leave room for the icon.
        if (iconId == -1) {
            addChild(new TextBox(0.1f, 0.2f, 0.8f, 0.7f, message, renderer));
        } else {
            addChild(new TextBox(0.4f, 0.2f, 0.5f, 0.7f, message, renderer));
            // The icon height scales with the aspect ratio, and the icon is centred vertically,
            // then raised by 0.1. At 1.5 the height is 0.45 and y is (1 - 0.45) / 2 + 0.1 = 0.375.
            final float flagHeight = renderer.getAspectRatio() * 0.3f;
            addChild(new Flag(0.1f, (1 - flagHeight) / 2 + 0.1f, 0.3f, flagHeight, iconId));
        }
        // OK shows the caller's label, while Cancel uses the localized string.
        okButton = new Button(0.25f, 0.1f, 0.25f, Button.defaultHeight, okLabel);
        okButton.setListener(this);
        addChild(okButton);
        Game game = Game.getInstance();
        cancelButton = new Button(0.55f, 0.1f, 0.25f, Button.defaultHeight, game.getString(R.string.button_cancel));
        cancelButton.setListener(this);
        addChild(cancelButton);
    }

    @Override
    public final void onButtonClick(Button button) {
        Game game = Game.getInstance();
        // The state change comes before the callback, so the callback runs with the game already
        // in state 1 and may change it again.
        if (button == cancelButton) {
            game.setState(1);
            callback.onCancel();
        } else if (button == okButton) {
            game.setState(1);
            callback.onConfirm();
        }
    }
}
