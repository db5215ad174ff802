package com.evranex.view.battle;

import com.evranex.britannia_free.R;
import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.game.Game;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.CreditsPanel;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton panel showing the game's text report with a single Close button.
 */
public final class ReportPanel extends Container implements ButtonListener {

  protected static ReportPanel instance = null;
  public static ReportPanel getInstance() {
    if (instance == null)
      instance = new ReportPanel();
    return instance;
  }

  public ReportPanel() {
    super(unitScale, unitScale);
  }

  /**
   * The field is private and stays 1 throughout this class, so the text report is always built.
   */
  private int mode = 1;	// Which phase/screen we're on.

  boolean flagA = false;
  boolean flagB = false;

  // This is the actual report text.
  CreditsPanel reportText;

  // Buttons.
  Button closeButton;

  // Draw the panel.
  @Override
  public final void draw(GL10 gl) {

    // Reset the model-view matrix and move back to the panel's depth.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    // Same depth and blending as BattlePanel, so both panels draw in the same layer.
    gl.glTranslatef(0.0f, 0.0f, -5.99f);

    // Enable alpha blending.
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // Call parent class.
    super.draw(gl);

  }

  // Build the report elements.
  @Override
  public final void setRenderer(Viewport viewport) {
    // Everything is rebuilt here, and the report text is read only at this moment. Later report
    // changes appear only after another setRenderer call.
    super.setRenderer(viewport);

    // Clear all pieces.
    this.clearChildren();

    // Backdrop.
    Backdrop backdrop = new Backdrop(0.01f, 0.015f,0.98f,0.97f);
    addChild(backdrop);

    // Content.
    switch(mode) {
      case 1:  // Text report.
        String contents = Game.getInstance().getReport().getText();
        reportText = new CreditsPanel(0.05f, 0.28f, 0.9f, 0.65f, contents, renderer, "$666");
        addChild(reportText);
        break;
    }

    // OK button.
    Game game = Game.getInstance();
    // The label comes from string resources.
    closeButton = new Button(0.35f, 0.05f, 0.30f, Button.defaultHeight, game.getString(R.string.button_close));
    closeButton.setListener(this);
    addChild(closeButton);
  }

  @Override
  public final void onButtonClick(Button button) {
    Game game = Game.getInstance();
    if (button == closeButton) {
      // Close the report.
      game.setState(1);
    }
  }
}
