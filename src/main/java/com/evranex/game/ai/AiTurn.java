/*
 * playTurn walks copies of the nation's units and towns. It calls act on each unit until that unit
 * has nothing left to do, then asks each town for a new unit, and reports progress as the share of
 * units and towns handled. act picks one action per call and may use moveTo, which searches the
 * path, moves the unit, charges the cost and tries the conquest. Every change runs under game.lock
 * and every pause runs outside it. setNation must be called before playTurn.
 */
package com.evranex.game.ai;

import com.evranex.battle.Battle;
import com.evranex.battle.BattleOdds;
import com.evranex.engine.core.control.listener.AiListener;
import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.engine.core.map.MapCell;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.nation.Nation;
import com.evranex.game.path.Pathfinder;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.MapRenderer;

import java.util.Vector;

/**
 * Plays the turn of one computer nation. Each unit attacks an enemy in range when the odds are at
 * least even, else takes a reachable enemy town, else marches on the nearest enemy town or unit.
 * Then every town builds what its gold allows.
 */
public final class AiTurn {
	/**
	 * Told of every unit move, attack and new unit, with the tile involved.
	 */
	private final AiListener listener;
	private Nation nation;

	public AiTurn(AiListener listener) {
		this.listener = listener;
	}

	public final void setNation(Nation nation) {
		this.nation = nation;
	}

	/**
	 * Plays the whole turn. The caller must not hold game.lock: every action takes it, and the
	 * pauses between actions run outside it so the map keeps drawing.
	 */
	public final void playTurn() {
		Game game = Game.getInstance();
		Vector<MovableUnit> units;
		Vector<Town> towns;
		synchronized (game.lock) {
			// The loops walk copies, so edits to the nation's own lists during the turn do not
			// disturb them; a unit killed meanwhile is still visited and skipped by its isAlive
			// check.
			units = new Vector<MovableUnit>(nation.getUnits());
			towns = new Vector<Town>(nation.getTowns());
		}
		// With no units and no towns both loops are skipped, so the division by a zero total never
		// runs.
		float total = units.size() + towns.size();
		int done = 0;
		game.setProgress(0f);
		for (MovableUnit unit : units) {
			// One action per step, until the unit is dead, spent or finds nothing to do.
			int delay;
			do {
				synchronized (game.lock) {
					delay = unit.isAlive() && unit.getRemainingMoves() > 0 ? act(game, unit) : 0;
				}
				pause(delay);
			} while (delay > 0);
			game.setProgress(++done / total);
		}
		for (Town town : towns) {
			MovableUnit built = null;
			synchronized (game.lock) {
				// A negative type means the gold buys nothing; spawnArmy may still return null,
				// and only a built unit earns a pause.
				int type = MovableUnit.rollUpgradeType(town.getGold(), false);
				if (type >= 0) {
					built = GameController.spawnArmy(town, type);
				}
				if (built != null) {
					listener.onMove(built, built.getColumn(), built.getRow());
				}
			}
			pause(built != null ? MapRenderer.aiBuildDelay : 0);
			game.setProgress(++done / total);
		}
	}

