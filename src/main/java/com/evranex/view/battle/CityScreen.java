/*
 * Builds a full-screen panel for one town in two stages, and reuses a single shared instance as
 * the player moves between towns. Stage 1 shows the town's description, its gold and per-turn
 * income, and a Build Unit button that leads to stage 2. In stage 2 a grid of up to eight unit
 * icons, chosen by the town's description, lets the player pick a unit to build. Every change of
 * town or stage goes through rebuild, which clears and recreates all widgets and scrolls the map
 * to the town, so the renderer must be set first. Clicks arrive through the button and icon
 * listeners, which update the town, the stage or the selected unit type, then either rebuild or
 * hand off to the game controller.
 */
package com.evranex.view.battle;

import com.evranex.engine.ui.Viewport;
import com.evranex.britannia_free.R;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.ui.widget.TextWidget;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.Flag;
import com.evranex.view.widget.LinkListener;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/** Displays a town's population and gold<br>
 * Offers buttons for choosing a unit to build<br>
 *
 */
public final class CityScreen extends Container implements ButtonListener, LinkListener {
    /**
     * Shared instance handed out by forCity, whose town and stage are replaced instead of a new
     * screen being created.
     */
    protected static CityScreen instance = null;

    // unit type ids offered per town culture
    private static final int[] romanUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_AUXILIA, MovableUnit.TYPE_LEGION,
            MovableUnit.TYPE_PRAETORIAN, MovableUnit.TYPE_EQUITE,
            MovableUnit.TYPE_PRAETORIAN_CAVALRY, MovableUnit.TYPE_CHARIOT};
    private static final int[] romanEtruscanUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_AUXILIA, MovableUnit.TYPE_SWORDSMAN,
            MovableUnit.TYPE_HOPLIT, MovableUnit.TYPE_LEGION, MovableUnit.TYPE_HORSEMAN,
            MovableUnit.TYPE_CHARIOT};
    private static final int[] romanItalicUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_AUXILIA, MovableUnit.TYPE_SWORDSMAN,
            MovableUnit.TYPE_HOPLIT, MovableUnit.TYPE_LEGION, MovableUnit.TYPE_HORSEMAN,
            MovableUnit.TYPE_CHARIOT};
    private static final int[] etruscanUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
            MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_CHARIOT};
    private static final int[] tribalUnits = new int[] {MovableUnit.TYPE_SPEARMAN,
            MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT, MovableUnit.TYPE_HORSEMAN,
            MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};
    private static final int[] celticUnits = new int[] {MovableUnit.TYPE_SPEARMAN,
            MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_LONGBOWMAN, MovableUnit.TYPE_HORSEMAN,
            MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};
    private static final int[] romanCelticUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_AUXILIA, MovableUnit.TYPE_LEGION,
            MovableUnit.TYPE_LONGBOWMAN, MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_EQUITE,
            MovableUnit.TYPE_CHARIOT};
    private static final int[] italicUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
            MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};
    private static final int[] greekUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
            MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};
    private static final int[] carthaginianUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
            MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};
    private static final int[] iberianUnits = new int[] {MovableUnit.TYPE_BOWMAN,
            MovableUnit.TYPE_SPEARMAN, MovableUnit.TYPE_SWORDSMAN, MovableUnit.TYPE_HOPLIT,
            MovableUnit.TYPE_HORSEMAN, MovableUnit.TYPE_CHARIOT, MovableUnit.TYPE_WAR_CHARIOT};

    /**
     * These are recreated by every rebuild, and onButtonClick tells the buttons apart by comparing
     * references against these fields.
     */
    private Button closeButton, previousButton, nextButton, cancelButton, buildButton;
    /**
     * Unit type ids for the current town, set only in stage 2 of rebuild; slot i shows unitIds[i].
     */
    private int unitIds[];
    /**
     * Slots 0-3 form the top row and slots 4-7 the bottom row, and only the first unitCount slots
     * are filled.
     */
    private Button[] unitButtons = new Button[8];
    private int unitCount = 0; //in case units[] has less than 8 entries
    private Flag[] unitIcons = new Flag[8];
    /**
     * Holds the chosen unit type id, not a slot index, or -1 when none is chosen; it is reset when
     * entering stage 2.
     */
    private int selectedUnit = -1;
    private Town city;
    /**
     * 1 shows the town summary and 2 the unit picker; rebuild switches on this value.
     */
    private int stage;
    private TextWidget unitLabel;

    /**
     * Starts at stage 1; no widgets exist until setRenderer runs.
     */
    private CityScreen(Town city) {
        super(unitScale, unitScale);
        this.city = city;
        stage = 1;
    }

    /**
     * Returns the shared screen set to the given town at stage 1. Nothing is redrawn here; the new
     * town appears once setRenderer calls rebuild.
     */
    public static CityScreen forCity(Town city) {
        if (instance == null) {
            instance = new CityScreen(city);
        } else {
            instance.city = city; // dirty
            instance.stage = 1;
        }
        return instance;
    }

    /**
     * Resets the modelview matrix each frame so that earlier transforms don't carry over, shifts
     * along the z axis and turns on alpha blending before the child widgets draw.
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
     * Rebuild uses the renderer for the map scroll and the aspect ratio, so the widgets are
     * created only after super.setRenderer has run.
     */
    @Override
    public final void setRenderer(Viewport renderer) {
        super.setRenderer(renderer);
        rebuild();
    }

    /**
     * Removes all widgets and recreates them for the current town and stage. It is called on each
     * renderer change, town switch and stage change, and each time it scrolls the map to the town.
     */
    private void rebuild() {
        clearChildren();
        addChild(new Backdrop(0.01f, 0.015f, 0.98f, 0.97f));
        Game game = Game.getInstance();

        // The title starts with a marker string, followed by the town's name when it has
        // population, or else by the localized village text.
        String cityNameAndGold = "$999";
        if (city.getPopulation() > 0) cityNameAndGold += city.getName();
        else cityNameAndGold += game.getString(R.string.village);
        addChild(new Label(0.25f, 0.8f, 0.5f, TextWidget.defaultFontScale, cityNameAndGold));

        previousButton = new Button(0.04f, 0.8f, 0.2f, Button.defaultHeight, game.getString(R.string.button_previous), game.getString(R.string.button_previous_short));
        previousButton.setListener(this);
        addChild(previousButton);
        nextButton = new Button(0.76f, 0.8f, 0.2f, Button.defaultHeight, game.getString(R.string.button_next), game.getString(R.string.button_next_short));
        nextButton.setListener(this);
        addChild(nextButton);
        // With fewer than two towns there is nothing to cycle to, so both arrows are disabled.
        if (game.getCurrentNation().getTowns().size() < 2) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        closeButton = new Button(0.76f, 0.05f, 0.2f, Button.defaultHeight, game.getString(R.string.button_close));
        closeButton.setListener(this);
        addChild(closeButton);

        // snap to city
        ((MapRenderer)renderer).scrollToTile(city.getColumn(), city.getRow());

        switch (stage) {
            case 1:
                // A town is treated as a village when its population is zero or less. That test
                // picks the population label here and decides below whether gold and the build
                // button appear.
                int townOrVillage = R.string.village_population;
                if (city.getPopulation() > 0) townOrVillage = R.string.town_population;
                addChild(new Label(0.15f, 0.62f, 0.7f, TextWidget.defaultFontScale, "$666" + game.getString(townOrVillage) + ": $999" + city.getDescription()));
                if (city.getPopulation() > 0) {
                    // The town's gold is shown as available. The unit picker compares it with
                    // each unit's price to decide what is affordable.
                    addChild(new Label(0.15f, 0.5f, 0.7f, TextWidget.defaultFontScale, "$595" + GoldText.format(city.getGold()) + "$666 " + game.getString(R.string.gold_available)));
                    // The per-turn figure is the town's population count, shown with a plus sign.
                    addChild(new Label(0.15f, 0.42f, 0.7f, TextWidget.defaultFontScale, "$595+" + GoldText.format(city.getPopulationCount()) + "$666 " + game.getString(R.string.gold_per_turn)));

                    // Only towns with population get this button, and in stage 1 clicking it moves
                    // to stage 2.
                    buildButton = new Button(0.34f, 0.05f, 0.32f, Button.defaultHeight, game.getString(R.string.button_build_unit));
                    buildButton.setListener(this);
                    addChild(buildButton);
                } else {
                    // Villages get no build button, so the picker can't be opened from a village's
                    // summary.
                    addChild(new Label(0.15f, 0.5f, 0.7f, TextWidget.defaultFontScale, "$666" + game.getString(R.string.no_gold_income)));
                }
                break;
            case 2:
                // The description must equal one of these strings exactly, case included; any other
                // description, a tribal one among them, offers the tribal units.
                if (city.getDescription().equals("Roman")) {
                    unitIds = romanUnits;
                } else if (city.getDescription().equals("Roman and Etruscan")) {
                    unitIds = romanEtruscanUnits;
                } else if (city.getDescription().equals("Roman and other Italic")) {
                    unitIds = romanItalicUnits;
                } else if (city.getDescription().equals("Etruscan")) {
                    unitIds = etruscanUnits;
                } else if (city.getDescription().equals("Celtic")) {
                    unitIds = celticUnits;
                } else if (city.getDescription().equals("Roman and Celtic")) {
                    unitIds = romanCelticUnits;
                } else if (city.getDescription().equals("Italic")) {
                    unitIds = italicUnits;
                } else if (city.getDescription().equals("Greek")) {
                    unitIds = greekUnits;
                } else if (city.getDescription().equals("Carthaginian")) {
                    unitIds = carthaginianUnits;
                } else if (city.getDescription().equals("Iberian")) {
                    unitIds = iberianUnits;
                } else {
                    unitIds = tribalUnits;
                }
                // Only the first eight ids get slots, because both loops stop at index 7. For
                // example, tribalUnits has six ids, which fill slots 0-3 and 4-5.
                unitCount = unitIds.length;

                // Height scales with the renderer's aspect ratio; at 1.5 it is 0.225.
                final float unitButtonHeight = renderer.getAspectRatio() * 0.15f;

                // Buttons sit this far above their icons on the second row; the top row hard-codes
                // the same 0.02 gap (0.5 against 0.48).
                final float unitFlagOffsetY = 0.02f;
                for (int i = 0; i < 4; i++) {
                    if (i < unitCount) {
                        // Columns step by 0.18 (a width of 0.15 plus a 0.03 gap), so x is 0.04,
                        // 0.22, 0.40 and 0.58 for slots 0-3.
                        float x = 0.04f + i * 0.15f + i * 0.03f;
                        // No listener is set on the slot button; only the icon flags report clicks
                        // to this screen.
                        unitButtons[i] = new Button(x, 0.5f, 0.15f, unitButtonHeight, "");
                        addChild(unitButtons[i]);

                        // The icon id comes from the renderer's mapping for the unit type, and the
                        // flag reports clicks to onLinkClick.
                        unitIcons[i] = new Flag(x, 0.48f, 0.15f, unitButtonHeight, MapRenderer.iconIdForType(unitIds[i]));
                        unitIcons[i].setListener(this);
                        addChild(unitIcons[i]);

                        // A unit costing more than the town's gold gets a lock overlay and a
                        // disabled button. Its icon still responds, so its details can be shown.
                        if (city.getGold() < MovableUnit.getPrice(unitIds[i])) {
                            Flag lockFlag = new Flag(x, 0.48f, 0.15f, unitButtonHeight, 198);
                            lockFlag.setLocked();
                            unitButtons[i].setEnabled(false);
                            addChild(lockFlag);
                        }
                    }
                }
                for (int i = 4; i < 8; i++) {
                    if (i < unitCount) {
                        // Slots 4-7 reuse the top row's columns, so slot 4 sits at x 0.04, below
                        // slot 0.
                        float x = 0.04f + (i - 4) * 0.15f + (i - 4) * 0.03f;
                        // The second row drops by one button height plus 0.05. With a height of
                        // 0.225, its icons sit at y 0.205 and its buttons at 0.225.
                        float y = 0.48f - (unitButtonHeight + 0.05f);
                        unitButtons[i] = new Button(x, y + unitFlagOffsetY, 0.15f, unitButtonHeight, "");
                        addChild(unitButtons[i]);

                        unitIcons[i] = new Flag(x, y, 0.15f, unitButtonHeight, MapRenderer.iconIdForType(unitIds[i]));
                        unitIcons[i].setListener(this);
                        addChild(unitIcons[i]);

                        // Same affordability lock as the top row, placed at the icon's y.
                        if (city.getGold() < MovableUnit.getPrice(unitIds[i])) {
                            Flag lockFlag = new Flag(x, 0.48f - (unitButtonHeight + 0.05f), 0.15f, unitButtonHeight, 198);
                            lockFlag.setLocked();
                            unitButtons[i].setEnabled(false);
                            addChild(lockFlag);
                        }
                    }
                }

                // In stage 2, Build starts disabled and only onLinkClick enables it, once an
                // affordable unit is picked. It replaces the stage 1 button in the same field, so
                // onButtonClick tells the two apart by stage.
                buildButton = new Button(0.76f, 0.55f, 0.2f, Button.defaultHeight, game.getString(R.string.button_build));
                buildButton.setListener(this);
                buildButton.setEnabled(false);
                addChild(buildButton);

                // Cancel returns to stage 1 for the same town.
                cancelButton = new Button(0.76f, 0.3f, 0.2f, Button.defaultHeight, game.getString(R.string.button_cancel));
                cancelButton.setListener(this);
                addChild(cancelButton);

                // Kept in a field so that onLinkClick can replace its text with the picked unit's
                // details.
                unitLabel = new Label(0.05f, 0.05f, 0.25f, TextWidget.defaultFontScale, game.getString(R.string.select_unit));
                addChild(unitLabel);
                break;
        }
    }

    /**
     * Selects the slot whose icon was clicked and clears the others. Shows the unit's name,
     * description and cost, and enables Build only when the town's gold covers the cost.
     */
    @Override
    public final void onLinkClick(Flag flag) {
        Game game = Game.getInstance();
        // Matches the flag by reference against the filled slots; a flag outside them changes
        // nothing.
        for (int i = 0; i < unitCount; i++) {
            if (unitIcons[i] == flag) {
                // Every filled slot is cleared first, so only the clicked one stays selected.
                for (int j = 0; j < unitCount; j++) unitButtons[j].setSelected(false);
                unitButtons[i].setSelected(true);
                // The type id stored here is what spawnArmy later receives.
                selectedUnit = unitIds[i];
                // A unit is created with a null second argument only to produce its description
                // text.
                unitLabel.setText("$999" + MovableUnit.getTypeName(unitIds[i]) + " " + MovableUnit.describeUnit(MovableUnit.createUnit(unitIds[i], null)) + "$666 (" + game.getString(R.string.cost) + ": " + GoldText.format(MovableUnit.getPrice(unitIds[i])) + "$666)");
                if (city.getGold() >= MovableUnit.getPrice(unitIds[i])) buildButton.setEnabled(true);
                else buildButton.setEnabled(false);
            }
        }
    }

    /**
     * Dispatches by reference against the buttons made in the latest rebuild.
     */
    @Override
    public final void onButtonClick(Button button) {
        final Game game = Game.getInstance();
        if (button == closeButton) {
            // Leaves the screen by switching the game to state 1.
            game.setState(1);
        } else if (button == previousButton) {
            // Steps back through the nation's town list, wrapping from the first town to the last;
            // with three towns, index 0 moves to index 2. The stage is kept, and if the current
            // town isn't in the list, nothing changes.
            Vector<Town> cities = game.getCurrentNation().getTowns();
            for (int i = 0; i < cities.size(); ++i) {
                if (cities.get(i).equals(city)) {
                    if (i > 0) {
                        city = cities.get(i - 1);
                    } else {
                        city = cities.get(cities.size() - 1);
                    }
                    rebuild();
                    break;
                }
            }
        } else if (button == nextButton) {
            // Steps forward, wrapping from the last town to index 0, and rebuilds at the current
            // stage, so in stage 2 the picker is rebuilt for the new town.
            Vector<Town> cities = game.getCurrentNation().getTowns();
            for (int i = 0; i < cities.size(); ++i) {
                if (cities.get(i).equals(city)) {
                    if (i < cities.size() - 1) {
                        city = cities.get(i + 1);
                    } else {
                        city = cities.get(0);
                    }
                    rebuild();
                    break;
                }
            }
        } else if (button == buildButton) {
            // In stage 1, Build opens the picker with no unit selected.
            if (stage == 1) {
                selectedUnit = -1;
                stage = 2;
                rebuild();
            } else if (stage == 2) {
                // In stage 2, nothing happens until a unit type has been selected.
                if (selectedUnit >= 0) {
                    // Clears the tile highlight before spawning; the new unit's tile is
                    // highlighted afterwards.
                    GameController.clearTileHighlight(-1, -1);
                    // build MovableUnit
                    MovableUnit unit = GameController.spawnArmy(city, selectedUnit);
                    // A null result leaves the screen open in stage 2 with the selection kept.
                    if (unit != null) {
                        GameController.highlightTile(unit.getColumn(), unit.getRow());
                        game.setState(1);
                    }
                }
            }
        } else if (button == cancelButton) {
            // Cancel acts only in stage 2.
            if (stage == 2) {
                stage = 1;
                rebuild();
            }
        } else {
            // Any other button is matched against the filled unit slots; on a match it is pressed
            // and handled like a click on the same slot's icon.
            for (int i = 0; i < unitCount; i++) {
                if (button == unitButtons[i]) {
                    unitButtons[i].press();
                    onLinkClick(unitIcons[i]);
                }
            }
        }
    }
}
