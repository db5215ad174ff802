/*
 * Presents a paged help screen: nine pages of rule text, then nine infantry pages and six mounted
 * pages, each built from parallel arrays of type ids, image ids and descriptions. getInstance
 * keeps one shared screen, and setRenderer rebuilds whichever page was shown last. showPage clears
 * every child and adds a backdrop, the page's content, and fresh Previous, Next and Close buttons.
 * onButtonClick moves through pages 1 to pageCount with wraparound at both ends, or sets game
 * state 1 on Close. draw resets the model-view matrix and enables alpha blending before the
 * children draw.
 */
package com.evranex.view.battle;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.ui.widget.TextWidget;
import com.evranex.game.Game;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.CreditsPanel;
import com.evranex.view.widget.Flag;

import javax.microedition.khronos.opengles.GL10;

///////////////////////////////////////////////////////////////////////////////
/**
 * Game tutorial
 */
public final class TutorialScreen extends Container implements ButtonListener
{
    // Descriptions for the units as shown in help screen.
    static final String mountedDescriptions[] = {
        "$666Horseman is an extremely fast and moderately powerful attack unit, lacking seriously in defense.",
        "$666Extremely fast and moderately powerful attack unit, with better defense than an ordinary horseman.",
        "$666A supreme horseman unit, the Praetorian Cavalry has no match on the battlefield.",
        "$666Fast attack unit, lacking seriously in defense.",
        "$666A stronger chariot unit than the ordinary chariot, but slightly slower.",
        "$666These fierce monsters cause terrible destruction in their opponents. Their only weakness is that they are vulnerable to being outflanked; units attacking War Elephants get double outflanking bonuses against them. (This unit type does not appear in the Britannia campaign.)"
};

    /**
     * Read at index pageNumber - 10, in step with infantryImageIds and infantryTypeIds. All
     * three arrays must keep the same nine entries in the same order.
     */
    static final String infantryDescriptions[] = {
        "$666A quickly moving but weakly equipped unit of warriors.",
        "$666An improved bowman unit, able to shoot arrows farther (up to 2 hex distance).",
        "$666Defensive unit that is well suited to guard towns.",
        "$666Well disciplined army unit, with lighter equipment than $999Legion$666.",
        "$666A moderately powerful offensive unit, the base of many armies.",
        "$666A well balanced infantry unit that defends excellently. Among the slowest of units. (This unit type does not appear in the Britannia campaign.)",
        "$666The ruler of the ancient battlefield. Marches slowly.",
        "$666Praetorian Guards are the best of legionnaires.",
        "$666The artillery of the ancient wars, kills effectively and has a long reach. However, it cannot be moved very quickly.",
    };

    /**
     * Image id passed to the Flag on mounted pages, read at index pageNumber - 19 in step with
     * mountedTypeIds and mountedDescriptions; all three hold six entries in the same order.
     */
    static final int mountedImageIds[] = new int[] {
        110, 107, 111,
        103, 109,
        113
    };

    /**
     * Image id passed to the Flag on infantry pages; index 0 belongs to page 10 and index 8 to
     * page 18.
     */
    static final int infantryImageIds[] = new int[] {
        105, 114, 104,
        101, 112, 108,
        102, 106, 115
    };

    /**
     * Order fixes the mounted page order: page 19 shows the horseman and page 24 the war elephant.
     * Each id is passed to getTypeName and createUnit to build the stats line.
     */
    static final int mountedTypeIds[] = new int[] {
        MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_EQUITE, MovableUnit.TYPE_PRAETORIAN_CAVALRY,
        MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT, MovableUnit.TYPE_WAR_ELEPHANT
    };

    /**
     * Order fixes the infantry page order: page 10 shows the bowman and page 18 the ballista.
     */
    static final int infantryTypeIds[] = new int[] {
        MovableUnit.TYPE_BOWMAN, MovableUnit.TYPE_LONGBOWMAN, MovableUnit.TYPE_SPEARMAN,
        MovableUnit.TYPE_AUXILIA, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
        MovableUnit.TYPE_LEGION, MovableUnit.TYPE_PRAETORIAN, MovableUnit.TYPE_BALLISTA
    };

