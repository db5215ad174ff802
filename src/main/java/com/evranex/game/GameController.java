/*
 * Turns taps on map tiles into game actions for the current nation: selecting an army or town,
 * moving along a found path, attacking a unit in range, and conquering towns that may spawn
 * rebels. A single lazily created instance keeps the selection state: the selected army, the
 * pending attack target, the cycle cursor and the confirmation dialog. The static helpers act
 * through the Game and GameMap singletons. A plain move runs onTileSelected, then
 * moveSelectedArmyTo, then tryConquerTown, which either shows a conquest message or calls
 * broadcastConquest at once. It also starts the AI turn loop on its own thread and opens external
 * store and sharing pages.
 */
package com.evranex.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.evranex.britannia_free.R;
import com.evranex.map.MapUtil;
import com.evranex.engine.core.map.MapCell;
import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.game.action.AttackAction;
import com.evranex.game.action.ConquestDialogAction;
import com.evranex.game.action.DeclareWarAction;
import com.evranex.battle.Battle;
import com.evranex.battle.BattleOdds;
import com.evranex.event.TownConqueredEvent;
import com.evranex.event.UnitKilledEvent;
import com.evranex.map.GameMap;
import com.evranex.map.Town;
import com.evranex.map.visibility.AttackRange;
import com.evranex.game.nation.Nation;
import com.evranex.game.path.Pathfinder;
import com.evranex.model.city.Legion;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.MapRenderer;
import com.evranex.view.battle.MessageDialog;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Handles the player's input on the map: selecting armies and towns,
 * moving, attacking and conquering.
 */
public final class GameController implements Runnable {
	/**
	 * Filled on the first getInstance call; the constructor is private, so getInstance is the only
	 * way to obtain a controller.
	 */
	private static GameController instance = null;
	/**
	 * Thread that executes run() for the AI turns; each startAiTurn call replaces it with a new
	 * thread.
	 */
	Thread aiThread;
	/** Army that is currently selected. */
	MovableUnit selectedArmy = null;
	/**
	 * Army which has been selected by the user as a target.
	 */
	MovableUnit pendingTarget = null;
	/**
	 * Cursor for cycleToNextArmy: the army it last selected, or null to restart from the first
	 * army with moves left.
	 */
	MovableUnit currentArmy = null;
	/**
	 * Confirmation dialog built by onTileSelected before an attack on an ally or on a nation not
	 * at war; read through getDialog.
	 */
	private MessageDialog dialog = null;
	
	private GameController() {
		
	}
	
	/**
	 * Clears all army selections.
	 */
	public final void clearSelection() {
		this.selectedArmy = null;
		this.pendingTarget = null;
		currentArmy = null;
	}
	
	
	/**
	 * Creates the controller on the first call and returns that same object on every later call.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}
	
	/**
	 * Publishes a finished conquest. Both owners' visibility is refreshed first. Then, between
	 * beginConquest and endConquest, the global visibility is refreshed and every nation except
	 * the new owner receives a TownConqueredEvent for the town and unit.
	 */
	public static void broadcastConquest(MovableUnit unit, Town town, Nation oldOwner, Nation newOwner) {
		Game game = Game.getInstance();
		game.refreshVisibility(oldOwner);
		game.refreshVisibility(newOwner);
		game.beginConquest();
		game.refreshVisibility();
		for (Nation n : game.nations) {
			if (n.equals(newOwner)) {
				continue;
			}
			n.postEvent(new TownConqueredEvent(town, unit));
		}
		game.endConquest();
	}
	
