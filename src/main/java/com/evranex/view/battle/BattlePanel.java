package com.evranex.view.battle;

import com.evranex.engine.core.map.MapCell;
import com.evranex.engine.ui.Viewport;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.ui.widget.TextWidget;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.battle.Battle;
import com.evranex.battle.BattleOdds;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.TerrainCost;
import com.evranex.map.Town;
import com.evranex.model.city.FootUnit;
import com.evranex.model.city.Legion;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.Flag;
import com.evranex.view.widget.TextBox;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton panel with two screens: the battle preview (phase 1) with Attack/Skirmish/Cancel
 * buttons, and the results (phase 2) with one Okay button.
 */
public final class BattlePanel extends Container implements ButtonListener {

  protected static BattlePanel instance = null;
  /**
   * Created lazily on first call and reused afterwards, so per-battle state must be rebuilt in
   * setRenderer.
   */
  public static BattlePanel getInstance() {
    if (instance == null)
      instance = new BattlePanel();
    return instance;
  }

  public BattlePanel() {
    super(unitScale, unitScale);
  }

  /**
   * 1 while the preview is shown, 2 once resolveBattle has built the results.
   */
  int phase;	// Which phase/screen we're on.

  Button attackButton;
  Button confirmButton;
  Button skirmishButton;

  MovableUnit attacker;
  MovableUnit defender;

  /**
   * These are the flags' top edges; each flag is drawn from y - flagH upward.
   */
  float attackerY = 0.94f;			// y position of attacker's flag
  float defenderY = 0.59f;			// y position of defender's flag

  private final float widthFactor = 0.61f;
  private final float heightFactor = 0.26f;

  // Draw the panel.
  @Override
  public final void draw(GL10 gl) {

    // Reset the model-view matrix and move back to the panel's depth.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glTranslatef(0.0f, 0.0f, -5.99f);

    // Enable alpha blending.
    gl.glEnable(GL10.GL_BLEND);
    // Blending has to be on before super.draw so the children are drawn with alpha.
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // Call parent class.
    super.draw(gl);

  }

  // Resolve the battle and show the results.
  private void resolveBattle(boolean skirmish) {

    // Actual battle portion.
    boolean ranged = false;
    final Game game = Game.getInstance();
    // A skirmish always goes through resolveBattle. Otherwise a distance above 1 counts as ranged,
    // which also picks the "avoided the attack" text below.
    if (skirmish)
      GameController.getInstance().resolveBattle(attacker, defender);
    else {
      if (MapUtil.distance(attacker.getX(), attacker.getY(),
          defender.getX(), defender.getY()) > 1)
        ranged = true;
      if (ranged)
        GameController.getInstance().moveArmy(attacker, defender);
      else
        GameController.getInstance().moveArmyWithoutBattle(attacker, defender);
    }

    // Proceed to results screen.
    clearChildren();
    addChild(new Backdrop(0.01f,0.015f,0.98f,0.97f));

    // Storing the Okay button in confirmButton makes a click dismiss the panel through the same
    // branch as Cancel.
    confirmButton = new Button(0.35f, 0.07f, 0.30f, Button.defaultHeight, "Okay");
    confirmButton.setListener(this);
    addChild(confirmButton);

    // Get latest battle report.
    BattleOdds odds = game.getBattleResult();

    final GameMap map = GameMap.getInstance();

    // Icon ids
    final int attackerIconId = MapRenderer.iconIdForType(attacker.getTypeId());
    final int defenderIconId = MapRenderer.iconIdForType(defender.getTypeId());

    // Flag height, scaled by the renderer.
    float flagH = 0.2f * renderer.getAspectRatio();

    // Display the attacking army in a Flag
    if (attacker.isAlive()) {
      addChild(new Flag(0.07f, attackerY-flagH,0.2f, flagH,
                        map.getTerrain(attacker.getX(), attacker.getY())));
      addChild(new Flag(0.07f, attackerY-flagH,0.2f,flagH, attackerIconId));
    }

    // Display (i.e. maybe update) defending army flag (if any).
    if (defender.isAlive()) {
      addChild(new Flag(0.07f, defenderY-flagH,0.2f, flagH, map.getTerrain(defender.getX(), defender.getY())));
      addChild(new Flag(0.07f, defenderY-flagH,0.2f, flagH, defenderIconId));
    }

    // Display results text.
    String firstText = "";
    String secondText = "";

    if (odds.attackerWins()) {
      if (skirmish) {
        firstText = firstText + "$999" + (attacker).getDisplayName() + "$666 skirmished enemy successfully.";
      } else {
        firstText = firstText + "$999" + (attacker).getDisplayName() + "$666 is victorious!";
      }
      // check to see if we need to display an overrun message
      if ((defender).isAlive() ||
          !(attacker instanceof Legion) ||
          (attacker).getRemainingMoves() <= 0) {
        // attacker is not a legion, defender is not dead,
        // or we have no moves remaining.  No overrun message for you.
      } else {
        // defender was overrun.
        secondText = secondText + "$999" + (defender).getDisplayName() + "$666 was overrun!";
      }
    } else if (skirmish) {
      // When the attacker lost a skirmish, a hit is worded by whether the skirmisher survived.
      if (odds.skirmisherHit()) {
        // Skirmisher hit!
        if ((attacker).isAlive()) {
          secondText = secondText + "$999" + (defender).getDisplayName() + "$666 hit the skirmisher!";
        } else {
          secondText = secondText + "$999" + (defender).getDisplayName() + "$666 killed the skirmisher!";
        }
      } else {
        // Skirmisher missed!
        secondText = secondText + "$999" + (defender).getDisplayName() + "$666 repelled the skirmisher.";
      }
    } else {
      if (ranged) {
        secondText = secondText + "$999" + (defender).getDisplayName() + "$666 avoided the attack.";
      } else {
        secondText = secondText + "$999" + (defender).getDisplayName() + "$666 is victorious!";
      }
    }

    // When the attacker lost, firstText stays empty and only the defender's line shows.
    TextBox attText = new TextBox(0.3f,0.51f,0.65f,0.40f,firstText, renderer);
    TextBox defText = new TextBox(0.3f,0.26f,0.65f,0.30f,secondText, renderer);

    addChild(attText);
    addChild(defText);

    // Go to results screen.
    phase = 2;
  }

