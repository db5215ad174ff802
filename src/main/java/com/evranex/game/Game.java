/*
 * Central singleton that owns the game state and the turn loop. The UI calls startGame or
 * continueGame, a worker thread builds or loads the scenario, and playNextTurn then moves
 * currentPlayer round-robin, running startTurn for each nation and handing AI nations to their
 * controller. Screen changes are requested through setState and through plain fields such as
 * hoverX or dialogMessage, which the renderer reads on a later frame. Settings come from
 * SharedPreferences, which loadPreferences must supply before applySettings, saveState or
 * getCampaignProgress run.
 */
package com.evranex.game;

import android.content.SharedPreferences;

import com.evranex.battle.BattleOdds;
import com.evranex.condition.ConditionSet;
import com.evranex.engine.core.event.Event;
import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.engine.core.map.MapCell;
import com.evranex.engine.ui.Viewport;
import com.evranex.game.event.Callback;
import com.evranex.game.nation.FogMap;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.map.visibility.AttackRange;
import com.evranex.map.visibility.MapEvent;
import com.evranex.model.city.MovableUnit;
import com.evranex.order.Order;
import com.evranex.scenario.ScenarioBuilder;
import com.evranex.scenario.ScenarioLoader;
import com.evranex.scenario.campaign.Campaign;
import com.evranex.view.GameActivity;
import com.evranex.view.MapRenderer;

import java.util.Collection;
import java.util.Random;
import java.util.Vector;

/**
 * The running game: nations, turn and year, screen state, settings and the rules that need the
 * whole picture. It is shared by the UI thread, the GL thread (which holds lock for each frame),
 * the AI thread and the loader threads; game logic off the UI thread changes things under lock.
 */
public final class Game {
	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static Game instance;

	/** Time the app started; the menu may offer an update check shortly after it. */
	public static final long launchTime = System.currentTimeMillis();

	/**
	 * Fallbacks that applySettings uses when the settings screen has not written a key yet.
	 */
	public static final boolean defaultConfirmBattles = true;
	public static final boolean defaultConfirmEndTurn = true;
	public static final boolean defaultAllowScreenDimming = false;
	public static final boolean defaultDisplayPlayerColorForUnit = true;
	public static final boolean defaultCenterOnSelect = true;
	public static final boolean defaultCenterAfterMove = true;

	/** Held by the renderer for a whole frame and by the AI for each of its actions. */
	public final Object lock = new Object();
	/** nations[0] is the local player: the one saved in single player. */
	public Nation[] nations = new Nation[0];
	/**
	 * Number of nations taking turns. playNextTurn wraps currentPlayer modulo this count, so it
	 * must be at least 1 and no larger than nations.length.
	 */
	public int nationCount;
	/**
	 * Taken from GameMap.getInstance() once, when Game is constructed.
	 */
	public GameMap map = GameMap.getInstance();
	/** Set while a frame is drawn. */
	public boolean rendering;
	/** Makes the renderer build the current state's screen again. */
	public boolean stateReset;
	/** While set, the map is not drawn and has no status line. */
	public boolean busy;
	/** Whether a move that conquers a town may centre the map on it; off after a move or battle. */
	public boolean actionAllowed = true;
	/** A marker drawn at (cursorX, cursorY) in map space. */
	public boolean showCursor;
	public float cursorX, cursorY;
	public boolean hasBriefing;
	public String combatLog;
	/** The roll of the last real battle, shown in the about box. */
	public String battleDebugInfo = "";

	// settings, see applySettings
	public boolean alwaysShowBattlePreview, confirmEndTurn, screenOffAllowed, showOwnership;
	public boolean centerOnSelect, centerAfterMove;
	/**
	 * Read from setting_win_always_limit, and 75 when that key is absent.
	 */
	public int attackChanceLimit;