	/**
	 * Conquers the town under the unit when it belongs to another nation, and returns true only in
	 * that case. A failed check returns false; when hide is set it also clears the current event,
	 * disallows further action and refreshes visibility. On success the town changes owner and
	 * rebels may spawn for the old owner. Then either a message dialog is shown (showDialog) or
	 * broadcastConquest runs at once, and in both cases the unit's moves drop to 0.
	 */
	public static boolean tryConquerTown(MovableUnit unit, boolean hide, boolean showDialog) {
		Game game = Game.getInstance();
		GameMap map = GameMap.getInstance();
		MapCell cell = map.getCellAt(unit.getColumn(), unit.getRow());
		// Any cell that is not a Town, including no cell at all, cannot be conquered.
		if (cell == null || !(cell instanceof Town)) {
			if (hide) {
				game.setCurrentEvent(null);
				game.setActionAllowed(false);
				game.refreshVisibility();
			}
			return false;
		}
		Town town = (Town)cell;
		// Standing on a town the unit's own nation already owns is not a conquest.
		if (unit.getOwner().equals(town.getOwner())) {
			if (hide) {
				game.setCurrentEvent(null);
				game.setActionAllowed(false);
				game.refreshVisibility();
			}
			return false;
		}
		Nation oldOwner = town.getOwner();
		Nation newOwner = unit.getOwner();
		
		// Ownership moves from the old owner's town list to the new owner's before rebels spawn,
		// and the rebels are created for the nation that just lost the town.
		oldOwner.removeTown(town);
		town.setOwner(newOwner);
		newOwner.addTown(town);
		int rebels = 0;
		// if necessary, spawn rebels.
		if (town.getPopulation() > 1) {
			// Integer half of the population before it shrinks by one. Population 5 gives 2 rebels
			// and leaves 4; population 3 gives 1 and leaves 2; populations 0 and 1 spawn none and
			// keep their size.
			int rebelCount = town.getPopulation() / 2;
			town.setPopulation(town.getPopulation() - 1);
			// create rebels
			for (int i = 1; i <= rebelCount; i++) {
				int rebelTypeId = MovableUnit.TYPE_SPEARMAN;
				// The rebel is a bowman when nextFloat() is below 0.5, otherwise a spearman.
				if (game.nextFloat() * 2 < 1) {
					rebelTypeId = MovableUnit.TYPE_BOWMAN;
				}
				MovableUnit rebelTroop = MovableUnit.createUnit(rebelTypeId, oldOwner);
				// The rebel is registered with the old owner before a spot is searched, and is
				// removed again below if no spot is found.
				oldOwner.addUnit(rebelTroop);
				// Starts at the town tile, is passed to findSpawnPoint, and is read back as the
				// spawn position.
				Coordinate dstSpawn = new Coordinate(town.getColumn(), town.getRow());
				// first attempt with range 1
				boolean hasFoundSafeSpawnPoint = game.findSpawnPoint(
						town.getColumn(), town.getRow(),
						1, dstSpawn, oldOwner
					);
				if (!hasFoundSafeSpawnPoint) {
					// second attempt with range 2
					hasFoundSafeSpawnPoint = game.findSpawnPoint(
						town.getColumn(), town.getRow(),
						2, dstSpawn, oldOwner
					);
				}
				// Only placed rebels are counted, so the message reports just the ones that appear
				// on the map.
				if (hasFoundSafeSpawnPoint) {
					rebelTroop.setPosition(dstSpawn.getColumn(), dstSpawn.getRow());
					map.addUnit(rebelTroop);
					rebels++;
				}
				else {
					oldOwner.removeUnit(rebelTroop);
				}
			}
		}
		if (showDialog) {
			// Population is read after the rebel decrement; only a population of 0 at this point
			// is described as a village.
			String message = 
				town.getPopulation() > 0 ? 
					("$999" + oldOwner.getAdjective() + "$666 town of $999" + town.getName() + "$666") :
					("A $999" + oldOwner.getAdjective() + "$666 village");
			message += " was conquered by $999" + newOwner.getAdjective() + " " + unit.getDisplayName() + "$666!";
			String rebelString = null;
			// Singular wording for exactly one rebel, plural otherwise; the rebel line is left out
			// entirely when none were placed.
			if (rebels > 0) {
				String verb = "fighters swear";
				if (rebels == 1) {
					verb = "fighter swears";
				}
				rebelString = 
					"$595" + rebels + " $999" 
					+ oldOwner.getAdjective() + "$666 resistance " 
					+ verb + " to reoccupy $999" + town.getName() + "$666.";
			}
			if (rebelString != null) {
				message += "\r\r" + rebelString;
			}
			// When the dialog is shown, broadcastConquest is not called here; the
			// ConquestDialogAction receives the same unit, town and both owners.
			game.showMessage(message, new ConquestDialogAction(unit, town, oldOwner, newOwner));
			if (town.getPopulation() > 0) {
				game.setDialogIcon(80);
			}
			else {
				game.setDialogIcon(82);
			}
			game.setState(3);
		}
		else {
			broadcastConquest(unit, town, oldOwner, newOwner);
		}
		// conquering uses up the remaining moves
		unit.setRemainingMoves(0);
		return true;
	}
	