  // Build the preview for the new battle.
  @Override
  public final void setRenderer(Viewport viewport) {
    super.setRenderer(viewport);

    final GameController controller = GameController.getInstance();
    // Get attacking army.
    this.attacker = controller.getSelectedArmy();
    this.defender = controller.getPendingTarget();

    // Unless the preview is forced, skip it and resolve at once when the attacker
    // has fewer than 4 max moves or the defender has a pending reset.
    if (Game.getInstance().alwaysShowBattlePreview ||
        (attacker.getMaxMoves() >= 4 &&
         !defender.isResetPending())) {

      // Reset children.
      this.clearChildren();

      // Get GameMap.
      final GameMap map = GameMap.getInstance();

      // Terrain info.
      int defenderTerrain = map.getTerrain(defender.getX(), defender.getY());

      // River info.
      boolean attackerInRiver = map.isRiver(attacker.getX(), attacker.getY());
      boolean defenderInRiver = map.isRiver(defender.getX(), defender.getY());

      // Terrain modifier.
      float terrainModifier = TerrainCost.defenceFactors[defenderTerrain];
      boolean noTownBonus = false;
      boolean siegeMode = false;

      // Check for town.
      final MapCell cell = map.getCellAt(defender.getX(), defender.getY());
      // A town replaces the terrain modifier and always sets siegeMode. A FootUnit defender gets
      // 1.5; any other unit gets 1.0 and the "No town defense bonus" line.
      if (cell != null && (cell instanceof Town)) {
        if (defender instanceof FootUnit) {
          siegeMode = true;
          noTownBonus = false;
          terrainModifier = 1.5f;		// 50% bonus defending
        } else {
          noTownBonus = true;
          siegeMode = true;
          terrainModifier = 1.0f;		// No bonus defending.
        }
      }

      // Icon ids.
      final int attackerIconId = MapRenderer.iconIdForType(attacker.getTypeId());
      final int defenderIconId = MapRenderer.iconIdForType(defender.getTypeId());

      // Attack modifiers.
      float attackStrength;
      // Both bonuses are taken from the defender; only values above 1 are shown. For example, 1.25
      // shows as +25%.
      if (siegeMode)
        attackStrength = Battle.attackBonus(defender);
      else
        attackStrength = Battle.defenseBonus(defender);
      int outflankBonus = 0;
      if (attackStrength > 1) {
        outflankBonus = Math.round((attackStrength - 1) * 100);
      }


      addChild(new Backdrop(0.01f, 0.015f,0.98f,0.97f));

      // Show Attacking army Icon.
      float flagH = 0.2f * renderer.getAspectRatio();

      addChild(new Flag(0.07f, attackerY-flagH,
          0.2f, flagH, map.getTerrain(attacker.getX(), attacker.getY())));
      addChild(new Flag(0.07f, attackerY-flagH,
          0.2f, flagH, attackerIconId));

      // Show Attacker info
      String attackerText = "";
      // The line reads name (attack/defence/max moves); "\r" ends each line.
      attackerText = attackerText + "$999" +
          (attacker).getDisplayName() +
          " $666($595" + (attacker).getAttack() +
          "$666/$595" + (attacker).getDefence() +
          "$666/$595" + (attacker).getMaxMoves() +
          "$666)\r";
      if (attackerInRiver) {
        attackerText = attackerText + "$955-30%" +
            "$666 river attack" +
            "\r";
      }
      if (outflankBonus > 0) {
        String siegeDesc = siegeMode ? " siege bonus" : " outflanking bonus";
        attackerText = attackerText + "$595+" + outflankBonus +
            "% $666" +
            siegeDesc + "\r";
      } else {
        // An empty line keeps the attacker text the same height when there is no bonus.
        attackerText = attackerText + "\r";
      }

      addChild(new Flag(0.07f, defenderY-flagH,
          0.2f, flagH, map.getTerrain(defender.getX(), defender.getY())));
      addChild(new Flag(0.07f, defenderY-flagH,
          0.2f, flagH, defenderIconId));

      // Show Defending army Info.
      String defText = "";
      defText = defText + "$999" +
          (defender).getDisplayName() +
          " $666($595" + (defender).getAttack() +
          "$666/$595" + (defender).getDefence() +
          "$666/$595" + (defender).getMaxMoves() +
          "$666)\r";

      if (defenderInRiver) {
        defText = defText + "$955-30%" + "$666 river defense" + "\r";
      }

      if (terrainModifier > 1) {
        String townDesc = siegeMode ? "town defense bonus" : "terrain defense bonus";
        // For example, a modifier of 1.5 rounds to 50.
        int terrainBonus = Math.round((terrainModifier-1) * 100);
        defText = defText + "$595+" + terrainBonus + "% $666" + townDesc + "\r";
      } else if (noTownBonus) {
        defText = defText + "No town defense bonus" + "\r";
      } else {
        defText = defText + "\r";
      }

      // Decide which buttons to show based on the number of moves left in the army.
      if (attacker.getRemainingMoves() < 4 || (defender).isResetPending() ) {
        attackButton =  new Button(0.15f, 0.07f, 0.30f, Button.defaultHeight, "Attack");
        confirmButton = new Button(0.55f, 0.07f, 0.30f, Button.defaultHeight, "Cancel");
        // Set to null so a skirmish button from an earlier preview no longer matches in
        // onButtonClick.
        skirmishButton = null;            // no skirmish option without enough remaining moves
      } else {
        attackButton =  new Button(0.05f, 0.07f, 0.25f, Button.defaultHeight, "Attack");
        skirmishButton = new Button(0.375f, 0.07f, 0.25f, Button.defaultHeight, "Skirmish");
        confirmButton = new Button(0.7f, 0.07f, 0.25f, Button.defaultHeight, "Cancel");
        skirmishButton.setListener(this);
        addChild(skirmishButton);
      }

      attackButton.setListener(this);
      addChild(attackButton);

      confirmButton.setListener(this);
      addChild(confirmButton);

      // Populate TextBoxes.
      TextBox att = new TextBox(0.3f,0.51f,0.65f,0.40f,attackerText, renderer);
      TextBox def = new TextBox(0.3f,0.26f,0.65f,0.30f,defText, renderer);

      addChild(att);
      addChild(def);

      BattleOdds odds = Battle.preview(attacker, defender);
      float attackerScore = odds.getAttackerScore();
      // For example, scores 3 and 1 give 75% and 25%. If both scores are 0 the ratio is NaN,
      // Math.round gives 0, and the fail rate shows 100.
      int successRate = Math.round((attackerScore / (odds.getDefenderScore() + attackerScore)) * 100);
      int failRate = 100 - successRate;

      String successDesc;
      String failDesc;
      String successColor;
      String failColor;
      // 40 or less and 60 or more get opposite colors; anything in between shares one color.
      if (successRate <= 40) {
        successColor = "$955";
        failColor = "$595";
      } else if (successRate >= 60) {
        successColor = "$595";
        failColor = "$955";
      } else {
        successColor = "$970";
        failColor = "$970";
      }

      successDesc = successColor + "Odds: " + successRate + "%";
      failDesc = failColor + "Odds: " + failRate + "%";

      addChild(new Label(0.04f,attackerY-flagH-0.05f,
          0.26f,TextWidget.defaultFontScale, successDesc));
      // The defender's odds are shown only when the units are adjacent; at range only the
      // attacker's odds appear.
      if (MapUtil.distance(attacker.getX(), attacker.getY(),
          defender.getX(), defender.getY()) < 2)
        addChild(new Label(0.04f,defenderY-flagH-0.05f,
                           0.26f,TextWidget.defaultFontScale, failDesc));

      phase = 1;
    } else {
      // go straight to the summary screen
      resolveBattle(false);
    }
  }

  @Override
  public final void onButtonClick(Button button) {
    if (button == attackButton) {
      resolveBattle(false);
    } else if (button == confirmButton) {
      // DISMISS...
      Game.getInstance().setState(1);
      // Dismissing also clears the army selection, both after Cancel on the preview and after Okay
      // on the results.
      GameController.getInstance().deselectArmy();
    } else if (button == skirmishButton) {
      resolveBattle(true);
    }
  }
}
