/*
 * Builds and runs a three-page settings screen drawn with OpenGL ES. showPage reads eight values
 * from the game's SharedPreferences into fields, clears the container, lays out the buttons for
 * one page and marks the stored choice in each group. onButtonClick updates the matching field and
 * button selection, and writes every field back with saveSettings before any page change. On close
 * it saves, calls the two apply methods and switches the game state to 0. One instance is shared
 * through getInstance, setRenderer always reopens it on page 2, and draw paints the main menu
 * background and then the child widgets with alpha blending.
 */
package com.evranex.view.battle;

import android.content.SharedPreferences;

import com.evranex.britannia_free.R;
import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.ui.widget.TextWidget;
import com.evranex.game.Game;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;

import javax.microedition.khronos.opengles.GL10;

public final class GameSettingsScreen extends Container implements ButtonListener
{
  /**
   * Lazily created shared instance, so the same object and its fields are reused on every visit to
   * the screen.
   */
  protected static GameSettingsScreen instance = null;
  
  /**
   * Each button field is assigned only when showPage builds the page that holds it. onButtonClick
   * tells clicks apart by comparing against these references, so a button must be stored here to
   * have any effect.
   */
  Button closeButton = null;
  Button previousPageButton = null;
  Button nextPageButton = null;
  Button aiSlowButton = null;
  Button aiMediumButton = null;
  Button aiFastButton = null;
  Button aiNoneButton = null;
  Button confirmBattlesYesButton = null;
  Button confirmBattlesNoButton = null;
  Button endTurnYesButton = null;
  Button endTurnNoButton = null;
  Button dimScreenYesButton = null;
  Button dimScreenNoButton = null;
  Button playerColorYesButton = null;
  Button playerColorNoButton = null;
  Button winLimit70Button = null;
  Button winLimit75Button = null;
  Button winLimit80Button = null;
  Button winLimit85Button = null;
  Button winLimit90Button = null;
  Button winLimit95Button = null;
  Button winLimit100Button = null;
  Button centerSelectYesButton = null;
  Button centerSelectNoButton = null;
  Button centerMoveYesButton = null;
  Button centerMoveNoButton = null;
  
  /**
   * Page 1 holds the two centering choices, page 2 the four yes/no toggles, and page 3 the AI
   * speed and win-limit choices. Valid pages run from 1 to pageCount.
   */
  private int currentPage = 2;
  private int pageCount = 3;
  
  /**
   * Uses 1 to 4, which map to the slow, medium, fast and none buttons; 2 is the fallback when
   * nothing is stored.
   */
  private int aiSpeed = 2;
  /**
   * These fields are working copies: showPage loads them from preferences and saveSettings writes
   * all of them back, whichever page is showing.
   */
  private boolean confirmBattles = Game.defaultConfirmBattles;
  private boolean confirmEndTurn = Game.defaultConfirmEndTurn;
  private boolean allowScreenDimming = Game.defaultAllowScreenDimming;
  private boolean displayPlayerColorForUnit = Game.defaultDisplayPlayerColorForUnit;
  /**
   * A percentage that the page-3 buttons set to one of 70, 75, 80, 85, 90, 95 or 100; 75 is the
   * fallback when nothing is stored.
   */
  private int winLimit = 75;
  private boolean centerOnSelect = Game.defaultCenterOnSelect;
  private boolean centerAfterMove = Game.defaultCenterAfterMove;
  
  public GameSettingsScreen()
  {
    super(unitScale, unitScale);
  }
  
  public static GameSettingsScreen getInstance()
  {
    if (instance == null)
    {
      instance = new GameSettingsScreen();
    }
    return instance;
  }
  
  @Override
  public final void setRenderer(Viewport renderer)
  {
    // The widgets are built here rather than in the constructor. Each call rebuilds page 2 from
    // stored preferences, so the screen never resumes on the page last viewed.
    super.setRenderer(renderer);
    // look at general controls page
    currentPage = 2;
    showPage(currentPage);
  }
  