	/**
	 * Refreshes the visibility of the unit's nation and disallows further action; the move and
	 * battle code uses it for the side that won.
	 */
	private static void finishArmyMove(MovableUnit unit) {
		Game game = Game.getInstance();
		game.refreshVisibility(unit.getOwner());
		game.setActionAllowed(false);
	}
	
	/**
	 * Refreshes visibility only and leaves the action flag alone; used for the losing side.
	 */
	private static void refreshNation(MovableUnit unit) {
		Game game = Game.getInstance();
		game.refreshVisibility(unit.getOwner());
	}
	
	/**
	 * Resolves the fight with Battle.skirmishWithPursuit.
	 */
	public static void moveArmy(MovableUnit movingUnit, MovableUnit defendingUnit) {
		resolveMove(movingUnit, defendingUnit, true);
	}
	
	/**
	 * Same as moveArmy, but resolves the fight with Battle.skirmish instead of
	 * skirmishWithPursuit.
	 */
	public static void moveArmyWithoutBattle(MovableUnit movingUnit, MovableUnit defendingUnit) {
		resolveMove(movingUnit, defendingUnit, false);
	}
	
	/**
	 * Runs one skirmish between the two units, spends the mover's moves and marks both units as
	 * having fought. It then refreshes the winner's nation (also disallowing action), then the
	 * loser's, then the global view. A UnitKilledEvent goes to the defender's owner only when the
	 * attacker won and the defender died.
	 */
	private static void resolveMove(MovableUnit movingUnit, 
			MovableUnit defendingUnit,
			boolean doSkirmish) {
		Game game = Game.getInstance();
		BattleOdds battleOdds = null;
		if (doSkirmish) {
			battleOdds = Battle.skirmishWithPursuit(movingUnit, defendingUnit);
		}
		else {
			battleOdds = Battle.skirmish(movingUnit, defendingUnit);
		}
		// All moves are spent unless the defender died and the mover is a Legion that had not
		// fought. In that case it loses 2 moves, with a floor of 0 (5 becomes 3, 1 becomes 0).
		// The fought flag is read here, before it is set below.
		if (defendingUnit.isAlive() || !(movingUnit instanceof Legion) 
				|| movingUnit.hasFought()) {
			movingUnit.setRemainingMoves(0);
		}
		else {
			// don't spend all move points.
			int points = movingUnit.getRemainingMoves() - 2;
			if (points < 0) {
				points = 0;
			}
			movingUnit.setRemainingMoves(points);
		}
		movingUnit.setFought(true);
		defendingUnit.setFought(true);
		if (battleOdds.attackerWins()) {
			// Both nations' fog of war is brought up to date, the winner's first; the current
			// nation stays.
			finishArmyMove(movingUnit);
			refreshNation(defendingUnit);
			// tell the owner that the defending army was killed
			if (!defendingUnit.isAlive()) {
				defendingUnit.getOwner().postEvent(new UnitKilledEvent(defendingUnit, movingUnit));
			}
		}
		else {
			finishArmyMove(defendingUnit);
			refreshNation(movingUnit);
		}
		// Runs for both outcomes, after the per-nation refreshes.
		game.refreshVisibility();
	}
	
