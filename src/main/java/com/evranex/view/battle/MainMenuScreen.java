/*
 * Runs the game's title screen and main menu as one container whose children are rebuilt from
 * scratch each time the integer state changes. setRenderer or showLoading sets the state and calls
 * rebuildMenu, which clears the children and adds the widgets for that state. handleClick either
 * passes taps to the children or changes state itself. onButtonClick and onLinkClick react to
 * widget callbacks by updating the selection fields, moving to another state, or handing off to
 * Game and GameController. draw renders a letterboxed background quad under the widgets each
 * frame, and the static menuLevel carries the last top-level state across renderer changes.
 */
package com.evranex.view.battle;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.britannia_free.R;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.Flag;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.LinkListener;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.CreditsPanel;
import com.evranex.view.widget.TextBox;

import javax.microedition.khronos.opengles.GL10;

/**
 * The screen is its own listener for every button and share flag it creates, so all widget
 * callbacks arrive at onButtonClick or onLinkClick and are told apart by reference comparison
 * against the fields below.
 */
public final class MainMenuScreen extends Container implements ButtonListener, LinkListener
{
    /**
     * Design size of the background art; drawBackground uses only the ratio 1024/600 ≈ 1.707 to
     * decide which axis to letterbox.
     */
    static private float designWidth = 1024;
    static private float designHeight = 600;
    /**
     * Static, so it outlives any one rebuild: setRenderer copies it into state, the MAIN_MENU
     * build sets it to MAIN_MENU, and a stray tap on the main menu sets it back to INITIAL, so a
     * renderer change reopens whichever of these two levels was shown last.
     */
    public static int menuLevel = 1;

    /**
     * Set only by getInstance; the public constructor does not assign it, so a screen created
     * directly is a separate object.
     */
    protected static MainMenuScreen instance = null;
    
    /**
     * State values for `state`. UNINITIALIZED and LOADING_SCENARIO fall through to `default` in
     * `handleClick`, so taps on them are not consumed.
     */
    private static final int UNINITIALIZED = 0;
    private static final int INITIAL = 1;
    private static final int MAIN_MENU = 2;
    private static final int SCENARIO_SELECTION = 3;
    private static final int HELP_ABOUT = 4;
    private static final int LOADING_SCENARIO = 5;
    private static final int CAMPAIGN_SELECTION = 6;
    private static final int DIFFICULTY_SELECTION = 7;
    
    /**
     * Each field holds the widget from the most recent rebuild that created it; onButtonClick
     * matches clicks against these references, not against labels or positions.
     */
    private Button continueMultiplayerButton;
    private Button settingsButton;
    private Button aboutButton;
    private Button buyButton;
    private Button blogButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button closeButton;
    private Button backButton;
    private Button startGameButton;
    
    /**
     * Share icons laid over the left end of the two share buttons; onLinkClick tells them apart by
     * reference.
     */
    private Flag facebookShare;
    private Flag twitterShare;
    
    /**
     * Replaced with a new panel every time the about screen is built.
     */
    CreditsPanel helpPanel;
    
    /**
     * Chooses which widget set rebuildMenu builds and how handleClick treats taps; it stays
     * UNINITIALIZED until setRenderer or showLoading assigns it.
     */
    private int state = UNINITIALIZED;

    private Button newGameButton;
    private Button continueGameButton;
    private Button newMultiplayerButton;
    
    /**
     * Selections carried from the list screens into startGame; campaign and scenario are 1-based,
     * and difficulty runs 1 to 3 as the difficultyButtons index plus one, so the default 2
     * emphasizes the middle button.
     */
    int selectedCampaign = 1;
    int selectedScenario = 1;
    int selectedDifficulty = 2;
    /**
     * Set by the new-game and new-multiplayer buttons and passed unchanged to startGame.
     */
    private boolean multiplayer = false;
    /**
     * Assigned during each main-menu build; onButtonClick sends the buy button to openMarketPage
     * when it is 2 and to openBritanniaMarketPage otherwise.
     */
    public int buyMode = 0;
    
