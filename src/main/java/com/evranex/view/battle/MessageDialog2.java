/*
 * Shows one reusable dialog with message text, an optional image beside it and a close button.
 * show() creates the shared instance on its first call and later only overwrites its message,
 * image id and callback. setRenderer builds every child widget from those fields, so new values
 * appear the next time it runs. Clicking close sets game state 1 and then runs the callback, if
 * one was given.
 */
package com.evranex.view.battle;

import com.evranex.britannia_free.R;
import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.game.Game;
import com.evranex.game.event.Callback;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.CreditsPanel;
import com.evranex.view.widget.Flag;

///////////////////////////////////////////////////////////////////////////////
/**
 * Message dialog with image and text.
 */
public final class MessageDialog2 extends Container implements ButtonListener
{
    /**
     * The single object that show() hands out and updates, so repeated calls reuse one dialog.
     */
    protected static MessageDialog2 instance = null;

    Button closeButton;
    String message;
    int imageId;
    Callback callback;
    
    /** Create or update dialog message */
    public static MessageDialog2 show(String msg, int imageId, Callback callback)
    {
        if (instance==null) {
            instance = new MessageDialog2(msg, imageId, callback);
        } else {
            // Only fields change here; the children built by setRenderer stay as they were until
            // setRenderer runs again.
            instance.setMessage(msg);
            instance.imageId = imageId;
            instance.callback = callback;
        }

        return instance;
    }
    
    /** Constructor */
    private MessageDialog2(String msg, int imageId, Callback callback)
    {
        super(unitScale, unitScale);
        setMessage(msg);
        this.imageId = imageId;
        this.callback = callback;
    }

    @Override
    public final void setRenderer(Viewport r)
    {
        super.setRenderer(r);
        clearChildren();
        addChild(new Backdrop(0.01f, 0.015f, 0.98f, 0.97f));
        // An imageId of -1 means no image, so the text panel spans 0.05 to 0.95; any other id
        // moves the text to start at 0.40 and puts the Flag on the left.
        if (imageId == -1) {
            addChild(new CreditsPanel(0.05f, 0.25f, 0.90f, 0.65f, message, r, "$666"));
        } else {
            addChild(new CreditsPanel(0.40f, 0.25f, 0.55f, 0.65f, message, r, "$666"));
            // Height scales with the viewport aspect ratio; for a ratio of 1.5 it is 0.45, so the
            // flag's y is (1 - 0.45) / 2 + 0.1 = 0.375.
            float flagHeight = 0.3f * r.getAspectRatio();
            addChild(new Flag(0.1f, (1.0f - flagHeight) / 2.0f + 0.1f, 0.3f, flagHeight, imageId));
        }
        
        Game game = Game.getInstance();
        closeButton = new Button(0.4f, 0.08f, 0.2f, Button.defaultHeight, game.getString(R.string.button_close));
        closeButton.setListener(this);
        addChild(closeButton);        
    }
    
    /**
     * Button click handler.
     * 
     * Closing the dialog runs the callback, if one was given.
     */
    @Override
    public final void onButtonClick(Button button)
    {
        Game game = Game.getInstance();
        
        if (button==closeButton) {
            // The state is set before the callback runs, so the callback sees the new state and
            // can change it again.
            game.setState(1);
            if (callback != null)
                callback.execute();
        }
    }
    
    private void setMessage(String msg)
    {
        // Every stored message starts with the same prefix that setRenderer also passes to
        // CreditsPanel.
        message = "$666" + msg;
    }
}