	private final Random random = new Random();
	private GameActivity activity;
	private SharedPreferences prefs;
	private ScenarioLoader loader;
	/**
	 * Volatile so that a state set on one thread is seen by the renderer's next frame without
	 * holding lock.
	 */
	private volatile int state;
	/**
	 * Written through setProgress and read through getProgress, possibly on different threads,
	 * hence volatile.
	 */
	private volatile float progress;
	private boolean inProgress, multiplayer;
	/** The nation that met its victory conditions; null while no game has ended. */
	private Nation winner;
	/**
	 * currentPlayer indexes nations, difficulty runs from 1 to 3, and year counts rounds and
	 * selects which orders run.
	 */
	private int currentPlayer, difficulty, campaignNumber, scenarioNumber, year;
	private Campaign scenario;
	/**
	 * Starts empty, so runOrders does nothing until a scenario supplies its orders.
	 */
	private Vector<Order> orders = new Vector<Order>();
	private Report report;
	private MapEvent currentEvent;
	private Town cityForScreen;
	private Collection dialogItems;
	private String dialogMessage;
	private int dialogIcon = -1;
	private Callback dialogCallback;
	private BattleOdds battleResult;
	// one-shot requests to the renderer, -1 when none
	private int hoverX = -1, hoverY = -1, touchX = -1, touchY = -1;