    /**
     * Assigned only in the INITIAL case of rebuildMenu and never set back to null, so once a label
     * exists draw keeps toggling it.
     */
    Label blinkingLabel = null;
    /**
     * Millisecond time of the last toggle; because it starts at 0, the first draw toggles at once
     * and the hidden label becomes visible on the first frame.
     */
    long lastBlinkTime = 0;

    /**
     * Fixed credits text placed on the about screen after the title lines and before the debug
     * block.
     */
    String creditsText = "\r\r$666With the following exceptions:\r\r$999Chantelli Antiqua $666freeware font is (c) 2008 Erik Sample, and has the following licensing information:\r\r" +
            "$999--( font license begins here )---------\r" +
            "$666This font is freeware for personal and commercial use.\r" +
            "$666Feel free to distribute this font.\r" +
            "$666You are permitted to but this font on CDs, websites,... with the following restrictions:\r\r" +
            "$666\t-Editing is only allowed for personal use,\r" +
            "$666\t don\u00ac\u00a5t distribute an edited version of this font!\r" +
            "$666\t-Do not rename this font!\r" +
            "$666\t-Do not sell this font!\r" +
            "$666\t-Do not handle it as your own work!\r" +
            "$666\t-Do not pass the font without this textfile!\r\r" +
            "$666\tI hope you enjoy this font.\r" +
            "$666\tIf you have further questions, please contact me.\r" +
            "$666\t_________________________________\r\r" +
            "$666\terik.sample@mail.example\r" +
            "$666\tErik Sample \u00ac\u00a9 2008 - All Rights Reserved\r" +
            "$666\t_________________________________\r" +
            "$666\t_________________________________\r" +
            "$999--( font license ends here )-----------\r\r" +
            "$999One of the pseudo-random number generators used in this application $666is (c) 2006-2010 Paul Q. Writer, and used in conformance with Apache License version 2.0. Full license text available at: \r" +
            "www.apache.org/licenses/LICENSE-2.0\r";
    
    /**
     * Sized to the fixed loop counts in rebuildMenu: two campaigns, eight scenario slots in two
     * columns of four, and three difficulties; a build that creates fewer buttons leaves earlier
     * entries in place.
     */
    private Button[] campaignButtons = new Button[2];
    private Button[] scenarioButtons = new Button[8];
    private Button[] difficultyButtons = new Button[3];
    
    /**
     * Creates the screen on the first call and returns that same object on every later call.
     */
    public static MainMenuScreen getInstance() {
        if (instance == null)
        {
            instance = new MainMenuScreen();
        }
        return instance;
    }
    
    public MainMenuScreen()
    {
        // Adds no children; rebuildMenu needs a renderer, so the widgets appear only after
        // setRenderer or showLoading.
        super(unitScale, unitScale);
    }
    
    @Override
    public final void setRenderer(Viewport renderer)
    {
        // The parent call must come first because the main-menu and about layouts read renderer
        // for its aspect ratio and for the MapRenderer cast.
        super.setRenderer(renderer);
        // Reopens the level stored in menuLevel, which starts as INITIAL and is later INITIAL or
        // MAIN_MENU.
        state = menuLevel;
        rebuildMenu();
    }
    