	/**
	 * Does one thing with the unit. Returns the pause that should follow, or 0 if it did nothing.
	 */
	private int act(Game game, MovableUnit unit) {
		int column = unit.getColumn(), row = unit.getRow();
		Vector<Coordinate> enemies = new Vector<Coordinate>();
		MovableUnit target = null;
		// Starting at 0.5 admits only odds of at least even, and the >= lets a later enemy with
		// equal odds replace an earlier one. Example: scores 3 against 2 give a share of 0.6.
		float bestShare = 0.5f;
		for (Nation other : game.nations) {
			if (!nation.isAtWarWith(other)) {
				continue;
			}
			for (MovableUnit enemy : other.getUnits()) {
				int c = enemy.getColumn(), r = enemy.getRow();
				enemies.add(new Coordinate(c, r));
				if (MapUtil.distance(column, row, c, r) <= 2 && game.isInAttackRange(unit, c, r)) {
					BattleOdds odds = Battle.preview(unit, enemy);
					float share = odds.getAttackerScore() / (odds.getAttackerScore() + odds.getDefenderScore());
					if (share >= bestShare) {
						bestShare = share;
						target = enemy;
					}
				}
			}
			for (Town town : other.getTowns()) {
				enemies.add(new Coordinate(town.getColumn(), town.getRow()));
			}
		}
		// attack the best target, as the battle panel's attack button does
		if (target != null) {
			// The target's tile is read before the move, and that tile, not the unit's new one,
			// goes to the listener.
			int c = target.getColumn(), r = target.getRow();
			if (MapUtil.distance(column, row, c, r) > 1) {
				GameController.moveArmy(unit, target);
			}
			else {
				GameController.moveArmyWithoutBattle(unit, target);
			}
			listener.onMove(unit, c, r);
			return MapRenderer.aiAttackDelay;
		}
		// A unit that cannot move, or a nation with no enemy left, ends this unit's actions.
		if (!unit.canMove() || enemies.isEmpty()) {
			return 0;
		}
		// take an enemy town within reach; every step costs at least one move
		for (Nation other : game.nations) {
			if (nation.isAtWarWith(other)) {
				for (Town town : other.getTowns()) {
					if (MapUtil.distance(column, row, town.getColumn(), town.getRow()) <= unit.getRemainingMoves()
							&& moveTo(game, unit, town.getColumn(), town.getRow())) {
						return MapRenderer.aiMoveDelay;
					}
				}
			}
		}
		// march to the free tile in reach that is nearest to the nearest enemy town or unit
		Coordinate goal = null;
		int goalDistance = Integer.MAX_VALUE;
		// enemies is not empty here, so goal is always set by this loop.
		for (Coordinate c : enemies) {
			int d = MapUtil.distance(column, row, c.getColumn(), c.getRow());
			if (d < goalDistance) {
				goal = c;
				goalDistance = d;
			}
		}
		// goalDistance now works as the bar for the step: a tile is chosen only if it is strictly
		// closer to the goal than the unit is now, so the start tile is never picked. Example:
		// with the goal 5 away and reachable tiles 4 and 3 away, the tile 3 away wins.
		Coordinate step = null;
		GameMap map = GameMap.getInstance();
		for (Coordinate c : Pathfinder.getInstance().reachable(column, row, unit.getRemainingMoves(), nation, unit)) {
			int d = MapUtil.distance(c.getColumn(), c.getRow(), goal.getColumn(), goal.getRow());
			// a foreign town would be conquered on entry, so only own towns are passed through
			MapCell cell = map.getCellAt(c.getColumn(), c.getRow());
			// Cells are only ever filled by setTown, so a non-null cell is cast to Town.
			if (d < goalDistance && map.getUnitAt(c.getColumn(), c.getRow()) == null
					&& (cell == null || ((Town) cell).getOwner() == nation)) {
				step = c;
				goalDistance = d;
			}
		}
		return step != null && moveTo(game, unit, step.getColumn(), step.getRow()) ? MapRenderer.aiMoveDelay : 0;
	}

	/**
	 * Moves the unit as GameController.moveSelectedArmyTo does, spending the path cost, and
	 * conquers a town on the target tile. Returns false if the tile cannot be reached this turn.
	 */
	private boolean moveTo(Game game, MovableUnit unit, int column, int row) {
		PathResult path = Pathfinder.getInstance().findPath(
				game, unit.getColumn(), unit.getRow(), column, row, nation, unit);
		// findPath gives the cheapest path whatever moves are left; isReachable then decides
		// whether this unit can take it this turn.
		if (path == null || !game.isReachable(unit, column, row, path)) {
			return false;
		}
		GameMap.getInstance().moveUnit(unit, column, row);
		// The position changes first, then the cost is charged and the listener told, and the
		// conquest check runs last, on the new tile.
		unit.setRemainingMoves(unit.getRemainingMoves() - path.getCost(game, 1));
		listener.onMove(unit, column, row);
		GameController.tryConquerTown(unit, false, false);
		return true;
	}

	/**
	 * An interrupt ends the pause early and the turn goes on; 0 or less skips sleeping.
	 */
	private static void pause(int ms) {
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			}
			catch (InterruptedException e) {
			}
		}
	}
}