	public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}

	// ---- app lifecycle, preferences, strings

	/** Runs before init: stores the preferences and reads the settings. */
	public void loadPreferences(SharedPreferences p) {
		prefs = p;
		// applySettings reads prefs, so the field must be stored first.
		applySettings();
	}

	/** One-time set-up before the views exist. The loader needs the instance, so it comes here. */
	public void init() {
		loader = new ScenarioBuilder();
	}

	public void setActivity(GameActivity activity) {
		this.activity = activity;
	}

	public GameActivity getActivity() {
		return activity;
	}

	public SharedPreferences getPreferences() {
		return prefs;
	}

	/** Reads the settings the settings screen writes. */
	public void applySettings() {
		// The field names differ from their keys: alwaysShowBattlePreview comes from
		// setting_confirm_battles, and screenOffAllowed comes from setting_allow_screen_dimming.
		alwaysShowBattlePreview = prefs.getBoolean("setting_confirm_battles", defaultConfirmBattles);
		confirmEndTurn = prefs.getBoolean("setting_confirm_end_turn", defaultConfirmEndTurn);
		screenOffAllowed = prefs.getBoolean("setting_allow_screen_dimming", defaultAllowScreenDimming);
		showOwnership = prefs.getBoolean("setting_display_player_color_for_unit", defaultDisplayPlayerColorForUnit);
		attackChanceLimit = prefs.getInt("setting_win_always_limit", 75);
		centerOnSelect = prefs.getBoolean("setting_center_on_select", defaultCenterOnSelect);
		centerAfterMove = prefs.getBoolean("setting_center_after_move", defaultCenterAfterMove);
	}

	/** Saves the running game: slot 1 in single player, slot 2 in multiplayer. */
	public void saveState(SharedPreferences p, MapRenderer r) {
		SharedPreferences.Editor e = p.edit();
		// The loader writes the game into slot 2 or 1, and the in-progress flag is set afterwards
		// in the same editor, so both land in one commit.
		loader.saveGame(e, multiplayer ? 2 : 1, r);
		e.putInt(savedGameKey(multiplayer), 1);
		// commit writes synchronously, so the save is stored when saveState returns.
		e.commit();
	}

	/**
	 * Persists the end of a finished game: its saved game is gone, and a single-player win opens
	 * the next scenario of the campaign. Nothing is written while no game has ended, so pausing on
	 * the title screen keeps "Continue".
	 */
	public void saveState(SharedPreferences p) {
		if (winner == null) {
			return;
		}
		SharedPreferences.Editor e = p.edit();
		// Only the flag of this mode is cleared; the other mode's saved game is left alone.
		e.putInt(savedGameKey(multiplayer), 0);
		// Progress only moves forward, so replaying an earlier scenario never lowers it. A winner
		// with no controller is a human nation. For example, progress 2 and scenario 3 store 3.
		if (!multiplayer && winner.getController() == null && scenarioNumber > getCampaignProgress(campaignNumber)) {
			e.putInt("campaign" + campaignNumber + "_progress", scenarioNumber);
		}
		e.commit();
	}

	private static String savedGameKey(boolean multiplayer) {
		return multiplayer ? "multiplayer_game_in_progress" : "game_in_progress";
	}

	/** Number of scenarios of the campaign won so far. */
	public int getCampaignProgress(int campaign) {
		return prefs.getInt("campaign" + campaign + "_progress", 0);
	}

	/** This build is the free one: scenarios past the first stay locked. */
	public boolean isFreeVersion() {
		return true;
	}

	public String getString(int resId) {
		// Needs setActivity to have run, since the string comes from the activity.
		return activity.getString(resId);
	}

	public String getString(int resId, Object... args) {
		return activity.getString(resId, args);
	}

	// ---- screen state

	/** The renderer builds the state's screen on its next frame (states: see MapRenderer). */
	public void setState(int s) {
		state = s;
	}

	public int getState() {
		return state;
	}

	/** Shows the stored message (state 3), anew even if a message is open. */
	public void refreshUi() {
		stateReset = true;
		setState(3);
	}

	/** The message for state 3; the icon is reset to none and the callback runs on closing. */
	public void showMessage(String text, Callback cb) {
		dialogMessage = text;
		dialogCallback = cb;
		// Each new message drops the previous picture, so setDialogIcon has to come after
		// showMessage, not before it.
		dialogIcon = -1;
	}

	/** Texture of the message's picture, -1 for none. */
	public void setDialogIcon(int icon) {
		dialogIcon = icon;
	}

	public String getDialogMessage() {
		return dialogMessage;
	}

	public int getDialogIcon() {
		return dialogIcon;
	}

	public Callback getDialogCallback() {
		return dialogCallback;
	}

	/** The town and the army that share a tile, for the choice dialog (state 8). */
	public void showChoices(Collection items) {
		dialogItems = items;
	}

	public Collection getDialogItems() {
		return dialogItems;
	}

	/** The town whose screen state 6 shows. */
	public void selectTown(Town t) {
		cityForScreen = t;
	}

	public Town getCityForScreen() {
		return cityForScreen;
	}

	public Report getReport() {
		return report;
	}

	/** The overlay drawn over the map, or null. */
	public void setCurrentEvent(MapEvent e) {
		currentEvent = e;
	}

	public MapEvent getMapEvent() {
		return currentEvent;
	}

	/** Asks the renderer to scroll to the tile and mark it. */
	public void highlightTile(int column, int row) {
		hoverX = column;
		hoverY = row;
	}

	/** Replaces the scroll request; the renderer passes -1, -1 once it has scrolled. */
	public void clearHover(int x, int y) {
		hoverX = x;
		hoverY = y;
	}

	public int getHoverX() {
		return hoverX;
	}

	public int getHoverY() {
		return hoverY;
	}

	/** Replaces the request to mark a tile without scrolling; -1, -1 for none. */
	public void clearTouch(int x, int y) {
		touchX = x;
		touchY = y;
	}

	public int getTouchX() {
		return touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	public void setActionAllowed(boolean enabled) {
		actionAllowed = enabled;
	}

	/** Keeps the map from being drawn while a conquest is told to the nations. */
	public void beginConquest() {
		busy = true;
	}

	public void endConquest() {
		busy = false;
	}

	// ---- starting, loading, saving

	/** Shows the loading box and builds the scenario on a worker thread (GameStartTask). */
	public void startGame(int campaign, int scenario, boolean multiplayer, int difficulty) {
		setState(13);
		new Thread(new GameStartTask(this, campaign, scenario, multiplayer, difficulty)).start();
	}

	/**
	 * Shows the loading box and loads the saved game of the mode on a worker thread. The loader
	 * shows the turn before it starts the game, so it holds lock: frames and an end of turn wait
	 * until the game is complete.
	 */
	public void continueGame(final SharedPreferences p, final Viewport v, final boolean multiplayer) {
		// State 13 is set on the calling thread, before the worker starts.
		setState(13);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// resetGame, the load and the fog refresh run in this order under one lock, and
				// the fog refresh needs the loaded nations and map.
				synchronized (lock) {
					resetGame();
					loader.loadGame(p, multiplayer ? 2 : 1, v);
					refreshVisibility();
				}
			}
		}).start();
	}

	/** Drops what is left of the previous game before another is built. */
	public void resetGame() {
		// Setting winner back to null means saveState(p) writes nothing until the next game ends.
		inProgress = false;
		winner = null;
		currentEvent = null;
		actionAllowed = true;
	}

	public ScenarioLoader getScenarioLoader() {
		return loader;
	}

	/** After a new game or a load: the AI views are never saved, so they start undiscovered. */
	public void finishSetup() {
		for (Nation n : nations) {
			// A controller marks an AI nation; human nations, which have none, keep their saved
			// fog.
			if (n.getController() != null) {
				n.getFogMap().clear();
			}
		}
	}

	/** A new game: the human views start undiscovered too. */
	public void prepareNewGame() {
		for (Nation n : nations) {
			if (n.getController() == null) {
				n.getFogMap().clear();
			}
		}
	}

	/** A new game opens with the briefing, or without one with the scenario's description. */
	public void beginNewGame() {
		// Needs setScenario first; hasBriefing picks which of the scenario's two texts opens the
		// game.
		report = new Report(hasBriefing ? scenario.getBriefing() : scenario.getShortDescription());
	}

	public void start() {
		inProgress = true;
	}

	/** True from the start of a game until it is won or lost. */
	public boolean isInProgress() {
		return inProgress;
	}

	/** The scenario's orders for the first year run when a new game starts. */
	public static void finishGameStart(Game g) {
		// Only orders whose year equals the current year run, so setYear and setOrders must come
		// first.
		g.runOrders();
	}

	/** Every unit of a new game starts with full moves and has not fought. */
	public void initPlayers() {
		for (Nation n : nations) {
			for (MovableUnit u : n.getUnits()) {
				u.refreshMoves();
				u.setFought(false);
			}
		}
	}

	/** The map opens on the first unit, else the first town, of the player. */
	public void finishLoading() {
		Nation n = getCurrentNation();
		// With neither units nor towns, no tile is requested and the scroll request stays as it
		// was.
		if (!n.getUnits().isEmpty()) {
			MovableUnit u = n.getUnits().get(0);
			highlightTile(u.getColumn(), u.getRow());
		}
		else if (!n.getTowns().isEmpty()) {
			Town t = n.getTowns().get(0);
			highlightTile(t.getColumn(), t.getRow());
		}
	}

	/** A loaded single-player game goes on with nations[0]. */
	public void resumeSinglePlayerGame() {
		showTurn(nations[0]);
	}

	/** A loaded hot-seat game goes on with the player whose turn was saved. */
	public void resumeMultiplayerGame() {
		showTurn(getCurrentNation());
	}

	// ---- scenario bookkeeping

	public void setDifficulty(int d) {
		difficulty = d;
	}

	/** 1 easy, 2 normal, 3 hard. */
	public int getDifficulty() {
		return difficulty;
	}

	/** Hot-seat: every human nation plays on this device. */
	public void setMultiplayer(boolean m) {
		multiplayer = m;
	}

	public boolean isMultiplayer() {
		return multiplayer;
	}

	public void setCampaignNumber(int n) {
		campaignNumber = n;
	}

	public int getCampaignNumber() {
		return campaignNumber;
	}

	public void setScenarioNumber(int n) {
		scenarioNumber = n;
	}

	public int getScenarioNumber() {
		return scenarioNumber;
	}

	/** The turn counter; it grows each time play returns to nations[0]. */
	public void setYear(int y) {
		year = y;
	}

	public int getYear() {
		return year;
	}

	public void setScenario(Campaign c) {
		scenario = c;
	}

	public Campaign getScenario() {
		return scenario;
	}

	/** The scenario's scripted orders; each runs at the start of the year it names. */
	public void setOrders(Vector<Order> orders) {
		this.orders = orders;
	}

	private void runOrders() {
		for (Order o : orders) {
			if (o.getYear() == year) {
				o.execute();
			}
		}
	}

	/** The index, into nations, of the nation whose turn it is. */
	public void setCurrentPlayer(int i) {
		currentPlayer = i;
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public Nation getCurrentNation() {
		return nations[currentPlayer];
	}

	/** The nation whose point of view the news takes: the human at the device. */
	public Nation getPlayerNation() {
		Nation n = getCurrentNation();
		// In single player, or while an AI nation moves in hot-seat, the news is told from
		// nations[0]'s side.
		return multiplayer && n.getController() == null ? n : nations[0];
	}

	/** The nation with the faction name; the loaders' data names only existing ones. */
	public Nation getNation(String name) {
		for (Nation n : nations) {
			// The first match wins, and null is returned when no nation has the name.
			if (n.getName().equals(name)) {
				return n;
			}
		}
		return null;
	}

	/** The nations at war with n, whose end a victory may require. */
	public Collection<Nation> getEnemies(Nation n) {
		Vector<Nation> enemies = new Vector<Nation>();
		for (Nation other : nations) {
			// Whether n appears in its own list depends on isAtWarWith; declareWar never pairs a
			// nation with itself.
			if (n.isAtWarWith(other)) {
				enemies.add(other);
			}
		}
		return enemies;
	}

	/** War both ways, ending any alliance; a nation is never at war with itself. */
	public static void declareWar(Nation a, Nation b) {
		if (a != b) {
			a.setRelation(b, true);
			b.setRelation(a, true);
		}
	}

	/**
	 * Clears war in both directions, again skipping a nation paired with itself.
	 */
	public static void formAlliance(Nation a, Nation b) {
		if (a != b) {
			a.setRelation(b, false);
			b.setRelation(a, false);
		}
	}

	/** The town with the name, or null. */
	public Town getTown(String name) {
		for (Nation n : nations) {
			for (Town t : n.getTowns()) {
				if (t.getName().equals(name)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Every town's name, for error messages. */
	public String describeTowns() {
		StringBuilder s = new StringBuilder();
		for (Nation n : nations) {
			for (Town t : n.getTowns()) {
				// Each name is followed by ';', e.g. two towns A and B give "A;B;". No towns give
				// an empty string.
				s.append(t.getName()).append(';');
			}
		}
		return s.toString();
	}

	// ---- turns

	/**
	 * Hands play to the next nation. An AI nation plays its whole turn (state 4) and true is
	 * returned; for a human nation the map or its news is shown and false ends the AI thread, as
	 * does the end of the game. Runs on the AI thread and must not hold lock while the AI plays.
	 */
	public boolean playNextTurn() {
		Nation n;
		synchronized (lock) {
			// A game already won or lost stops the AI thread before any nation moves.
			if (!inProgress) {
				return false;
			}
			// Round-robin: with 3 nations, player 2 is followed by player 0, which is where
			// startTurn raises the year.
			currentPlayer = (currentPlayer + 1) % nationCount;
			n = nations[currentPlayer];
			// A nation whose victory conditions hold ends the game here, before it gets its moves.
			if (!startTurn(n)) {
				return false;
			}
			if (n.getController() == null) {
				// a scenario message goes first; the news then waits for the next turn
				if (state != 3) {
					showTurn(n);
				}
				return false;
			}
			// an AI nation has no use for news
			n.getEvents().clear();
			// State 4 is set while lock is still held, before the AI starts acting.
			setState(4);
		}
		// playTurn runs outside lock so the renderer can draw between the AI's actions, each of
		// which takes lock itself.
		n.getController().playTurn();
		return true;
	}

	/**
	 * The start of a nation's turn. Its victory conditions are checked first, so they must hold
	 * for a whole round. Units in own towns that did not fight heal a point, every unit gets its
	 * moves, and each town adds its population to its gold. When play returns to nations[0] the
	 * year grows and its orders run. Returns false if the game ended.
	 */
	private boolean startTurn(Nation n) {
		ConditionSet goal = n.getVictoryConditions();
		// A condition set with an empty name is never checked, so that nation cannot win here.
		if (!goal.getName().equals("") && goal.allSatisfied()) {
			endGame(n);
			return false;
		}
		for (MovableUnit u : n.getUnits()) {
			MapCell cell = map.getCellAt(u.getColumn(), u.getRow());
			// A unit that fought since its last turn, or that stands outside its own town, does
			// not heal. The fought flag is cleared afterwards for the coming round.
			if (!u.hasFought() && cell instanceof Town && ((Town) cell).getOwner() == n) {
				u.heal();
			}
			u.setFought(false);
			u.refreshMoves();
		}
		for (Town t : n.getTowns()) {
			// For example, population 4 and gold 10 give 14.
			t.setGold(t.getGold() + t.getPopulationCount());
		}
		actionAllowed = true;
		// The year grows when nations[0] starts, so the orders of the new year run before it
		// moves.
		if (currentPlayer == 0) {
			year++;
			runOrders();
		}
		return true;
	}

	/** Shows a human nation its news (state 12) or, without news, the map. */
	private void showTurn(Nation n) {
		// Events stay queued in the nation until shown here; playNextTurn discards an AI nation's
		// events instead.
		Vector<Event> news = n.getEvents();
		if (news.isEmpty()) {
			setState(1);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Event e : news) {
			// Items are separated by two "\r" characters, with none before the first.
			text.append(text.length() == 0 ? "" : "\r\r").append(e);
		}
		// The news is cleared once shown, so each item appears only once.
		news.clear();
		report = new Report(text.toString());
		setState(12);
	}

	/**
	 * The winner's victory text is shown; a human winner has won, any other the player has lost.
	 * Closing it returns to the menu.
	 */
	private void endGame(Nation n) {
		winner = n;
		inProgress = false;
		// inProgress and winner are set first because saveState(p) writes only when a winner
		// exists.
		saveState(prefs);
		showMessage(n.getVictoryConditions().getName(), new Callback() {
			@Override
			public void execute() {
				setState(0);
			}
		});
		refreshUi();
	}

	/** How much of the moving nation's turn is done, 0 to 1. */
	public void setProgress(float p) {
		progress = p;
	}

	public float getProgress() {
		return progress;
	}

	/** Gold an AI town must exceed before it builds: the price of a spearman, the cheapest unit it builds. */
	public int getUpgradeBreakpoint() {
		return MovableUnit.getPrice(MovableUnit.TYPE_SPEARMAN);
	}

	// ---- fog of war

	/** Brings every nation's fog of war up to date. */
	public void refreshVisibility() {
		for (Nation n : nations) {
			refreshVisibility(n);
		}
	}

	/**
	 * Brings one nation's fog of war up to date, for a nation that gained or lost units or towns:
	 * what it saw is fogged, then what its towns (7 tiles) and units (3) see is visible.
	 */
	public void refreshVisibility(Nation n) {
		FogMap fog = n.getFogMap();
		for (int r = 0; r < map.getRows(); r++) {
			for (int c = 0; c < map.getColumns(); c++) {
				// Only visible tiles drop to level 1, so tiles never seen keep their level. Towns
				// and units then raise the tiles in their sight to 2.
				if (fog.isVisible(c, r)) {
					fog.setFogLevel(c, r, 1);
				}
			}
		}
		for (Town t : n.getTowns()) {
			reveal(fog, t.getColumn(), t.getRow(), MovableUnit.sightRanges[0]);
		}
		for (MovableUnit u : n.getUnits()) {
			reveal(fog, u.getColumn(), u.getRow(), MovableUnit.sightRanges[1]);
		}
	}

	private void reveal(FogMap fog, int column, int row, int range) {
		// Scans the bounding square and keeps tiles whose hex distance is within range, since the
		// square reaches past the hex area. Tiles off the map are skipped.
		for (int c = column - range; c <= column + range; c++) {
			for (int r = row - range; r <= row + range; r++) {
				if (map.isInBounds(c, r) && MapUtil.distance(column, row, c, r) <= range) {
					fog.setFogLevel(c, r, 2);
				}
			}
		}
	}

	// ---- rules

	/**
	 * Whether the unit may take the path this turn: the path costs no more than its moves, or it
	 * has full moves and steps to a neighbour, which is always allowed.
	 */
	public boolean isReachable(MovableUnit u, int column, int row, PathResult path) {
		// Both branches need canMove. The second lets a unit with full moves enter any neighbour
		// even when that step costs more than its moves, e.g. a unit with 2 moves and a step
		// costing 3.
		return u.canMove() && (path.getCost(this, 1) <= u.getRemainingMoves()
				|| u.getRemainingMoves() >= u.getMaxMoves() && MapUtil.distance(u.getColumn(), u.getRow(), column, row) == 1);
	}

	/** Whether the unit can attack the tile now. */
	public boolean isInAttackRange(MovableUnit u, int column, int row) {
		// Tiles scoring 2 or more in an AttackRange built from the unit's own position count as
		// attackable.
		return new AttackRange(u, u.getColumn(), u.getRow()).valueAt(column, row) >= 2;
	}

	/** Whether u may attack the unit on the tile: it has moves left and that unit is not its own. */
	public boolean canAttack(MovableUnit u, int column, int row) {
		// Precondition: the tile holds a unit, since that unit's owner is read directly.
		return u.getRemainingMoves() > 0 && !u.getOwner().equals(map.getUnitAt(column, row).getOwner());
	}

	/** Whether the unit stands in a town. */
	public boolean isGarrisoned(MovableUnit u) {
		return map.getCellAt(u.getColumn(), u.getRow()) instanceof Town;
	}

	/** Zone of control: a neighbour of the tile holds a unit of a nation at war with nation. */
	public boolean isInEnemyZone(int x, int y, Nation nation) {
		for (Coordinate c : MapUtil.adjacent(new Coordinate(x, y))) {
			MovableUnit u = map.getUnitAt(c.getColumn(), c.getRow());
			// Only neighbours whose owner is at war with nation count, and the tile itself is not
			// checked.
			if (u != null && u.getOwner().isAtWarWith(nation)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The nearest free land tile within range of (column, row) that is not a foreign town, written
	 * into out. Returns false if there is none.
	 */
	public boolean findSpawnPoint(int column, int row, int range, Coordinate out, Nation n) {
		// Rings grow outward from distance 0, the centre itself, so the first hit is a nearest
		// tile. Ties within a ring go to the lowest column, then the lowest row.
		for (int d = 0; d <= range; d++) {
			for (int c = column - d; c <= column + d; c++) {
				for (int r = row - d; r <= row + d; r++) {
					if (map.isInBounds(c, r) && MapUtil.distance(column, row, c, r) == d && map.isLand(c, r)
							&& map.getUnitAt(c, r) == null
							&& (map.getCellAt(c, r) == null || ((Town) map.getCellAt(c, r)).getOwner() == n)) {
						// out is written only on success; when false is returned, it keeps what
						// the caller put in.
						out.set(c, r);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds a unit of the type in the town, on its tile or next to it, and takes the price from
	 * the town's gold. Returns null if the gold or the room is missing. The unit moves next turn.
	 */
	public MovableUnit spawnArmy(Town t, int type) {
		int price = MovableUnit.getPrice(type);
		Coordinate spot = new Coordinate(t.getColumn(), t.getRow());
		// Gold equal to the price is enough. The search is limited to range 1: the town's own tile
		// first, then its neighbours.
		if (t.getGold() < price || !findSpawnPoint(t.getColumn(), t.getRow(), 1, spot, t.getOwner())) {
			return null;
		}
		MovableUnit unit = MovableUnit.createUnit(type, t.getOwner());
		unit.setPosition(spot.getColumn(), spot.getRow());
		t.getOwner().addUnit(unit);
		map.addUnit(unit);
		// Gold is taken only after the unit is placed, so a failed search costs nothing.
		t.setGold(t.getGold() - price);
		return unit;
	}

	/** The town on the tile, else one next to it, else null. */
	public Town townAt(int column, int row) {
		Vector<Coordinate> tiles = new Vector<Coordinate>(MapUtil.adjacent(new Coordinate(column, row)));
		// The tile itself goes first, so its own town wins over a neighbouring one; neighbours are
		// then tried in MapUtil.adjacent's order.
		tiles.add(0, new Coordinate(column, row));
		for (Coordinate c : tiles) {
			if (map.getCellAt(c.getColumn(), c.getRow()) instanceof Town) {
				return (Town) map.getCellAt(c.getColumn(), c.getRow());
			}
		}
		return null;
	}

	// ---- combat

	/** A roll in [0, 1). */
	public float nextFloat() {
		return random.nextFloat();
	}

	/** Keeps the last real battle for the battle panel. */
	public void recordBattle(BattleOdds odds) {
		battleResult = odds;
		// The text is taken from combatLog as it stands now, so combatLog must be written before
		// this call.
		battleDebugInfo = combatLog;
	}

	public BattleOdds getBattleResult() {
		return battleResult;
	}
}