    public final void showLoading(Viewport renderer) {
        super.setRenderer(renderer);
        // In this state handleClick consumes no taps, and the screen shows only a centered label
        // over a backdrop.
        state = LOADING_SCENARIO;
        rebuildMenu();
    }
    
    
    /**
     * Static, so it can be called with any renderer; the caller's push and pop keep its matrix
     * changes from leaking.
     */
    public static void drawBackground(GL10 gl, Viewport renderer) {
        // Letterbox the background so that it keeps the design aspect ratio
        float designSizeRatio = renderer.getAspectRatio() / (designWidth / designHeight);
        float sx = 1.0f, sy = 1.0f;
        
        // Makes later translations and scales fractions of the viewport size, so an offset of 0.5
        // means half the screen.
        gl.glScalef(renderer.getWidth(), renderer.getHeight(), 1.0f);

        // Example: a 4:3 screen gives 1.333/1.707 ≈ 0.781, so sy = 0.781 and the image shifts up
        // by (1 - 0.781)/2 ≈ 0.109 of the height; a 16:9 screen gives ≈ 1.042, so sx = 0.96 and
        // the x shift is 0.02.
        if (designSizeRatio < 1.0f)
        {
            sy = designSizeRatio;
            gl.glTranslatef(0.0f, (1.0f - sy)/2.0f, -5.99f);
        }
        else if (designSizeRatio > 1.0f)
        {
            sx = 1.0f / designSizeRatio;
            gl.glTranslatef((1.0f - sx)/2.0f, 0.0f, -5.99f);
        } else {
            gl.glTranslatef(0.0f, 0.0f, -5.99f);
        }
        
        // Called after the translation, so the quad is scaled first and then moved by half the
        // unused space, which centers it between equal bands.
        gl.glScalef(sx, sy, 1.0f);
        
        // Vertex and texture-coordinate arrays come from MapRenderer statics in GL_FIXED format,
        // so they must already hold 16.16 fixed-point data when this runs.
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, MapRenderer.quadVertices);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, MapRenderer.textureIds[199]);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, MapRenderer.coastShapeA);
        
        // Four vertices drawn as a triangle strip make the single textured quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
    
    /**
     * Order per frame: update the blink, reset the modelview, clear, draw the background opaque
     * inside a push/pop, then move to depth -6 and draw the children with alpha blending.
     */
    @Override
    public final void draw(GL10 gl)
    {
        // Toggle the blinking label every 700 ms
        if (blinkingLabel != null) {

            long currentTime = System.currentTimeMillis();
            // Example: with frames about 16 ms apart, roughly 44 frames pass between toggles, so
            // the label shows for about 0.7 s and then hides for about 0.7 s.
            if (currentTime > lastBlinkTime + 700)
            {
                if (blinkingLabel.isVisible())
                {
                    blinkingLabel.setVisible(false);
                }
                else
                {
                    blinkingLabel.setVisible(true);
                }
                lastBlinkTime = currentTime;
            }
        }
        
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Blending is off for the background so it fully replaces the cleared color; it is turned
        // back on before the widgets.
        gl.glDisable (GL10.GL_BLEND);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        // The push/pop keeps the background's viewport-size scaling out of the transform the
        // children are drawn with.
        gl.glPushMatrix();
        drawBackground(gl, renderer);
        gl.glPopMatrix();
        // Widgets are drawn at depth -6 in the otherwise identity modelview, just behind the -5.99
        // used for the background.
        gl.glTranslatef(0.0f, 0.0f, -6.0f);
        gl.glEnable (GL10.GL_BLEND);
        // Source-alpha blending lets the widgets' transparent parts show the background beneath.
        gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
    }
    
    /**
     * Discards every child and builds the widget set for the current state; all positions and
     * sizes are fractions of the full screen width and height.
     */
    private void rebuildMenu() {
        // Example: with Container.defaultScale at 0.8, stretch is -(0.2)/4 = -0.05; at 1.0 it is
        // 0. Every addChildAtOffset call gets this same value.
        float stretch = -(1.0f - Container.defaultScale) / 4;
        String buyButtonText;
        boolean emphasize;
        Game game = Game.getInstance();

        // After clearing, widgets from the previous state no longer receive taps, though the
        // button fields still hold them until overwritten.
        this.clearChildren();
        
        switch (state) {
            case INITIAL:
                // Created hidden, so draw's first toggle makes it appear.
                blinkingLabel = new Label(0.1f * 1.0f, 0.05f * 1.0f, 0.8f * 1.0f, 0.1f * 1.0f, "$970" + game.getString(R.string.tap_to_start));
                blinkingLabel.setVisible(false);
                
                addChildWithRescale(blinkingLabel, false);
                break;
            case MAIN_MENU:
                // Recording MAIN_MENU here means a later setRenderer reopens the menu instead of
                // the tap-to-start screen.
                menuLevel = MAIN_MENU;
                Backdrop panel = new Backdrop(0.02f * 1.0f, 0.025f * 1.0f, 0.96f * 1.0f, 0.95f * 1.0f);
                addChildAtOffset(panel, stretch);
                
                // Buttons form a two-column grid at x 0.05 and 0.51, each 0.44 wide, with rows at
                // y 0.77, 0.60, 0.43, 0.26 and 0.09, which are 0.17 apart.
                newGameButton = new Button(0.05f * 1.0f, 0.77f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_new_game));
                newGameButton.setListener(this);
                addChildAtOffset(newGameButton, stretch);
                
                continueGameButton = new Button(0.51f * 1.0f, 0.77f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_continue_game));
                continueGameButton.setListener(this);
                // The continue buttons stay visible but disabled when the saved-game preference is
                // not 1; onButtonClick checks the flag again on click.
                if (!hasSavedGame())
                {
                    continueGameButton.setEnabled(false);
                }
                addChildAtOffset(continueGameButton, stretch);
                
                newMultiplayerButton = new Button(0.05f * 1.0f, 0.59999996f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_new_multiplayer), game.getString(R.string.menu_new_multiplayer_short));
                newMultiplayerButton.setListener(this);
                addChildAtOffset(newMultiplayerButton, stretch);

                continueMultiplayerButton = new Button(0.51f * 1.0f, 0.59999996f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_continue_multiplayer), game.getString(R.string.menu_continue_multiplayer_short));
                continueMultiplayerButton.setListener(this);
                if (!hasSavedMultiplayerGame())
                {
                    continueMultiplayerButton.setEnabled(false);
                }
                addChildAtOffset(continueMultiplayerButton, stretch);

                settingsButton = new Button(0.05f * 1.0f, 0.42999998f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_settings));
                settingsButton.setListener(this);
                addChildAtOffset(settingsButton, stretch);
                
                aboutButton = new Button(0.51f * 1.0f, 0.42999998f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_about));
                aboutButton.setListener(this);
                addChildAtOffset(aboutButton, stretch);

                emphasize = false;
                
                // The free version always gets an emphasized buy button with buyMode 2; otherwise
                // the elapsed time since launch picks the text and buyMode.
                if (game.isFreeVersion())
                {
                    buyButtonText = game.getString(R.string.menu_buy_full_game);
                    buyMode = 2;
                    emphasize = true;
                }
                else
                {
                    // Within 20 minutes of the reference time, offer an update check instead
                    if (System.currentTimeMillis() < Game.launchTime + 1200000L)
                    {
                        buyMode = 2;
                        buyButtonText = game.getString(R.string.menu_check_for_updates);
                    }
                    else
                    {
                        buyMode = 1;
                        buyButtonText = game.getString(R.string.menu_get_original_game);
                    }
                }
                buyButton = new Button(0.05f * 1.0f, 0.26f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, buyButtonText);
                buyButton.setListener(this);
                if (emphasize) {
                    buyButton.setEmphasized(true);
                }
                addChildAtOffset(buyButton, stretch);

                blogButton = new Button(0.51f * 1.0f, 0.26f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_read_our_blog));
                blogButton.setListener(this);
                addChildAtOffset(blogButton, stretch);

                facebookButton = new Button(0.05f * 1.0f, 0.089999974f * 1.0f,  0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_share_on_facebook));
                facebookButton.setListener(this);
                addChildAtOffset(facebookButton, stretch);
                // The flag is inset 0.15 button heights from the button corner with a side of 0.7
                // button heights; dividing the width by the aspect ratio makes it square on
                // screen, e.g. 0.7h/1.6 of the width on a 1.6 screen.
                facebookShare = new Flag(0.05f * 1.0f + Button.defaultHeight * 0.15f, 0.089999974f * 1.0f + Button.defaultHeight * 0.15f, (Button.defaultHeight * 0.7f)/renderer.getAspectRatio(), Button.defaultHeight * 0.7f, 160);
                facebookShare.setListener(this);
                addChildAtOffset(facebookShare, stretch);
                
                twitterButton = new Button(0.51f * 1.0f, 0.089999974f * 1.0f, 0.44f * 1.0f, Button.defaultHeight, game.getString(R.string.menu_share_on_twitter));
                twitterButton.setListener(this);
                addChildAtOffset(twitterButton, stretch);
                twitterShare = new Flag(0.51f * 1.0f + Button.defaultHeight * 0.15f, 0.089999974f * 1.0f + Button.defaultHeight * 0.15f, (Button.defaultHeight * 0.7f)/renderer.getAspectRatio(), Button.defaultHeight * 0.7f, 161);
                twitterShare.setListener(this);
                addChildAtOffset(twitterShare, stretch);
                
                
                break;
            case SCENARIO_SELECTION:
                addChildAtOffset(new Backdrop(0.02f * 1.0f, 0.025f * 1.0f, 0.96f * 1.0f, 0.95f * 1.0f), stretch);
                
                // campaignLength decides which slots read as full-game-only, and campaignProgress
                // decides which read as unknown; campaignTotalScenarios starts from the same call
                // and decides how many slots are built.
                int campaignLength = game.getScenarioLoader().getPlayerTeam(selectedCampaign);
                int campaignProgress = Game.getInstance().getCampaignProgress(selectedCampaign);
                int campaignTotalScenarios = game.getScenarioLoader().getPlayerTeam(selectedCampaign);
                
                // Campaign 1 always builds all eight slots, so slots past campaignLength show as
                // disabled full-game-only entries; other campaigns build only campaignLength
                // slots, so only progress can lock them.
                if (selectedCampaign == 1)
                {
                    campaignTotalScenarios = 8;
                }
                
                // The left column holds scenarios 1-4 at 0.77 - 0.17i; the right loop uses 1.45 -
                // 0.17i, which gives 0.77 again at i = 4, so both columns start on the same row.
                for (int i = 0; i < 4; i++)
                {
                    if (i < campaignTotalScenarios) {
                        scenarioButtons[i] = new Button(0.05f * 1.0f, 0.77f * 1.0f - (float) i * 1.0f*0.17f, 0.44f, Button.defaultHeight, (i + 1) + ". " + game.getScenarioLoader().getScenarioName(selectedCampaign, i + 1));
                        scenarioButtons[i].setListener(this);
                        addChildAtOffset(scenarioButtons[i], stretch);
                        // Example for campaign 1 with progress 2 and length 5: slots 1-3 are
                        // playable, slots 4-5 read "???", and slots 6-8 read full game only; when
                        // both conditions hold, the full-game text wins because it is assigned
                        // last.
                        if (i > campaignProgress || i >= campaignLength) {
                            String lockedScenarioButtonTextLine1 = "???";
                            String lockedScenarioButtonTextLine2 = "???";
                            if (i >= campaignLength)
                            {
                                lockedScenarioButtonTextLine1 = game.getString(R.string.full_game_only_emphasized);
                                lockedScenarioButtonTextLine2 = game.getString(R.string.full_game_only);
                                
                            }
                            scenarioButtons[i].setEnabled(false);
                            scenarioButtons[i].setText((i + 1) + ". " + lockedScenarioButtonTextLine1);
                            scenarioButtons[i].setFallbackText((i + 1) + ". " + lockedScenarioButtonTextLine2);
                        }
                    }
                }
                for (int i = 4; i < 8; i++)
                {
                    if (i < campaignTotalScenarios)
                    {
                        scenarioButtons[i] = new Button(0.51f * 1.0f, 1.45f - (float) i * 1.0f*0.17f, 0.44f, Button.defaultHeight, (i + 1) + ". " + game.getScenarioLoader().getScenarioName(selectedCampaign, i + 1));
                        scenarioButtons[i].setListener(this);
                        addChildAtOffset(scenarioButtons[i], stretch);
                        // Same locking rule as the left column, applied to scenarios 5-8.
                        if (i > campaignProgress || i >= campaignLength)
                        {
                            String lockedScenarioButtonTextLine1 = "???";
                            String lockedScenarioButtonTextLine2 = "???";
                            if (i >= campaignLength)
                            {
                                lockedScenarioButtonTextLine1 = game.getString(R.string.full_game_only_emphasized);
                                lockedScenarioButtonTextLine2 = game.getString(R.string.full_game_only);
                                
                            }
                            scenarioButtons[i].setEnabled(false);
                            scenarioButtons[i].setText((i + 1) + ". " + lockedScenarioButtonTextLine1);
                            scenarioButtons[i].setFallbackText((i + 1) + ". " + lockedScenarioButtonTextLine2);
                        }
                    }
                }
                
                backButton = new Button(0.67f * 1.0f, 0.07f * 1.0f, 0.28f * 1.0f, Button.defaultHeight, game.getString(R.string.button_back));
                backButton.setListener(this);
                addChildAtOffset(backButton, stretch);
                break;
            case LOADING_SCENARIO:
                // Backdrop and label share one rectangle of height defaultFontScale + 0.04, whose
                // y is chosen so the box is centered on 0.5.
                addChildAtOffset(new Backdrop(0.25f * 1.0f, 0.5f-(Label.defaultFontScale + 0.04f)/2.0f, 0.5f * 1.0f, Label.defaultFontScale + 0.04f), stretch);
                addChildAtOffset(new Label(0.25f * 1.0f, 0.5f-(Label.defaultFontScale + 0.04f)/2.0f, 0.5f * 1.0f, Label.defaultFontScale + 0.04f, game.getString(R.string.loading_scenario)), stretch);
                
                break;
            case CAMPAIGN_SELECTION:
                addChildAtOffset(new Backdrop(0.02f * 1.0f, 0.025f * 1.0f, 0.96f * 1.0f, 0.95f * 1.0f), stretch);
                String campaign1Name = game.getString(R.string.PR_campaign_1);
                String campaign2Name = game.getString(R.string.PR_campaign_2);
        
                String campaign1Description = game.getString(R.string.PR_campaign_1_description);
                String campaign2Description = game.getString(R.string.PR_campaign_2_description);
                
                String[] labels = { campaign1Name, campaign2Name};
                
                String[] descriptions = { campaign1Description, campaign2Description};

                // Each campaign row has a title at 0.81, a description box at 0.51 and a start
                // button at 0.8; the second row is 0.43 lower.
                for (int i = 0; i < 2; i++)
                {
                    addChildAtOffset(new Label(0.06f * 1.0f, 0.81f * 1.0f - (float)i * 0.43f, 0.6f * 1.0f, Label.defaultFontScale, "$970" + (i + 1) + ". " + labels[i]), stretch);
                    addChildAtOffset(new TextBox(0.06f * 1.0f, 0.51f * 1.0f - (float)i * 0.43f, 0.6f * 1.0f, 0.30f * 1.0f, "$666" + descriptions[i], renderer), stretch);
                    campaignButtons[i] = new Button(0.7f * 1.0f, 0.8f * 1.0f - (float)i * 0.43f, 0.25f * 1.0f, Button.defaultHeight, game.getString(R.string.button_start));
                    campaignButtons[i].setListener(this);
                    addChildAtOffset(campaignButtons[i], stretch);
                }
                
                backButton = new Button(0.7f * 1.0f, 0.07f * 1.0f, 0.25f * 1.0f, Button.defaultHeight, game.getString(R.string.button_back));
                backButton.setListener(this);
                addChildAtOffset(backButton, stretch);
                
                break;
            case DIFFICULTY_SELECTION:
                addChildAtOffset(new Backdrop(0.02f * 1.0f, 0.025f * 1.0f, 0.96f * 1.0f, 0.95f * 1.0f), stretch);

                String scenarioName = game.getScenarioLoader().getScenarioName(selectedCampaign, selectedScenario);
                // The short description is read from map data built for the selected campaign and
                // scenario pair.
                String scenarioDescription = game.getScenarioLoader().createMapData(selectedCampaign, selectedScenario).getShortDescription();

                addChildAtOffset(new Label(0.06f * 1.0f, 0.81f * 1.0f, 0.6f * 1.0f, Label.defaultFontScale, "$970" + selectedScenario + ". " + scenarioName), stretch);
                addChildAtOffset(new TextBox(0.06f * 1.0f, 0.51f * 1.0f, 0.88f * 1.0f, 0.30f * 1.0f, "$666" + scenarioDescription, renderer), stretch);
                    
                String[] difficulties = { game.getString(R.string.difficulty_easy), game.getString(R.string.difficulty_normal), game.getString(R.string.difficulty_hard)};
                
                for (int i = 0; i < 3; i++)
                {
                    // Three 0.28-wide buttons start 0.31 apart at x 0.05, 0.36 and 0.67, leaving
                    // 0.03 gaps.
                    difficultyButtons[i] = new Button(0.05f * 1.0f + (float) i * 1.0f*0.31f, 0.26f * 1.0f, 0.28f, Button.defaultHeight, difficulties[i]);
                    difficultyButtons[i].setListener(this);
                    addChildAtOffset(difficultyButtons[i], stretch);
                    // Only the button matching the current selectedDifficulty is emphasized, so
                    // the choice survives a return from the scenario list.
                    if (selectedDifficulty == i + 1)
                    {
                        difficultyButtons[i].setEmphasized(true);
                    }
                }
                
                backButton = new Button(0.67f * 1.0f, 0.07f * 1.0f, 0.28f * 1.0f, Button.defaultHeight, game.getString(R.string.button_back));
                backButton.setListener(this);
                addChildAtOffset(backButton, stretch);
                
                startGameButton = new Button(0.05f * 1.0f, 0.07f * 1.0f, 0.59f * 1.0f, Button.defaultHeight, game.getString(R.string.button_start_game));
                startGameButton.setListener(this);
                addChildAtOffset(startGameButton, stretch);
                break;
                
            case HELP_ABOUT:
                addChildAtOffset(new Backdrop(0.01f * 1.0f, 0.015f * 1.0f, 0.98f * 1.0f, 0.97f * 1.0f), stretch);
                
                // The cast requires the renderer to be a MapRenderer. Any other Viewport throws a
                // ClassCastException here.
                String debugstring = 
                            "\r\r" +
                            "Debug/troubleshooting information:" +
                            "\r\r" +
                            "DisplayMetrics:" +
                            "\r" + ((MapRenderer) renderer).displayMetrics.toString() +
                            "\r\r" +
                            "Debug data from latest battle results (if any): " +
                            "\r" + Game.getInstance().battleDebugInfo +
                            "\r";
                            
                // The panel text is the title lines, then the fixed credits, then the renderer and
                // battle debug block.
                helpPanel = new CreditsPanel(0.05f * 1.0f, 0.28f * 1.0f, 0.9f * 1.0f, 0.65f * 1.0f, "$999Populus Romanus 2: Britannia" + "\r" + "$999(c) 2012-2013 J. Doe" + creditsText + debugstring, renderer, "$666");
                addChildAtOffset(helpPanel, stretch);
                closeButton = new Button(0.35f * 1.0f, 0.05f * 1.0f, 0.3f * 1.0f, Button.defaultHeight, game.getString(R.string.button_close));
                closeButton.setListener(this);
                
                addChildAtOffset(closeButton, stretch);
                break;
        }
    }
    
    @Override
    public final boolean handleClick(float x, float y)
    {
        boolean clickConsumed = true;
        
        switch (state) {
            case MAIN_MENU:
                // A tap outside the buttons returns to the title screen
                if (!super.handleClick(x, y))
                {
                    // menuLevel is set after the rebuild so a later setRenderer also reopens the
                    // tap-to-start screen.
                    clearChildren();
                    state = INITIAL;
                    rebuildMenu();
                    menuLevel = INITIAL;
                }
                break;
            case SCENARIO_SELECTION:
                clickConsumed = super.handleClick(x, y);
                break;
            case DIFFICULTY_SELECTION:
                clickConsumed = super.handleClick(x, y);
                break;
            case HELP_ABOUT:
                clickConsumed = super.handleClick(x, y);
                break;
            case INITIAL:
                // Any tap on the title screen opens the main menu and is consumed, wherever it
                // lands.
                state = MAIN_MENU;
                rebuildMenu();
                break;
            case CAMPAIGN_SELECTION:
                clickConsumed = super.handleClick(x, y);
                break;
            // This also covers LOADING_SCENARIO, so input is ignored while loading.
            default:
                clickConsumed = false;
            
        }
        
        return clickConsumed;
    }

    @Override
    public final void onButtonClick(Button button) {
        Game game = Game.getInstance();
        if (button == newGameButton)
        {
            multiplayer = false;
            // A new single-player game always starts on campaign 1's scenario list.
            selectedCampaign = 1;
            state = SCENARIO_SELECTION;
            rebuildMenu();
            
        } else if (button == continueGameButton)
        {
            // The flag is checked again at click time rather than relying only on the button's
            // disabled state.
            if (hasSavedGame())
            {
                game.continueGame(game.getPreferences(), renderer, false);
            }
        } else if (button == newMultiplayerButton)
        {
            selectedCampaign = 1;
            state = SCENARIO_SELECTION;
            multiplayer = true;
            rebuildMenu();
        } else if (button == continueMultiplayerButton)
        {
            if (hasSavedMultiplayerGame())
            {
                game.continueGame(game.getPreferences(), renderer, true);
            }
        } else if (button == settingsButton)
        {
            game.setState(10);
        } else if (button == aboutButton)
        {
            state = HELP_ABOUT;
            rebuildMenu();
        } else if (button == closeButton)
        {
            state = MAIN_MENU;
            rebuildMenu();
        } else if (button == backButton)
        {
            // Back from the difficulty screen returns to the scenario list and keeps
            // selectedCampaign; from every other state it returns to the main menu.
            if (state == DIFFICULTY_SELECTION)
            {
                state = SCENARIO_SELECTION;
            }
            else
            {
                state = MAIN_MENU;
            }
            rebuildMenu();
        } else if (button == buyButton)
        {
            button.refresh();
            GameController.prepareLink();
            // buyMode holds the value set during the last main-menu build.
            if (buyMode == 2)
            {
                GameController.openMarketPage();
            }
            else
            {
                GameController.openBritanniaMarketPage();
            }
        } else if (button == blogButton)
        {
            button.refresh();
            GameController.prepareLink();
            GameController.openWebsite();
        } else if (button == facebookButton)
        {
            button.refresh();
            // Tapping the share button leads to the same call as tapping its flag.
            onLinkClick(facebookShare);
        } else if (button == twitterButton)
        {
            button.refresh();
            onLinkClick(twitterShare);
        } else if (button == startGameButton)
        {
            // Uses the selections made on the earlier screens and the multiplayer choice from the
            // main menu.
            game.startGame(selectedCampaign, selectedScenario, multiplayer, selectedDifficulty);
        } else if (state == DIFFICULTY_SELECTION)
        {
            for (int i = 0; i < 3; i++) {
                if (button == difficultyButtons[i]) {
                    // Moves the emphasis in place and refreshes all three buttons instead of
                    // rebuilding the screen; the return ends the search at the first match.
                    selectedDifficulty = i + 1;
                    for (int z = 0; z < 3; z++) {
                        if (selectedDifficulty - 1 == z) {
                            difficultyButtons[z].setEmphasized(true);
                        } else
                        {
                            difficultyButtons[z].setEmphasized(false);
                        }
                        difficultyButtons[z].refresh();
                    }
                    return;
                }
                
            }
        } else if (state == CAMPAIGN_SELECTION) {
            for (int i = 0; i < 2; i++)
            {
                if (button == campaignButtons[i]) {
                    selectedCampaign = i + 1;
                    state = SCENARIO_SELECTION;
                    rebuildMenu();
                    return;
                }
            }
        }
        else
        {
            // Scenario slot i maps to scenario i + 1 and opens the difficulty screen; slots never
            // built stay null and cannot match a clicked button.
            for (int i = 0; i < 8; i++)
            {
                if (button == scenarioButtons[i]) {
                    selectedScenario = i + 1;
                    state = DIFFICULTY_SELECTION;
                    rebuildMenu();
                    return;
                }
            }
        }
    }
    
    /**
     * A missing preference key reads as 0, which counts as no saved game.
     */
    private static boolean hasSavedGame() {
        return Game.getInstance().getPreferences().getInt("game_in_progress", 0) == 1;
    }
    
    private static boolean hasSavedMultiplayerGame() {
        return Game.getInstance().getPreferences().getInt("multiplayer_game_in_progress", 0) == 1;
    }

    @Override
    public final void onLinkClick(Flag flag) {
        if (flag == facebookShare) {
            GameController.prepareLink();
            GameController.shareOnFacebook();
        } else if (flag == twitterShare) {
            GameController.prepareLink();
            GameController.shareOnTwitter();
        }
    }
}