  @Override
  public final void draw(final GL10 gl)
  {
    // Resets the modelview matrix and colour and turns blending off before clearing, so the
    // background starts from a known state.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    gl.glDisable(GL10.GL_BLEND);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    
    // The push/pop pair keeps any transforms the background drawing applies from affecting the
    // widgets drawn afterwards.
    gl.glPushMatrix();
    MainMenuScreen.drawBackground(gl, renderer);
    gl.glPopMatrix();
    
    // Move viewport back a bit so it all fits
    gl.glTranslatef(0.0f, 0.0f, -6.0f);
    
    // Standard alpha blending is enabled only after the background, so the widgets drawn by
    // super.draw can be translucent over it.
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    
    super.draw(gl);
  }
  
  private void showPage(int page)
  {
    // All eight values are reread on every page build, which replaces any unsaved field change
    // with the stored one. This is why page switches call saveSettings first. The key strings and
    // fallbacks must match those used in saveSettings.
    SharedPreferences prefs = Game.getInstance().getPreferences();
    aiSpeed = prefs.getInt("setting_ai_speed", 2);
    confirmBattles = prefs.getBoolean("setting_confirm_battles", Game.defaultConfirmBattles);
    confirmEndTurn = prefs.getBoolean("setting_confirm_end_turn", Game.defaultConfirmEndTurn);
    allowScreenDimming = prefs.getBoolean("setting_allow_screen_dimming", Game.defaultAllowScreenDimming);
    displayPlayerColorForUnit = prefs.getBoolean("setting_display_player_color_for_unit", Game.defaultDisplayPlayerColorForUnit);
    winLimit = prefs.getInt("setting_win_always_limit", 75);
    centerOnSelect = prefs.getBoolean("setting_center_on_select", Game.defaultCenterOnSelect);
    centerAfterMove = prefs.getBoolean("setting_center_after_move", Game.defaultCenterAfterMove);
    
    currentPage = page;
    // Removes the previous page's widgets; without this, pages would stack on top of each other.
    clearChildren();
    // Every child is added with this same vertical offset so the whole layout shifts together. For
    // example, a defaultScale of 0.8 gives -(0.2)/4 = -0.05.
    float yDown = -(1 - defaultScale) / 4;
    
    Backdrop backdrop;
    backdrop = new Backdrop(0.015f, 0.005f, 0.97f, 0.99f);
    addChildAtOffset(backdrop, yDown);
    
    Label label;
    TextWidget text;
    
    Game game = Game.getInstance();
    
    // Any page number other than 1 to 3 falls to default and gets only the backdrop and the close
    // button.
    switch (page)
    {
      case 1:
        // Page 1 gets only a next button, which leads to page 2.
        nextPageButton = new Button(0.77000004f, 0.83f, 0.2f, Button.defaultFontScale, game.getString(R.string.navi_to_general_right));
        nextPageButton.setListener(this);
        addChildAtOffset(nextPageButton, yDown);
        
        label = new Label(0.25f, 0.83f, 0.5f, TextWidget.defaultFontScale, "$999" + game.getString(R.string.tab_title_touch_settings));
        addChildAtOffset(label, yDown);
        
        text = new TextWidget(0.67f, 0.60f, TextWidget.defaultFontScale, game.getString(R.string.setting_center_on_unit_select), game.getString(R.string.setting_center_on_unit_select_short));
        addChildAtOffset(text, yDown);
        
        centerSelectYesButton = new Button(0.68f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        centerSelectYesButton.setListener(this);
        addChildAtOffset(centerSelectYesButton, yDown);
        
        centerSelectNoButton = new Button(0.83000004f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        centerSelectNoButton.setListener(this);
        addChildAtOffset(centerSelectNoButton, yDown);
        
        text = new TextWidget(0.51f, 0.60f, TextWidget.defaultFontScale, game.getString(R.string.setting_center_after_unit_move), game.getString(R.string.setting_center_after_unit_move_short));
        addChildAtOffset(text, yDown);
        
        centerMoveYesButton = new Button(0.68f, 0.51f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        centerMoveYesButton.setListener(this);
        addChildAtOffset(centerMoveYesButton, yDown);
        
        centerMoveNoButton = new Button(0.83000004f, 0.51f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        centerMoveNoButton.setListener(this);
        addChildAtOffset(centerMoveNoButton, yDown);
        
        // Exactly one button of each yes/no pair starts selected, taken from the value just
        // loaded.
        if (centerOnSelect)
        {
          centerSelectYesButton.setSelected(true);
        }
        else
        {
          centerSelectNoButton.setSelected(true);
        }
        
        if (centerAfterMove)
        {
          centerMoveYesButton.setSelected(true);
        }
        else
        {
          centerMoveNoButton.setSelected(true);
        }
        break;
      case 2:
        
        // Page 2 stacks four rows at y 0.67, 0.51, 0.35 and 0.19. Each row has its text at the
        // left and its yes/no buttons at x 0.68 and 0.83.
        label = new Label(0.25f, 0.83f, 0.5f, TextWidget.defaultFontScale, "$999" + game.getString(R.string.tab_title_general_settings));
        addChildAtOffset(label, yDown);
        
        text = new TextWidget(0.06f, 0.67f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_confirm_battles));
        addChildAtOffset(text, yDown);
        
        confirmBattlesYesButton = new Button(0.68f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        confirmBattlesYesButton.setListener(this);
        addChildAtOffset(confirmBattlesYesButton, yDown);
        
        confirmBattlesNoButton = new Button(0.83000004f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        confirmBattlesNoButton.setListener(this);
        addChildAtOffset(confirmBattlesNoButton, yDown);
        
        text = new TextWidget(0.06f, 0.51f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_confirm_turn_end));
        addChildAtOffset(text, yDown);
        
        endTurnYesButton = new Button(0.68f, 0.51f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        endTurnYesButton.setListener(this);
        addChildAtOffset(endTurnYesButton, yDown);
        
        endTurnNoButton = new Button(0.83000004f, 0.51f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        endTurnNoButton.setListener(this);
        addChildAtOffset(endTurnNoButton, yDown);
        
        text = new TextWidget(0.06f, 0.35f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_allow_screen_dimming));
        addChildAtOffset(text, yDown);
        
        dimScreenYesButton = new Button(0.68f, 0.35f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        dimScreenYesButton.setListener(this);
        addChildAtOffset(dimScreenYesButton, yDown);
        
        dimScreenNoButton = new Button(0.83000004f, 0.35f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        dimScreenNoButton.setListener(this);
        addChildAtOffset(dimScreenNoButton, yDown);
        
        text = new TextWidget(0.06f, 0.19f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_player_colors_in_units));
        addChildAtOffset(text, yDown);
        
        playerColorYesButton = new Button(0.68f, 0.19f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_yes));
        playerColorYesButton.setListener(this);
        addChildAtOffset(playerColorYesButton, yDown);
        
        playerColorNoButton = new Button(0.83000004f, 0.19f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_no));
        playerColorNoButton.setListener(this);
        addChildAtOffset(playerColorNoButton, yDown);
        
        if (confirmBattles)
        {
          confirmBattlesYesButton.setSelected(true);
        }
        else
        {
          confirmBattlesNoButton.setSelected(true);
        }
        
        if (confirmEndTurn)
        {
          endTurnYesButton.setSelected(true);
        }
        else
        {
          endTurnNoButton.setSelected(true);
        }
        
        if (allowScreenDimming)
        {
          dimScreenYesButton.setSelected(true);
        }
        else
        {
          dimScreenNoButton.setSelected(true);
        }
        
        if (displayPlayerColorForUnit)
        {
          playerColorYesButton.setSelected(true);
        }
        else
        {
          playerColorNoButton.setSelected(true);
        }
        
        // Page 2 is the only page with both navigation buttons: previous leads to page 1 and next
        // to page 3.
        previousPageButton = new Button(0.06f, 0.83f, 0.2f, Button.defaultFontScale, game.getString(R.string.navi_to_touch_left));
        previousPageButton.setListener(this);
        addChildAtOffset(previousPageButton, yDown);
        
        nextPageButton = new Button(0.77000004f, 0.83f, 0.2f, Button.defaultFontScale, game.getString(R.string.navi_to_rules_right));
        nextPageButton.setListener(this);
        addChildAtOffset(nextPageButton, yDown);
    
        break;
        
      case 3:
        label = new Label(0.25f, 0.83f, 0.5f, TextWidget.defaultFontScale, "$999" + game.getString(R.string.tab_title_game_rules));
        addChildAtOffset(label, yDown);
        
        text = new TextWidget(0.67f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_show_ai_moves), game.getString(R.string.setting_show_ai_moves_short));
        addChildAtOffset(text, yDown);
        
        // The four speed buttons sit 0.15 apart, at x 0.34, 0.49, 0.64 and 0.79, each 0.14 wide.
        aiSlowButton = new Button(0.34f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_ai_slow));
        aiSlowButton.setListener(this);
        addChildAtOffset(aiSlowButton, yDown);
        
        aiMediumButton = new Button(0.49f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_ai_medium), game.getString(R.string.setting_option_ai_medium_short));
        aiMediumButton.setListener(this);
        addChildAtOffset(aiMediumButton, yDown);
        
        aiFastButton = new Button(0.64f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_ai_fast));
        aiFastButton.setListener(this);
        addChildAtOffset(aiFastButton, yDown);
        
        aiNoneButton = new Button(0.79f, 0.67f, 0.14f, Button.defaultFontScale, game.getString(R.string.setting_option_ai_none));
        aiNoneButton.setListener(this);
        addChildAtOffset(aiNoneButton, yDown);
        
        // A stored speed outside 1 to 4 matches no case, so no speed button starts selected.
        switch (aiSpeed)
        {
          case 1:
            aiSlowButton.setSelected(true);
            break;
          case 2:
            aiMediumButton.setSelected(true);
            break;
          case 3:
            aiFastButton.setSelected(true);
            break;
          case 4:
            aiNoneButton.setSelected(true);
            break;
        }
        
        text = new TextWidget(0.06f, 0.51f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.setting_attacker_wins_always));
        addChildAtOffset(text, yDown);
        
        // The seven limit buttons are 0.12 wide and start every 0.13, at x 0.06, 0.19, through
        // 0.84. The last one ends at 0.96.
        winLimit70Button = new Button(0.06f, 0.35f, 0.12f, Button.defaultFontScale, "70%");
        winLimit70Button.setListener(this);
        addChildAtOffset(winLimit70Button, yDown);
        // Only an exact match selects a button. A stored limit of 72, for example, leaves all
        // seven unselected until one is clicked.
        if (winLimit == 70)
        {
          winLimit70Button.setSelected(true);
        }
        
        winLimit75Button = new Button(0.19f, 0.35f, 0.12f, Button.defaultFontScale, "75%");
        winLimit75Button.setListener(this);
        addChildAtOffset(winLimit75Button, yDown);
        if (winLimit == 75)
        {
          winLimit75Button.setSelected(true);
        }
        
        winLimit80Button = new Button(0.32f, 0.35f, 0.12f, Button.defaultFontScale, "80%");
        winLimit80Button.setListener(this);
        addChildAtOffset(winLimit80Button, yDown);
        if (winLimit == 80)
        {
          winLimit80Button.setSelected(true);
        }
        
        winLimit85Button = new Button(0.45f, 0.35f, 0.12f, Button.defaultFontScale, "85%");
        winLimit85Button.setListener(this);
        addChildAtOffset(winLimit85Button, yDown);
        if (winLimit == 85)
        {
          winLimit85Button.setSelected(true);
        }
        
        winLimit90Button = new Button(0.58f, 0.35f, 0.12f, Button.defaultFontScale, "90%");
        winLimit90Button.setListener(this);
        addChildAtOffset(winLimit90Button, yDown);
        if (winLimit == 90)
        {
          winLimit90Button.setSelected(true);
        }
        
        winLimit95Button = new Button(0.71f, 0.35f, 0.12f, Button.defaultFontScale, "95%");
        winLimit95Button.setListener(this);
        addChildAtOffset(winLimit95Button, yDown);
        if (winLimit == 95)
        {
          winLimit95Button.setSelected(true);
        }
        winLimit100Button = new Button(0.84f, 0.35f, 0.12f, Button.defaultFontScale, "100%");
        winLimit100Button.setListener(this);
        addChildAtOffset(winLimit100Button, yDown);
        if (winLimit == 100)
        {
          winLimit100Button.setSelected(true);
        }
        
        // Page 3 gets only a previous button, which leads back to page 2.
        previousPageButton = new Button(0.06f, 0.83f, 0.2f, Button.defaultFontScale, game.getString(R.string.navi_to_general_left));
        previousPageButton.setListener(this);
        addChildAtOffset(previousPageButton, yDown);
    
        break;
        
      default:
        break;
    }
    