    public static String republicText =
        "You, the player, play as the Roman Republic against its varying opponents spanning several centuries. " +
        "Starting with small wars with neighbouring towns, you bit by bit conquer whole Italian peninsula under one rule.\r\r" +
        "The game is divided into several scenarios. A scenario must be completed successfully before the next scenario becomes " +
        "available for playing. For each scenario, a certain victory condition is given. When that condition has been met, the " +
        "scenario is completed. However, in some scenarios there are also given situations when you can lose the game instantly " +
        "(for example, if Rome falls to enemy control).\r\r" +
        "The victory conditions are checked for completion in the beginning of each turn. If you conquered a town that is your " +
        "victory condition, but enemy still succeeds in re-taking it immediately on the next enemy turn, you haven't won yet. You " +
        "need to be able to hold those targets for at least that one turn!";

    /**
     * Body of page 1. These texts are public, non-final statics, and showPage reads them each time
     * it runs, so any reassignment shows on the next page rebuild.
     */
    public static String britanniaText =
        "You, the player, take the role of Romans, who have just landed their " +
        "legions on the southeastern coast of Britannia. The island is full of native tribes " +
        "who are up in arms due to the Roman arrival ...\r\r" +
        "The game is divided into several scenarios. A scenario must be completed successfully " +
        "before the next scenario becomes available for playing. For each scenario, a certain " +
        "victory condition is given. When that condition has been met, the scenario is completed. " +
        "In some scenarios there are also given situations when you can lose the game instantly.\r\r" +
        "The victory conditions are checked for completion in the beginning of each turn. If you " +
        "conquered a town that is your victory condition, but enemy still succeeds in re-taking " +
        "it immediately on the next enemy turn, you haven't won yet. You need to be able to hold " +
        "those targets for at least that one turn!";

    /**
     * Body of page 2.
     */
    public static String interfaceText =
        "$999Moving around the map$666\r\r" +
        "The game map is panned by touching the map and moving finger to any direction to scroll. " +
        "Map can be also panned quickly by doing a flick gesture (touch on map, and \"throw\" it in " +
        "the desired direction).By tapping on any hex the screen is centered around " +
        "that hex.\r\r" +
        "$999Zooming in and out$666\r\r" +
        "The game map can be zoomed in for closer look, as well zoomed out for an overview by two ways: " +
        "either by using a two fingers gesture to pinch or expand the map, or by tapping on the zoom in / " +
        "zoom out icons on the left side of the screen.";

    /**
     * formatStats(8, 4, 4) runs once, when the class is initialized, so the sample follows that
     * method's format. The text reads the three numbers as attack, defense and movement.
     */
    public static String movingUnitsText =
        "$999Moving units$666\r\r" +
        "Each unit has an attack strength, defense strength and movement points. Those are expressed as e.g. " +
        MovableUnit.formatStats(8, 4, 4) + ", where the numbers are attack, defense and movement respectively.\r\r" +
        "Different terrain types require a different amount of movement points to move to. A unit may only move if there " +
        "is enough movement points left to do that. An exception to this is, if the unit has full movement points, and " +
        "is attempting to move to a neighbouring hex -- this is always allowed regardless of the amount of movement points." +
        "\r\r" +
        "Units are moved by tapping the unit to move, and the tapping the destination hex. The game indicates allowed targets by " +
        "highlighting them and dimming out any other hexes. Tapping the unit again de-selects it and cancels the move. " +
        "The remaining movement points of a unit are indicated by a coloured number on the left corner of the unit image.\r\r" +
        "A unit that moves to a hex with one or more enemies in the adjacent hexes, is not allowed to move further on same " +
        "turn, unless the adjacent enemies are killed. However, on the beginning of the next turn the unit is again able to move " +
        "without restrictions.\r\r" +
        "On the left side of the screen there is an arrow-icon, tapping it will cycle to the next unit that still has movement " +
        "points left.\r\r" +
        "$999Terrain movement costs$666\r\r" +
        "The different terrain types have the following movement point costs:\r\r" +
        "Plains: $5952 $666points\r" +
        "Forest: $5954 $666points\r" +
        "Hills: $5954 $666points\r" +
        "Mountain: $59510 $666points\r" +
        "River: $5958 $666points\r" +
        "Road: $5951 $666point\r" +
        "Town: $5951 $666point\r" +
        "Desert: $5952 $666points";