	/**
	 * Resolve a battle without moving the army onto the target
	 * tile.
	 * @param attacker
	 * @param defender
	 */
	public static void resolveBattle(MovableUnit attacker, MovableUnit defender) {
		BattleOdds battleOdds = null;
		// A defender at distance 1 is fought with Battle.attack; any other distance uses
		// Battle.assault.
		boolean isAdjacent = MapUtil.distance(
				attacker.getColumn(), attacker.getRow(),
				defender.getColumn(), defender.getRow()) == 1;
		if (isAdjacent) {
			battleOdds = Battle.attack(attacker, defender);
		}
		else {
			battleOdds = Battle.assault(attacker, defender);
		}
		// attacking uses up the remaining moves
		attacker.setRemainingMoves(0);
		attacker.setFought(true);
		defender.setFought(true);
		// Only a defender win updates visibility here; an attacker win changes no visibility or
		// action flag in this method.
		if (!battleOdds.attackerWins()) {
			finishArmyMove(defender);
			refreshNation(attacker);
		}
	}

	/**
	 * Moves the selected army onto the tile and charges the path's cost (getCost(game, 1)), or all
	 * remaining moves when no path is given. It then tries to conquer a town there with hiding and
	 * the dialog enabled. Returns tryConquerTown's result, so true means a town was taken;
	 * selectedArmy must be set.
	 */
	public final boolean moveSelectedArmyTo(int column, int row, PathResult path) {
		boolean success = false;
		Game game = Game.getInstance();
		GameMap map = GameMap.getInstance();
		// The unit is moved before the conquest check because tryConquerTown reads the unit's own
		// column and row.
		map.moveUnit(this.selectedArmy, column, row);
		if (path != null) {
			this.selectedArmy.setRemainingMoves(this.selectedArmy.getRemainingMoves() - path.getCost(game, 1));
		}
		else {
			this.selectedArmy.setRemainingMoves(0);
		}
		success = GameController.tryConquerTown(this.selectedArmy, true, true);
		System.gc();
		return success;
	}
	
