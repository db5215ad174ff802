/*
 * Shows a paging screen whose first page lists the map renderer's display metrics in a text box,
 * while page 2 holds only the navigation buttons. The shared instance keeps its current page, so
 * setting a renderer redraws the page last shown. Previous and Next cycle through pages 1 to
 * pageCount with wrap-around. Close switches the game to state 1.
 */
package com.evranex.view.battle;

import com.evranex.engine.ui.Viewport;
import com.evranex.game.Game;
import com.evranex.ui.layout.Container;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.TextBox;

import javax.microedition.khronos.opengles.GL10;

/** Shows the display metrics in a TextBox widget<p>
* Offers previous, next and close buttons<p>
 *
 */
public final class MetricsScreen extends Container implements ButtonListener {
    /**
     * Shared instance created lazily by getInstance.
     */
    protected static MetricsScreen instance = null;

	Button closeButton, previousButton, nextButton;
    /**
     * Current page, counted from 1 and kept across setRenderer calls.
     */
    private int page = 1;
    /**
     * Highest page number; showPage adds content only for page 1.
     */
    private int pageCount = 2;

    public MetricsScreen() {
        super(unitScale, unitScale);
    }

    public static MetricsScreen getInstance() {
        if (instance == null) {
            instance = new MetricsScreen();
        }
        return instance;
    }
	
	/**
	 * Redraws the page last shown instead of page 1.
	 */
	@Override
	public final void setRenderer(Viewport renderer) {
        super.setRenderer(renderer);
        showPage(page);
	}

    /**
     * Same per-frame matrix reset, z shift and alpha blending as CityScreen, done before the
     * children draw.
     */
    @Override
    public final void draw(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -5.99f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        super.draw(gl);
    }

    /**
     * Stores the page, then clears and recreates all widgets; any page other than 1 gets only the
     * backdrop and the buttons.
     */
    private void showPage(int page) {
        this.page = page;
        clearChildren();
        addChild(new Backdrop(0.01f, 0.015f, 0.98f, 0.97f));
        switch (page) {
            case 1:
                // Requires the renderer to be a MapRenderer; the metrics text follows a carriage
                // return after the heading.
                String metrics = "DisplayMetrics:\r" + ((MapRenderer)renderer).displayMetrics.toString();
                addChild(new TextBox(0.2f, 0.2f, 0.6f, 0.6f, metrics, renderer));
                break;
            case 2:
                break;
        }

        previousButton = new Button(0.04f, 0.8f, 0.2f, Button.defaultHeight, "<< Previous");
        previousButton.setListener(this);
        addChild(previousButton);
        nextButton = new Button(0.76f, 0.8f, 0.2f, Button.defaultHeight, "Next >>");
        nextButton.setListener(this);
        addChild(nextButton);

        closeButton = new Button(0.35f, 0.05f, 0.3f, Button.defaultHeight, "Close");
        closeButton.setListener(this);
        addChild(closeButton);
    }

    @Override
    public final void onButtonClick(Button button) {
		Game game = Game.getInstance();
        if (button == closeButton) {
            game.setState(1);
		} else if (button == previousButton) {
            // Wraps around: Previous on page 1 goes to pageCount (2), and Next on page 2 goes back
            // to 1.
            if (page > 1) showPage(page - 1);
            else showPage(pageCount);
        } else if (button == nextButton) {
            if (page < pageCount) showPage(page + 1);
            else showPage(1);
		}
    }
}