    // The close button is added after the switch, so every page, including an unknown page number,
    // has it.
    closeButton = new Button(0.35f, 0.02f, 0.30f, Button.defaultFontScale, game.getString(R.string.button_close));
    closeButton.setListener(this);
    addChildAtOffset(closeButton, yDown);
  }
  
  @Override
  public final void onButtonClick(Button button)
  {
    Game game = Game.getInstance();
    // Settings are written before the two apply calls run and before setState(0) moves the game
    // away from this screen.
    if (button == closeButton)
    {
      saveSettings();
      MapRenderer.applyAiSpeedSetting();
      game.applySettings();
      game.setState(0);
    }
    else if (button == previousPageButton)
    {
      saveSettings();
      // Stepping wraps at the ends: previous from page 1 would show pageCount, and next from page
      // 3 shows page 1.
      if (currentPage > 1)
      {
        showPage(currentPage - 1);
      }
      else
      {
        showPage(pageCount);
      }
    }
    else if (button == nextPageButton)
    {
      // Saving before showPage matters because showPage reloads every field from preferences,
      // which would otherwise undo the clicks made on this page.
      saveSettings();
      if (currentPage < pageCount)
      {
        showPage(currentPage + 1);
      }
      else
      {
        showPage(1);
      }
    }
    else if (button == aiSlowButton || button == aiMediumButton || button == aiFastButton || button == aiNoneButton)
    {
      // All four buttons are cleared before the clicked one is selected, so exactly one speed
      // button stays selected.
      aiSlowButton.resetState();
      aiMediumButton.resetState();
      aiFastButton.resetState();
      aiNoneButton.resetState();
      aiSlowButton.setSelected(false);
      aiMediumButton.setSelected(false);
      aiFastButton.setSelected(false);
      aiNoneButton.setSelected(false);
      if (button == aiSlowButton)
      {
        aiSpeed = 1;
        aiSlowButton.setSelected(true);
      }
      else if (button == aiMediumButton)
      {
        aiSpeed = 2;
        aiMediumButton.setSelected(true);
      }
      else if (button == aiFastButton)
      {
        aiSpeed = 3;
        aiFastButton.setSelected(true);
      }
      else if (button == aiNoneButton)
      {
        aiSpeed = 4;
        aiNoneButton.setSelected(true);
      }
    }
    else if (button == confirmBattlesNoButton || button == confirmBattlesYesButton)
    {
      // Each yes/no pair below follows the same pattern: clear both buttons, then set the field
      // and select the clicked one, so the pair always shows exactly one choice.
      confirmBattlesYesButton.resetState();
      confirmBattlesNoButton.resetState();
      confirmBattlesYesButton.setSelected(false);
      confirmBattlesNoButton.setSelected(false);
      if (button == confirmBattlesYesButton)
      {
        confirmBattles = true;
        confirmBattlesYesButton.setSelected(true);
      }
      else if (button == confirmBattlesNoButton)
      {
        confirmBattles = false;
        confirmBattlesNoButton.setSelected(true);
      }
    }
    else if (button == centerSelectYesButton || button == centerSelectNoButton)
    {
      centerSelectYesButton.resetState();
      centerSelectNoButton.resetState();
      centerSelectYesButton.setSelected(false);
      centerSelectNoButton.setSelected(false);
      if (button == centerSelectYesButton)
      {
        centerOnSelect = true;
        centerSelectYesButton.setSelected(true);
      }
      else if (button == centerSelectNoButton)
      {
        centerOnSelect = false;
        centerSelectNoButton.setSelected(true);
      }
    }
    else if (button == centerMoveYesButton || button == centerMoveNoButton)
    {
      centerMoveYesButton.resetState();
      centerMoveNoButton.resetState();
      centerMoveYesButton.setSelected(false);
      centerMoveNoButton.setSelected(false);
      if (button == centerMoveYesButton)
      {
        centerAfterMove = true;
        centerMoveYesButton.setSelected(true);
      }
      else if (button == centerMoveNoButton)
      {
        centerAfterMove = false;
        centerMoveNoButton.setSelected(true);
      }
    }
    else if (button == endTurnNoButton || button == endTurnYesButton)
    {
      endTurnYesButton.resetState();
      endTurnNoButton.resetState();
      endTurnYesButton.setSelected(false);
      endTurnNoButton.setSelected(false);
      if (button == endTurnYesButton)
      {
        confirmEndTurn = true;
        endTurnYesButton.setSelected(true);
      }
      else if (button == endTurnNoButton)
      {
        confirmEndTurn = false;
        endTurnNoButton.setSelected(true);
      }
    }
    else if (button == dimScreenNoButton || button == dimScreenYesButton)
    {
      dimScreenYesButton.resetState();
      dimScreenNoButton.resetState();
      dimScreenYesButton.setSelected(false);
      dimScreenNoButton.setSelected(false);
      if (button == dimScreenYesButton)
      {
        allowScreenDimming = true;
        dimScreenYesButton.setSelected(true);
        // Dimming is pushed to the activity as soon as it is clicked. The other settings
        // take effect only through the calls made when the screen is closed.
        game.getActivity().allowScreenOff();
      }
      else if (button == dimScreenNoButton)
      {
        allowScreenDimming = false;
        dimScreenNoButton.setSelected(true);
        // Choosing no calls keepScreenOn on the activity straight away, the counterpart of
        // allowScreenOff for yes.
        game.getActivity().keepScreenOn();
      }
    }
    else if (button == playerColorNoButton || button == playerColorYesButton)
    {
      playerColorYesButton.resetState();
      playerColorNoButton.resetState();
      playerColorYesButton.setSelected(false);
      playerColorNoButton.setSelected(false);
      if (button == playerColorYesButton)
      {
        displayPlayerColorForUnit = true;
        playerColorYesButton.setSelected(true);
      }
      else if (button == playerColorNoButton)
      {
        displayPlayerColorForUnit = false;
        playerColorNoButton.setSelected(true);
      }
    }
    else if (button == winLimit70Button)
    {
      // resetWinLimitButtons clears the selection on all seven, while resetState is called only on
      // the clicked button. The stored limit then always matches the one selected button.
      resetWinLimitButtons();
      winLimit = 70;
      winLimit70Button.resetState();
      winLimit70Button.setSelected(true);
    }
    else if (button == winLimit75Button)
    {
      resetWinLimitButtons();
      winLimit = 75;
      winLimit75Button.resetState();
      winLimit75Button.setSelected(true);
    }
    else if (button == winLimit80Button)
    {
      resetWinLimitButtons();
      winLimit = 80;
      winLimit80Button.resetState();
      winLimit80Button.setSelected(true);
    }
    else if (button == winLimit85Button)
    {
      resetWinLimitButtons();
      winLimit = 85;
      winLimit85Button.resetState();
      winLimit85Button.setSelected(true);
    }
    else if (button == winLimit90Button)
    {
      resetWinLimitButtons();
      winLimit = 90;
      winLimit90Button.resetState();
      winLimit90Button.setSelected(true);
    }
    else if (button == winLimit95Button)
    {
      resetWinLimitButtons();
      winLimit = 95;
      winLimit95Button.resetState();
      winLimit95Button.setSelected(true);
    }
    else if (button == winLimit100Button)
    {
      resetWinLimitButtons();
      winLimit = 100;
      winLimit100Button.resetState();
      winLimit100Button.setSelected(true);
    }
  }
  
  /**
   * This dereferences all seven limit buttons. It is called only from win-limit clicks, which come
   * from buttons that page 3 has built and stored.
   */
  private void resetWinLimitButtons()
  {
    winLimit70Button.setSelected(false);
    winLimit75Button.setSelected(false);
    winLimit80Button.setSelected(false);
    winLimit85Button.setSelected(false);
    winLimit90Button.setSelected(false);
    winLimit95Button.setSelected(false);
    winLimit100Button.setSelected(false);
  }
  
  private void saveSettings()
  {
    // Note this method aims to save the settings regardless of whether the settings
    // on the current screen was actually created or displayed
    SharedPreferences.Editor editor = Game.getInstance().getPreferences().edit();
    // The keys here must stay identical to those read in showPage, or a saved value would never be
    // loaded back.
    editor.putInt("setting_ai_speed", aiSpeed);
    editor.putBoolean("setting_confirm_battles", confirmBattles);
    editor.putBoolean("setting_confirm_end_turn", confirmEndTurn);
    editor.putBoolean("setting_allow_screen_dimming", allowScreenDimming);
    editor.putBoolean("setting_display_player_color_for_unit", displayPlayerColorForUnit);
    editor.putInt("setting_win_always_limit", winLimit);
    editor.putBoolean("setting_center_on_select", centerOnSelect);
    editor.putBoolean("setting_center_after_move", centerAfterMove);
    // commit writes synchronously before returning, so the stored values are already updated when
    // the close path or the next showPage runs.
    editor.commit();
  }
}