	/**
	 * Handles a tap on a tile. It returns true only when a selected army moved, conquered a town
	 * and action is still allowed; every dialog, choice, attack setup or plain selection returns
	 * false. With an army selected, the tap is tried first as a move along a found path, then as
	 * an attack in range. If neither applies, the army is deselected and the tap selects the
	 * tile's own unit or town instead. The method is synchronized, so taps are handled one at a
	 * time.
	 */
	public synchronized final boolean onTileSelected(int column, int row) {
		Game game = Game.getInstance();
		GameMap map = GameMap.getInstance();
		if (!map.isInBounds(column, row)) {
			return false;
		}
		if (this.selectedArmy != null) {
			// Any tap made while an army is selected clears the current event, such as the attack
			// range set by selectArmy.
			game.setCurrentEvent(null);
			// Tapping the selected army's own tile deselects it.
			if (selectedArmy.getColumn() == column && selectedArmy.getRow() == row) {
				// not a movement
				this.selectedArmy = null;
				return false;
			}
			// check whether the tile is accessible
			PathResult path = Pathfinder.getInstance().findPath(
					game, selectedArmy.getColumn(), selectedArmy.getRow(), column, row, 
					game.getCurrentNation(), selectedArmy);
			// A move needs a path and also Game.isReachable's approval; otherwise the tap is
			// checked as an attack.
			if (path != null && game.isReachable(this.selectedArmy, column, row, path)) {
				
				// is there a foreign town on the tile?
				MapCell target = map.getCellAt(column, row);
				if (target != null && target instanceof Town) {
					Town town = (Town)target;
					Nation owner = town.getOwner();
					// no need to warn if the player moves to his/her own town
					if (!owner.equals(game.getCurrentNation())) {
						if (owner.isAlliedWith(game.getCurrentNation())) {
							String message = "$666Are you sure that you want to attack the "
								+ "$999allied $666"
								+ (town.getPopulation() > 0 ? 
										"town of $999" + town.getName() + "$666" : "village")
								+ "? The $999"	+ owner.getAdjective() + "$666 people will "
								+ "surely consider that as a declaration of war!";
							// The move stops here. The dialog keeps an AttackAction built from the
							// town and the army, and selectedArmy stays set.
							this.dialog = MessageDialog.of(message
								,
								80, "Attack!", new AttackAction(town, selectedArmy)
							);
							game.setState(9);
							return false;
						}
						// we attack a neutral town
						else if (!owner.isAtWarWith(game.getCurrentNation())) {
							String message = "$666Are you sure that you want to attack the "
								+ "$999neutral $666"
								+ (town.getPopulation() > 0 ? 
										"town of $999" + town.getName() + "$666" : "village")
								+ "? The $999"	+ owner.getAdjective() + "$666 people will "
								+ "surely consider that as a declaration of war!";
							this.dialog = MessageDialog.of(message
								,
								80, "Attack!", new AttackAction(town, selectedArmy)
							);
							game.setState(9);
							return false;
						}
					}
				}
				boolean success = this.moveSelectedArmyTo(column, row, path);
				// The selection is cleared after the move whatever the result.
				this.selectedArmy = null;
				// A false action flag after the move overrides a successful conquest result.
				if (!game.actionAllowed) {
					return false;
				}
				return success;
			}
			else if (game.isInAttackRange(this.selectedArmy, column, row)) {
				// An empty tile in attack range is not an attack; control falls through to
				// deselecting.
				MovableUnit defender = map.getUnitAt(column, row);
				if (defender != null) {
					// warn before attacking a nation we are not at war with
					if (game.getCurrentNation().isAlliedWith(defender.getOwner())) {
						String message = "$666Are you sure that you want to declare a war against "
							+ "our allies, the $999" + defender.getOwner().getName() + 
								"$666, by attacking their $999" + 
								defender.getDisplayName() + "$666? ";
						this.dialog = MessageDialog.of(message
							, MapRenderer.iconIdForType(defender.getTypeId())
							, "Attack!", new DeclareWarAction(defender, selectedArmy)
						);
						game.setState(9);
						return false;
					}
					else if (!game.getCurrentNation().isAtWarWith(defender.getOwner())) {
						String message = "$666Are you sure that you want to declare a war against "
							+ "the $999" + defender.getOwner().getName() + 
								"$666, by attacking their $999" + 
								defender.getDisplayName() + "$666? They are not currently in war "
								+ "with us.";
						this.dialog = MessageDialog.of(message
							, MapRenderer.iconIdForType(defender.getTypeId())
							, "Attack!", new DeclareWarAction(defender, selectedArmy)
						);
						game.setState(9);
						return false;
					}
					// At war: the defender is stored as pendingTarget and the state changes; this
					// method does not start the fight itself.
					this.pendingTarget = defender;
					game.setState(2);
					System.gc();
					return false;
				}
			}
			// Neither a move nor an attack applied, so the tap continues below as a new selection.
			this.selectedArmy = null;
		}
		MovableUnit unit = map.getUnitAt(column, row);
		MapCell cell = map.getCellAt(column, row);
		// the tile can be both occupied by a city and an army
		// if the army isn't currently exhausted. Display a choice dialog
		// in this case.
		if (unit != null && cell != null && unit.getOwner().equals(game.getCurrentNation())) {
			// A unit with 0 moves could not be selected anyway, so the tile falls through to town
			// selection.
			if (unit.getRemainingMoves() == 0) {
				unit = null;
			}
			else {
				// The choices are the cell first, then the unit, in the order they are passed to
				// showChoices.
				Collection choices = new Vector();
				choices.add(cell);
				choices.add(unit);
				game.showChoices(choices);
				game.setState(8);
				System.gc();
				return false;
			}
		}
		if (unit != null) {
			// only trigger selection for the current nation
			if (unit.getOwner().equals(game.getCurrentNation())) {
				selectArmy(unit, false);
			}
		}
		if (cell != null && cell instanceof Town) {
			Town town = (Town)cell;
			// only trigger selection for the current nation
			if (town.getOwner().equals(game.getCurrentNation())) {
				selectTown(town);
			}
		}
		System.gc();
		return false;
	}
	
