package com.evranex.view.battle;

import com.evranex.britannia_free.R;
import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;

import java.util.Collection;
import java.util.Iterator;

///////////////////////////////////////////////////////////////////////////////
/**
 * Choice dialog.
 * 
 * Dialog displays a varying amount of choices as a column of buttons, labelled
 * depending on item class: a town shows its name (or "village" if it has no
 * population), a mobile army shows its name.
 *
 * This dialog can be passed an empty item collection; in this case only close
 * -button will be shown.
 */
public final class ChoiceDialog extends Container implements ButtonListener
{
    protected static ChoiceDialog instance = null;
    
    //Buttons
    Button closeButton;

    /**
     * Must not be null, because setRenderer calls size() and iterator() on it. An empty collection
     * is allowed.
     */
    private Collection items;
    
    /**
     * Create or update contents of this dialog
     * 
     * @param items Collection of items to select focus from
     */
    public static ChoiceDialog show(Collection items)
    {
        // One dialog is reused. Changing items takes effect only when setRenderer rebuilds the
        // buttons.
        if (instance==null) {
            instance = new ChoiceDialog(items);
        } else {
            instance.items = items;
        }
        
        return instance;
    }
    
    /** Constructor */
    private ChoiceDialog(Collection items)
    {
        super(unitScale, unitScale);
        this.items = items;
    }
    
    @Override
    public final void setRenderer(Viewport r)
    {
        super.setRenderer(r);
        Game game = Game.getInstance();
        clearChildren();
        
        // Each item takes one button height plus a 0.05 gap, and a further button height plus 0.15
        // is added for the close button and margins. With no items the height is
        // Button.defaultHeight + 0.15.
        float dialogHeight = items.size() * (Button.defaultHeight + 0.05f) +  Button.defaultHeight + 0.15f;
        // The first row sits one row below the top edge of the backdrop, which is centred
        // vertically. top then moves down one row for each item.
        float top = (1.0f - dialogHeight) / 2.0f + dialogHeight - (Button.defaultHeight + 0.05f);
        Backdrop backdrop = new Backdrop(0.25f, (1.0f - dialogHeight) / 2.0f, 0.5f, dialogHeight);
        addChild(backdrop);
        
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Button selectionButton = null;
            Object item = iterator.next();
            if (item instanceof MovableUnit) {
                MovableUnit unit = (MovableUnit)item;
                selectionButton = new Button(0.30f, top, 0.40f, Button.defaultHeight, unit.getDisplayName());
                selectionButton.setData(unit);
                selectionButton.setListener(this);
            } else if (item instanceof Town) {
                Town town = (Town)item;
                String townName =
                    (town.getPopulation() > 0 ? town.getName() : game.getString(R.string.village));
                selectionButton = new Button(0.30f, top, 0.40f, Button.defaultHeight, townName);
                selectionButton.setData(town);
                selectionButton.setListener(this);
            }

            addChild(selectionButton);
            top -= (Button.defaultHeight + 0.05f);
        }
        
        // The close button sits 0.05 below the position reached after the last item row.
        closeButton = new Button(0.40f,  top-0.05f, 0.20f, Button.defaultHeight, game.getString(R.string.button_close));
        closeButton.setListener(this);
        addChild(closeButton);
    }
    
    /**
     * Button click handler.
     */
    @Override
    public final void onButtonClick(Button button)
    {
        Game game = Game.getInstance();
        
        if (button==closeButton)
            game.setState(1);
        else {
            Object item = button.getData();
            if (item!=null) {
                GameController controller = GameController.getInstance();
                // Choosing a unit selects it and closes the dialog. Choosing a town opens its
                // screen in place of the dialog.
                if (item instanceof MovableUnit) {
                    controller.selectArmy((MovableUnit)item, false);
                    game.setState(1);
                } else if (item instanceof Town) {
                    GameController.selectTown((Town)item);
                }
            }
        }
    }
}