    /**
     * Body of page 4, the first of the two attacking pages.
     */
    public static String attackingText =
        "$999Attacking enemies$666\r\r" +
        "Attacking enemies is done by tapping a unit that is next to an enemy unit, and then tapping on the enemy unit " +
        "you want to attack. All units can make an ordinary attack against and enemy. Units with 4 or more remaining " +
        "movement points can also try to skirmish the enemy: If skirmishing is successful, the enemy unit is unable to " +
        "move or attack on the next turn. This is especially useful against units which have high attack value " +
        "(dangerous when they attack) but low defense value (easily skirmished).";

    /**
     * Body of page 5, the second attacking page.
     */
    public static String oddsText =
        "$999Odds of winning$666\r\r" +
        "The actual battle results are determined by pitting the attack value of the " +
        "attacker against the defense value of the defender, modified with any possible bonuses " +
        "(see below). The game never cheats in these rolls, regardless of the difficulty level " +
        "of a scenario (BUT NOTE: On some devices with faulty random number generators the battle rolls might " +
        "sometimes be favoring one side or another; this is usually noticed as a sequence of multiple fights " +
        "going incredibly against odds; if this happens and you'd like to see this problem fixed, please mail us " +
        "your device model and Android version number, thanks!!).\r\r" +
        "$999Example: " +
        "$666Attacker with attack value of 4 against a defender with defense value of 2 has about " +
        "67% chance of winning the battle.\r\r" +
        "$999Attack bonuses: Outflanking$666\r\r" +
        "If you have outflanked an enemy (meaning that you have units surrounding an enemy unit " +
        "on two or more sides), you get outflanking bonuses when attacking. The more you have your " +
        "enemy surrounded, the better the outflanking bonuses are. Defender never gets outflanking " +
        "bonuses, regardless of how many own units are in vicinity.\r\r" +
        "$999Example: " +
        "$666Attacker with three additional units outflanking the enemy has a $595+100% " +
        "$666attack bonus. If the attacker has the base attack value of 4 like in previous example, " +
        "it is thus increased to 8. Against a defender with defense value of 2 this unit has now about " +
        "80% chance of winning the battle instead of 67%, thanks to the outflankers.\r\r" +
        "There are two special cases:\r" +
        "- Attacks against units that defend towns have the outflanking bonus $999halved$666\r" +
        "- Attacks against war elephants have the outflanking bonus $999doubled$666\r\r" +
        "Outflanking bonuses are:\r" +
        "Surrounded on 2 sides: $595+10% $666bonus\r" +
        "Surrounded on 3 sides: $595+50% $666bonus\r" +
        "Surrounded on 4 sides: $595+100% $666bonus\r" +
        "Surrounded on 5 sides: $595+200% $666bonus\r" +
        "Surrounded on 6 sides: $595+400% $666bonus\r\r" +
        "$999Overrunning$666\r\r" +
        "If a mounted unit (various horse units, chariots, as well as war " +
        "elephants) kills an enemy unit and had 3 or more movement points left " +
        "before making the first attack, it will get a second chance to move and attack.";

    /**
     * Body of page 6.
     */
    public static String defenseText =
        "$999Defense bonuses: Terrain defense$666\r\r" +
        "Different terrain types provide different defense bonuses; higher ground is " +
        "generally better. A unit that is crossing a river, gets a negative defense " +
        "modifier, so caution must be taken while crossing. The terrain defense bonuses " +
        "and penalties are:\r\r" +
        "Forest $595+50% $666 defense bonus\r" +
        "Hills $595+100% $666 defense bonus\r" +
        "Mountain $595+150% $666 defense bonus\r" +
        "River $955-30% $666 defense penalty\r\r" +
        "$999Defense bonuses: Town defense$666\r\r" +
        "Infantry units defending a town get a $595+50%$666 town defense bonus. Mounted units do not get " +
        "this bonus.";

    /**
     * Body of page 7.
     */
    public static String woundedText =
        "$999Healing wounded units$666\r\r" +
        "A unit that starts its turn at a town, and didn't fight on previous turn, is healed for one health " +
        "point. Being under attack also counts as fighting, so if an enemy unit attacks your wounded unit that " +
        "is resting in a town, your unit will not be healed, even if you don't attack yourself.";