	/** Highlight the specified tile.
	 * This method is a wrapper for a method in Game. */
	public static void highlightTile(int column, int row) {
		Game.getInstance().highlightTile(column, row);
	}
	
	public void setPendingTarget(MovableUnit unit) {
		this.pendingTarget = unit;
	}
	
	/** Clear highlighted tile.
	 * This method is a wrapper for a method in Game. */
	public static void clearTileHighlight(int column, int row) {
		Game.getInstance().clearHover(column, row);
	}
	
	/** Spawns an army in a town.
	 * This method is a wrapper for a method in Game. */
	public static MovableUnit spawnArmy(Town town, int type) {
		return Game.getInstance().spawnArmy(town, type);
	}
	
	public final void setSelectedArmy(MovableUnit unit) {
		this.selectedArmy = unit;
	}
	
	/** Select a movable unit.
	 * @return Whether the army has moves left and was selected.
	 */
	public final boolean selectArmy(MovableUnit unit, boolean centerOnSelection) {
		Game game = Game.getInstance();
		if (unit.getRemainingMoves() > 0) {
			// Shows the unit's attack range, centred on its position, as the current event.
			game.setCurrentEvent(
				new AttackRange(
						unit,
						unit.getColumn(),
						unit.getRow()
				)
			);
			this.selectedArmy = unit;
			if (centerOnSelection) {
				GameController.highlightTile(unit.getColumn(), unit.getRow());
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	/** Select a town and show its production screen. */
	public static void selectTown(Town town) {
		Game game = Game.getInstance();
		game.selectTown(town);
		game.setState(6);
	}

	
	/** Saves the preferences before the app leaves for a link. */
	public static void prepareLink() {
		Game game = Game.getInstance();
		game.saveState(game.getPreferences());
	}
	
	/** Open the website in an external application. */
	public static void openWebsite() {
		Game game = Game.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("http://www.gamestudio.example"));
		game.getActivity().startActivity(intent);
	}
	
	/** Open the store page of the main app. */
	public static void openMarketPage() {
		Game game = Game.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=com.example.gamestudio"));
		game.getActivity().startActivity(intent);
	}
	
	/** Open the store page of this game. */
	public static void openBritanniaMarketPage() {
		Game game = Game.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=com.example.gamestudio.game"));
		game.getActivity().startActivity(intent);
	}
	
	/**
	 * Shares the store link with an installed Facebook app,
	 * or with the Facebook web sharer if there is none.
	 */
	public static void shareOnFacebook() {
		final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.gamestudio.game";
		Intent intent=new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, playStoreUrl);
	    Game game = Game.getInstance();
		// Lists every activity that accepts this plain-text share intent; the loop takes the first
		// one whose class name contains the lowercase word facebook.
		List<ResolveInfo> resInfo=game.getActivity().getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
	    Intent shareIntent=null;
	    for(ResolveInfo ri:resInfo){
	    	if(!ri.activityInfo.name.contains("facebook")) {
	    		continue;
	    	}
	    	ActivityInfo activity=ri.activityInfo;
            ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because the intent is started from the application context
            // rather than from the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(name);
            shareIntent=intent;
            break;
	    }
	    if (shareIntent != null) {
	    	game.getActivity().getApplicationContext().startActivity(shareIntent);
	    }
	    else {
			// Fallback: the store link is URL-encoded into the sharer query and opened as a view
			// intent from the activity.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(playStoreUrl)));
			game.getActivity().startActivity(intent);
	    }
	}
	
	/**
	 * Shares a text resource followed by the store link. It uses the native app when
	 * createTwitterIntent finds one; otherwise it opens a web intent in which the text and the
	 * link are separate URL-encoded parameters.
	 */
	public static void shareOnTwitter() {
		final Game game = Game.getInstance();
		final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.gamestudio.game";
		
		String text = game.getString(R.string.sharing_text_britannia);
		
		final String message = text + " " + playStoreUrl;
		Intent intent = createTwitterIntent(message);
		if (intent != null) {
			game.getActivity().getApplicationContext().startActivity(intent);
	    }
	    else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text)
					+ "&url=" + URLEncoder.encode(playStoreUrl)));
			game.getActivity().startActivity(intent);
	    }
	}
	
	/**
	 * Builds a plain-text share intent aimed at the activity whose class name equals
	 * com.twitter.android.PostActivity exactly. Returns null when no installed activity matches.
	 */
	private static Intent createTwitterIntent(String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
	    Game game = Game.getInstance();
		List<ResolveInfo> resInfo=game.getActivity().getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
	    for(ResolveInfo ri:resInfo){
	    	if(!"com.twitter.android.PostActivity".equals(ri.activityInfo.name)) {
	    		continue;
	    	}
	    	ActivityInfo activity=ri.activityInfo;
            ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(name);
            return intent;
	    }
	    return null;
	}
	
	/**
	 * Clears the selected army, switches the game state and starts a new thread that executes
	 * run(); the caller returns at once while the AI plays.
	 */
	public final void startAiTurn() {
		this.selectedArmy = null;
		Game game = Game.getInstance();
		game.setState(5);
		aiThread = new Thread(this);
		aiThread.start();
	}

	@Override
	public final void run() {
		Game game = Game.getInstance();
		// Returns only once playNextTurn reports false.
		while (game.playNextTurn()) {
			Log.d("GameStudio", "AI turn complete, changing to next player.");
		}
		System.gc();
	}
	
	public final MovableUnit getSelectedArmy() {
		return this.selectedArmy;
	}
	
	public final void deselectArmy() {
		this.selectedArmy = null;
	}
	
	public final MovableUnit getPendingTarget() {
		return this.pendingTarget;
	}

	public final MessageDialog getDialog() {
		return dialog;
	}

	public final void setDialog(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Selects the current nation's next army with moves left, searching after currentArmy in the
	 * unit order and then wrapping to the start. A dead currentArmy is dropped and the search
	 * starts again from the first army. Example: with units A (0 moves), B (2) and C (1),
	 * currentArmy B selects C, and the call after that selects B on the wrap.
	 */
	public final void cycleToNextArmy() {
		Game game = Game.getInstance();
		Collection<MovableUnit> armies = game.getCurrentNation().getUnits();
		if (currentArmy != null) {
			if (!currentArmy.isAlive()) {
				currentArmy = null;
			}
			else {
				boolean found = false;
				for (MovableUnit candidate : armies) {
					if (candidate.equals(currentArmy)) {
						found = true;
						continue;
					}
					// In this pass only units after currentArmy qualify.
					if (found && candidate.getRemainingMoves() > 0) {
						currentArmy = candidate;
						selectArmy(candidate, true);
						return;
					}
				}
				// wrap around to the start of the list
				for (MovableUnit candidate : armies) {
					// The wrap got back to currentArmy without another candidate, so the cursor is
					// reset and nothing is selected.
					if (candidate.equals(currentArmy)) {
						currentArmy = null;
						return;
					}
					if (found && candidate.getRemainingMoves() > 0) {
						currentArmy = candidate;
						selectArmy(candidate, true);
						return;
					}
				}
			}
		}
		if (currentArmy == null) {
			for (MovableUnit candidate : armies) {
				if (candidate.getRemainingMoves() > 0) {
					currentArmy = candidate;
					selectArmy(candidate, true);
					return;
				}
			}
			// No army has moves left.
			currentArmy = null;
		}
		else {
			// Reached when currentArmy is alive but no longer in the unit list; the cursor is
			// cleared so the next call starts over.
			currentArmy = null;
		}
	}

	
}