    /**
     * Body of page 8.
     */
    public static String turnText =
        "$999Completing a turn$666\r\r" +
        "When you have made all your moves for the turn, tap the checkmark-icon at the left side of the screen.";

    /**
     * Body of page 9, the last text page before the unit pages start at 10.
     */
    public static String settingsText =
        "$999Settings and saving$666\r\r" +
        "For accessing game main menu and settings, tap the fifth icon from the top left. Game is " +
        "automatically saved whenever you access main menu, end your turn or switch away from the " +
        "application by pressing back-button, so there is no need to save the game manually.";

    /**
     * Shared screen handed out by getInstance. Because the constructor is public, other code can
     * still create separate screens, each with its own page position.
     */
    protected static TutorialScreen instance = null;
    
    /* The buttons */
    Button previousButton;
    Button nextButton;
    Button closeButton;
    /**
     * Starts at 1 and keeps its value across setRenderer calls and closes, so reopening the screen
     * returns to the last page viewed. Valid values run from 1 to pageCount.
     */
    private int currentPage = 1;
    /**
     * 24 = 9 text pages + 9 infantry pages + 6 mounted pages, matching the cases in showPage. A
     * page number with no case falls to the default branch and shows only the backdrop and
     * buttons.
     */
    private int pageCount = 24;
    
    /**
     * The screen is created on the first call; every later call returns that same object.
     */
    public static TutorialScreen getInstance()
    {
        if (instance == null)
            instance = new TutorialScreen();
        return instance;
    }
    
    public TutorialScreen()
    {
        super(unitScale, unitScale);
    }
    
    @Override
    public final void setRenderer(Viewport r)
    {
        super.setRenderer(r);
        // Rebuilding currentPage instead of page 1 keeps the reader's place. It must follow
        // super.setRenderer, because showPage reads renderer for the aspect ratio and passes it to
        // each CreditsPanel.
        showPage(currentPage);
    }
    
    @Override
    public final void draw(GL10 gl)
    {
        // The matrix is reset to identity before translating, so the children always draw at z =
        // -5.99, whatever transform was left by earlier drawing.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -5.99f);

        //Blending is neeeded for drawing text
        gl.glEnable(GL10.GL_BLEND);
        // Alpha from the source blends over what is already drawn, with the usual source-alpha and
        // one-minus-source-alpha factors.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // The children draw only after the matrix and blend setup above, so they inherit both.
        super.draw(gl);
    }
    
    /**
     * Change help screen to new page
     * 
     * @param pageNumber Page number to show
     */
    private void showPage(int pageNumber)
    {
        // Stored first so the next Previous or Next click counts from the page now shown.
        currentPage = pageNumber;
        
        // Every old widget is dropped, buttons included. The buttons are recreated below, so the
        // button fields always point to the current objects that onButtonClick compares against.
        clearChildren();
        // Backdrop
        addChild(new Backdrop(0.01f, 0.015f, 0.98f, 0.97f));

        // Flag size and position are shared by all unit pages; for an aspect ratio of 1.5,
        // flagHeight is 0.3 and flagY is (1 - 0.3) / 2 - 0.04 = 0.31.
        float flagHeight = 0.2f * renderer.getAspectRatio();
        float flagY = (1.0f - flagHeight) / 2.0f - 0.04f; 

        // Pages 1 to 9 each add a numbered title Label and a full-width text panel. Pages 10 to 24
        // add an image, a counter title and a narrower panel to the right of the image.
        switch (pageNumber) {
            case 1:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9991. Introduction"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, britanniaText, renderer, "$666"));
                break;
            case 2:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9992. User Interface"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, interfaceText, renderer, "$666"));
                break;
            case 3:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9993. Moving units"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, movingUnitsText, renderer, "$666"));
                break;
            case 4:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9994. Attacking (1/2)"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, attackingText, renderer, "$666"));
                break;
            case 5:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9995. Attacking (2/2)"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, oddsText, renderer, "$666"));
                break;
            case 6:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9996. Defending"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, defenseText, renderer, "$666"));
                break;
            case 7:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9997. Wounded units"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, woundedText, renderer, "$666"));
                break;
            case 8:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9998. Turn completion"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, turnText, renderer, "$666"));
                break;
            case 9:
                addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale, "$9999. Settings/Saving"));
                addChild(new CreditsPanel(0.04f, 0.25f, 0.92f, 0.5f, settingsText, renderer, "$666"));
                break;

            // Page p reads index p - 10 from each infantry array; for example page 13 reads index
            // 3, the auxilia entry, and its title shows "4/9".
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                {
                    addChild(new Flag(0.05f, flagY, 0.20f, flagHeight, 1));
                    int typeId = infantryTypeIds[pageNumber - 10];
                    // The text is the type name, a space, describeUnit's output for a new unit
                    // made by createUnit(typeId, null), then a blank separator before the prose
                    // description. A new unit object is built on each visit to the page.
                    String desc = MovableUnit.getTypeName(typeId) + " "
                        + MovableUnit.describeUnit(MovableUnit.createUnit(typeId, null)) + "\r\r";
                    addChild(new Flag(0.05f, flagY, 0.20f, flagHeight, infantryImageIds[pageNumber - 10]));
                    // The "/9" total is written as a literal, so it has to change along with the
                    // infantry arrays.
                    addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale,
                                     "$999Infantry units " + (pageNumber - 10 + 1) + "/" + "9"));
                    addChild(new CreditsPanel(0.30f, 0.25f, 0.65f, 0.5f, desc + infantryDescriptions[pageNumber - 10], renderer, "$666"));
                }
                break;
            // Page p reads index p - 19 from each mounted array; for example page 24 reads index
            // 5, the war elephant entry, and its title shows "6/6".
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                {
                    addChild(new Flag(0.05f, flagY, 0.20f, flagHeight, 1));
                    int typeId = mountedTypeIds[pageNumber - 19];
                    String desc = MovableUnit.getTypeName(typeId) + " "
                        + MovableUnit.describeUnit(MovableUnit.createUnit(typeId, null)) + "\r\r";
                    addChild(new Flag(0.05f, flagY, 0.20f, flagHeight, mountedImageIds[pageNumber - 19]));
                    // The "/6" total is written as a literal, so it has to change along with the
                    // mounted arrays.
                    addChild(new Label(0.25f, 0.80f, 0.5f, TextWidget.defaultFontScale,
                                     "$999Mounted units " + (pageNumber - 19 + 1) + "/" + "6"));
                    addChild(new CreditsPanel(0.30f, 0.25f, 0.65f, 0.5f, desc + mountedDescriptions[pageNumber - 19], renderer, "$666"));
                }
                break;                
            default:
                break;
        }

        // The navigation buttons sit on the same row as the title (y 0.80), one at each side, and
        // are added on every page whatever its content.
        previousButton = new Button(0.04f,  0.80f, 0.2f, Button.defaultHeight, "Previous", "Prev");
        previousButton.setListener(this);
        addChild(previousButton);
        nextButton = new Button(0.76f, 0.80f, 0.2f, Button.defaultHeight, "Next");
        nextButton.setListener(this);
        addChild(nextButton);

        // Close is centred at the bottom, below every page's text panel, which starts at y 0.25.
        closeButton = new Button(0.35f,  0.05f, 0.3f, Button.defaultHeight, "Close");
        closeButton.setListener(this);
        addChild(closeButton);
    }

    /**
     * Button click handler.
     * 
     * Closes the screen or pages backwards/forwards, wrapping around at both ends.
     */
    @Override
    public final void onButtonClick(Button button)
    {
        Game game = Game.getInstance();
        
        if (button==closeButton) {
            // Closing leaves currentPage as it is, so the next display resumes on that page.
            game.setState(1);
        } else if (button==previousButton) {
            // Previous on page 1 wraps to pageCount (24), and Next on page 24 wraps to page 1.
            // Each move calls showPage, which rebuilds the whole screen.
            if (currentPage > 1)
                showPage(currentPage - 1);
            else
                showPage(pageCount);
        } else if (button==nextButton) {
            if (currentPage < pageCount)
                showPage(currentPage + 1);
            else
                showPage(1);
        }
    }
}
