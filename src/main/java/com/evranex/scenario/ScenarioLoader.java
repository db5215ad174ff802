/*
 * Builds a game either from a campaign's data or from a saved slot in SharedPreferences, and
 * writes a running game back to such a slot. startGame takes map rows, town strings, relations,
 * road links, victory conditions and events from the Campaign that createMapData returns. loadGame
 * rebuilds nations, terrain, roads, rivers, fog, towns, units and trigger flags from keys prefixed
 * "slotN_", and saveGame writes those same keys. Both start paths parse the map through
 * loadMapLayout, which sizes the shared GameMap, places towns and units, lays roads between named
 * towns and labels landmasses by flood fill. The nations array must be filled before the map is
 * parsed, because town markers and unit creation look nations up by index.
 */
package com.evranex.scenario;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.Log;

import com.evranex.engine.core.control.listener.AiListener;
import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.engine.ui.Viewport;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.ai.AiTurn;
import com.evranex.game.ai.control.AiController;
import com.evranex.game.ai.control.strategy.AiStrategy;
import com.evranex.game.ai.log.AiMoveLog;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.game.path.Pathfinder;
import com.evranex.game.nation.FogMap;
import com.evranex.game.nation.Nation;
import com.evranex.condition.ConditionSet;
import com.evranex.condition.NoOtherUnitsCondition;
import com.evranex.condition.NoUnitsCondition;
import com.evranex.condition.NoUnitsOrImprovementsCondition;
import com.evranex.condition.RegionCondition;
import com.evranex.scenario.campaign.Campaign;
import com.evranex.order.BuildRoadOrder;
import com.evranex.order.CommandOrder;
import com.evranex.order.MoveUnitOrder;
import com.evranex.order.Order;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.MapRenderer;

import java.util.Collection;
import java.util.Vector;

/** Loads the data for a scenario (map layout, towns, units, players,
 * victory conditions and events) and saves and restores games.
 */
public abstract class ScenarioLoader {
    /**
     * Town names and descriptions from the campaign, read in pairs by nextString as '#' markers
     * are met in map order; only loadMapLayout sets it, and only when given a campaign.
     */
    protected String[] stringTable;
    /**
     * Cursor into stringTable; startGame resets it to 0 so the first town marker takes the first
     * two strings.
     */
    protected int stringIndex;
	/**
	 * Set to the GameMap singleton by loadMapLayout; the save methods read it, so a game must have
	 * been started or loaded first.
	 */
	protected GameMap map;
	/**
	 * Nothing in this class assigns game, yet startGame, loadGame and saveGame all dereference it,
	 * so it must be set before any of them runs.
	 */
	protected Game game;

	public abstract int getPlayerTeam(int n);

	/** Attaches an AI controller to a nation.
	 * @param n the nation
	 */
    public static void attachController(Nation n) {
    	AiController controller = new AiController();
    	controller.setStrategy(new AiStrategy());

        // The move log listener and the AI turn are both bound to the same nation, and the turn
        // becomes that nation's AI; loadPlayers calls this for each AI-controlled nation.
        AiListener l = new AiMoveLog();
    	AiTurn turn = new AiTurn(l);
    	turn.setNation(n);
    	l.setNation(n);
    	n.setAi(turn);
    }

	/** Starts the scenario and initializes the game information.
	 * In addition to map and town and unit layouts, this also
	 * sets up the players.
	 */
	public final void startGame(int campaignNumber, int scenarioNumber, boolean multiplayer, int difficulty) {
		// A difficulty of 0 leaves the game's current difficulty in place; any other value
		// replaces it before the map is parsed, which matters because unit markers are filtered by
		// difficulty.
		if(difficulty == 0) {
		    game.getDifficulty();
		} else {
		    game.setDifficulty(difficulty);
		}
		GameController.getInstance().clearSelection();
		game.setMultiplayer(multiplayer);
        // Resetting the cursor makes town markers read names from the start of the table that
        // loadMapLayout installs.
        stringIndex = 0;
		game.setCampaignNumber(campaignNumber);
		game.setScenarioNumber(scenarioNumber);
		game.setYear(1);
		// The Campaign from the subclass supplies every list used below; its faction order fixes
		// each nation's index.
		Campaign campaign = createMapData(campaignNumber, scenarioNumber);
		game.setScenario(campaign);
        String[] factionIds = campaign.getFactions();
        String[] relations = campaign.getRelations();

		int n = factionIds.length;
		game.nations = new Nation[n];
		game.nationCount = n;
		game.setCurrentPlayer(0);
		// Nation i is built for faction i, so a '#2' marker or a player digit of 2 in the map
		// later refers to factionIds[1].
		for(int i = 0; i < n; i++) {
			game.nations[i] = new Nation(i);
			setPlayerName(campaign, i, factionIds[i]);
		}
		// Relations come in triples (nation, symbol, nation): "!" declares war, "=" forms an
		// alliance, any other symbol is ignored, and a trailing partial triple is dropped by the
		// integer division.
		for(int i = 0; i < relations.length/3; i++) {
		    String nation1 = relations[i * 3];
		    String relationship = relations[i * 3 + 1];
		    String nation2 = relations[i * 3+2];
		    Nation c = game.getNation(nation1);
		    Nation d = game.getNation(nation2);
		    if(relationship.equals("!")) {
		        Game.declareWar(c, d);
		    } else if(relationship.equals("=")) {
		        Game.formAlliance(c, d);
		    }
		}

		// Runs only after the nations exist, since town markers and createUnit index game.nations.
		loadMapLayout(campaign, null);
		game.finishSetup();
		game.hasBriefing = campaign.hasBriefing;
		game.prepareNewGame();
		game.beginNewGame();

		game.start();
	              // Victory conditions and events look towns and nations up by name, so they are
	              // read only after the layout has placed the towns.
	              loadVictoryConditions(campaign.getVictoryConditions());
                      loadEvents(campaign.getEvents());
		// Logs each nation's strength with a 1-based player number, for debugging only.
		for(int i = 0; i < game.nationCount; i++) {
		    Log.d("EvraNex", "Player "+(i + 1)+": strength="+game.nations[i].getStrength());
		}
	}

	/** Loads a previously saved game.
	 * @param prefs preferences holding the saved games
	 * @param slotNumber number of the save slot
	 * @param v viewport that receives the saved offset and zoom
	 */
	public final void loadGame(SharedPreferences prefs, int slotNumber, Viewport v) {
	    GameController.getInstance().clearSelection();
	    // Slot 3 gives the prefix "slot3_", so every key below reads like "slot3_savegame_year".
	    String pre = "slot" + slotNumber + "_";
	    // Absent keys fall back to single player, year 1, campaign 1, scenario 1 and difficulty 2.
	    game.setMultiplayer(prefs.getBoolean(pre + "savegame_is_multiplayer", false));
            game.setYear(prefs.getInt(pre + "savegame_year", 1));
	    game.setScenarioNumber(prefs.getInt(pre + "savegame_scenario_number", 1));
	    game.setCampaignNumber(prefs.getInt(pre + "savegame_campaign_number", 1));
	    game.setDifficulty(prefs.getInt(pre + "savegame_difficulty", 2));
	    int id = game.getScenarioNumber();

	    // The campaign is rebuilt from the saved numbers for its AI flags, victory conditions and
	    // events; the terrain itself comes from the saved rows, not from the campaign.
	    Campaign campaign = createMapData(game.getCampaignNumber(), id);
	    // Players must come first: loadMap fills the nations' fog maps, and towns and units are
	    // attached to nations by index.
	    loadPlayers(campaign, prefs, pre);
	    loadMap(campaign, prefs, pre);
	    loadTowns(prefs, pre);
	    loadUnits(prefs, pre);
            // A missing zoom reads as 0. Zoom is applied before the offset, and both take the
            // map's row count.
            float mx = prefs.getFloat(pre + "mapoffset_x", 0);
	    float my = prefs.getFloat(pre + "mapoffset_y", 0);
	    float zoomFactor = prefs.getFloat(pre + "zoomfactor", 0);
	    v.zoomTo(zoomFactor, map.getRows());
	    v.moveTo(mx, my, map.getRows());

	    // Must precede loadTriggers, which writes the flags into game.getScenario().
	    game.setScenario(campaign);
	    
	    loadTriggers(prefs, pre);
	    loadVictoryConditions(campaign.getVictoryConditions());
	    loadEvents(campaign.getEvents());

	    // Finishing setup and choosing the resume path comes after all state is in place; the
	    // saved multiplayer flag picks the path.
	    game.finishSetup();
	    if(game.isMultiplayer()) {
	        game.resumeMultiplayerGame();
	    } else {
	        game.resumeSinglePlayerGame();
	    }

	    game.start();
	}

	/**
	 * Scans in row-major order and starts a new label at each land tile still reading 0, so labels
	 * run from 1 upward and 0 means not yet labeled. With two separate islands, the one holding
	 * the first land tile met scanning from row 0 gets 1 and the other gets 2. The candidates
	 * collection is empty again after each fill, so it is reused.
	 */
	private void labelLandmasses() {
		int w = map.getColumns();
		int h = map.getRows();
		Collection<Coordinate> candidates = new Vector<Coordinate>();
		int newLandmassNumber = 0;

		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				if(map.isLand(x, y) &&
				   map.getLandmass(x, y) == 0
				   ) {
					newLandmassNumber += 1;
					candidates.add(new Coordinate(x, y));
					fillRegion(newLandmassNumber, candidates);
				}
			}
		}
	}

	/**
	 * Restores 64 trigger flags, matching saveTriggers; a missing flag reads as false.
	 */
	private void loadTriggers(SharedPreferences prefs, String pre) {
	    Campaign campaign = game.getScenario();
	    for(int i = 0; i < 64; i++) {
	        campaign.setFlag(i, prefs.getBoolean(pre + "savegame_scenario_trigger" + i, false));
	    }
	}

	private void loadPlayers(Campaign campaign, SharedPreferences prefs, String pre) {
	        // The slot must hold a player count: the -1 default would make the array allocation
	        // throw NegativeArraySizeException.
	        game.nationCount = prefs.getInt(pre + "players", -1);
	        game.nations = new Nation[game.nationCount];
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            game.nations[i] = new Nation(i);
	            Nation n = game.nations[i];
	            n.setNames(
			prefs.getString(pre + player + "name", "error"),
			prefs.getString(pre + player + "adjective", "error")
	            );
	            n.setColor(prefs.getInt(pre + player + "color", -2004318072));
	            // Nations for which the campaign's isAiControlled holds get an AI controller;
	            // the others get no AI turn.
	            if(campaign.isAiControlled(i)) {
	                attachController(game.nations[i]);
	            } else {
	                n.setAi(null);
	            }
	        }
	        // Relations are applied in a second pass because entry j refers to nations[j], which
	        // must already exist. Each ordered pair, including a nation with itself, is visited,
	        // so every relation is applied from both sides.
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            Nation c = game.nations[i];
	            // savePlayers writes exactly nationCount characters ('W', 'A' or 'N'); the default
	            // serves only when the key is absent.
	            String warsAndAlliances = prefs.getString(pre + player + "wars_and_alliances", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
	            for(int j = 0; j < game.nationCount; j++) {
	                Nation d = game.nations[j];
	                if(warsAndAlliances.charAt(j) == 'W') {
	                    Game.declareWar(c, d);
	                } else if(warsAndAlliances.charAt(j) == 'A') {
	                    Game.formAlliance(c, d);
	                }
	            }
	        }
	}

	/**
	 * Reads 2 * height text lines of terrain, then one road row and one river row per tile row,
	 * then fog digits; each road, river and fog row must be at least as long as the map width or
	 * charAt throws.
	 */
	private void loadMap(Campaign camp, SharedPreferences prefs, String pre) {
	        int w = prefs.getInt(pre + "map_" + "mapwidth", -1);
	        int h = prefs.getInt(pre + "map_" + "mapheight", -1);
	        Vector<String> rows = new Vector<String>();
	        for(int y = 0; y < h * 2; y++) {
	            rows.add(prefs.getString(pre + "map_" + y, ""));
	        }
	        String[] rowsAsArray = new String[rows.size()];
	        for(int i = 0; i < rows.size(); i++) {
	            rowsAsArray[i] = rows.get(i);
	        }

	        // Saved rows carry only terrain symbols with blank markers, so this call places no
	        // towns or units and never reads stringTable; towns and units are restored by
	        // loadTowns and loadUnits.
	        loadMapLayout(null, rowsAsArray);

	        for(int y = 0; y < h; y++) {
	            String row = prefs.getString(pre + "road_" + y, "");
	            for(int x = 0; x < w; x++) {
	                char c = row.charAt(x);
	                // Only 'r' marks a road, and any other character clears it, overwriting
	                // whatever the layout set.
	                map.setRoad(x, y, c == 'r');
	            }
	        }
	        for(int y = 0; y < h; y++) {
	            String row = prefs.getString(pre + "river_" + y, "");
	            for(int x = 0; x < w; x++) {
	                char c = row.charAt(x);
	                map.setRiver(x, y, c == 'w');
	            }
	        }

	        // The derived road, river, terrain and tile data is refreshed again because roads and
	        // rivers changed after loadMapLayout had already refreshed them.
	        map.updateRoads();
	        map.updateRivers();
                map.updateTerrain();
	        map.updateTiles();

	        // In multiplayer the saved current player is restored and a fog map is read for each
	        // human nation; single player forces player 0 and restores only nations[0].
	        if(game.isMultiplayer()) {
	            int current = prefs.getInt(pre + "savegame_current_player", 0);
	            game.setCurrentPlayer(current);

	            for(int i = 0; i < game.nationCount; i++) {
	                if(!camp.isAiControlled(i)) {
	                    String player = "_player" + i;
	                    FogMap dm = game.nations[i].getFogMap();
	                            dm.clear();
                            for(int y = 0; y < h; y++) {
                        
	                        String s = prefs.getString(pre + "discovered_" + player + y, "");
	                        for(int x = 0; x < w; x++) {
	                            // Each character is one digit, so '3' becomes fog level 3.
	                            dm.setFogLevel(x, y, s.charAt(x) - '0');
	                        }
	                    }
	                }
	            }
	        } else {
	                game.setCurrentPlayer(0);
	                FogMap dm = game.nations[0].getFogMap();
	                        dm.clear();
	                for(int y = 0; y < h; y++) {

	                    String s = prefs.getString(pre + "discovered_" + y, "");
	                    for(int x = 0; x < w; x++) {
	                        dm.setFogLevel(x, y, s.charAt(x) - '0');
	                    }
	                }
	        }
	}

	/**
	 * Towns are attached both to the map tile at their saved position and to the owning nation's
	 * list; the map must already be sized by loadMap.
	 */
	private void loadTowns(SharedPreferences prefs, String pre) {
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            int numberOfTowns =
	                            prefs.getInt(pre + player + "towns", -1);
	            // Towns are keyed from 1 to the saved count, so a missing count (-1) loads none.
	            // town_size holds population and town_gold holds gold.
	            for(int j = 1; j <= numberOfTowns; j++) {
	                String name =
	                        prefs.getString(pre + player + "town_name" + j, "error");
	                String description =
	                        prefs.getString(pre + player + "town_flavor" + j, "error");
	                int x =
	                        prefs.getInt(pre + player + "town_x" + j, -1);
	                int y =
	                        prefs.getInt(pre + player + "town_y" + j, -1);
	                int population =
	                        prefs.getInt(pre + player + "town_size" + j, -1);
	                int gold =
	                        prefs.getInt(pre + player + "town_gold" + j, 0);

	                // Town population and gold come from the saved values, not the
	                // five-times-population rule that the map layout uses.
	                Town t = new Town(game.nations[i], name, description);
	                t.setPopulation(population);
	                t.setPosition(x, y);
	                t.setGold(gold);
	                map.setTown(t.getColumn(), t.getRow(), t);

	                game.nations[i].addTown(t);
	            }
	        }
	}

	/**
	 * Units are keyed 1 to the saved count per nation, as saveUnits writes them; a missing count
	 * of -1 loads none.
	 */
	private void loadUnits(SharedPreferences prefs, String pre) {
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            Nation nation = game.nations[i];
	            int numberOfUnits =
	                            prefs.getInt(pre + player + "movables", -1);
	            for(int j = 1; j <= numberOfUnits; j++) {
	                int type =
	                        prefs.getInt(pre + player + "movable_type" + j, -1);
	                int x =
	                        prefs.getInt(pre + player + "movable_x" + j, -1);
	                int y =
	                        prefs.getInt(pre + player + "movable_y" + j, -1);
	                int health =
	                        prefs.getInt(pre + player + "movable_health" + j, -1);
	                int moves =
	                        prefs.getInt(pre + player + "movable_remaining_moves" + j, 0);
	                int veteran =
	                        prefs.getInt(pre + player + "movable_battles_won" + j, 0);
	                int elite =
	                        prefs.getInt(pre + player + "movable_units_killed" + j, 0);
	                boolean isSkirmished =
	                        prefs.getBoolean(pre + player + "movable_is_skirmished" + j, false);
	                boolean wasSkirmished =
	                        prefs.getBoolean(pre + player + "movable_was_recently_skirmished" + j, false);
	                int flags =
	                	prefs.getInt(pre + player + "movable_flags" + j, 0);

	                // Entries with health of 0 or less, including a missing health read as -1, are
	                // skipped, so a unit that died before saving is not recreated.
	                if(health > 0) {
	                    MovableUnit unit = MovableUnit.createUnit(type, nation);

	                    unit.setHealth(health);
	                    unit.setVeteranProgress(veteran);
	                    unit.setEliteProgress(elite);
	                    unit.setRemainingMoves(moves);
	                    unit.setFlags(flags);
	                    // The two flags round-trip saveUnits: isResetPending is saved under
	                    // is_skirmished and leads to requestReset; otherwise a true
	                    // was_recently_skirmished value, saved from isNeedsRedraw, leads to
	                    // cancelReset.
	                    if (isSkirmished) {
	                        unit.requestReset();
	                    } else if (wasSkirmished) {
	                        unit.cancelReset();
	                    }
	                    // Position is set before the unit goes onto the map, then the unit is
	                    // added to its nation as well.
	                    unit.setPosition(x, y);
	                    map.addUnit(unit);
	                    nation.addUnit(unit);
	                }
	            }
	        }
	}

	/**
	 * Writes the keys that loadPlayers reads, one block per nation index.
	 */
	private void savePlayers(SharedPreferences.Editor edit, String pre) {
	        edit.putInt(pre + "players", game.nationCount);
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            Nation nation = game.nations[i];
	            edit.putString(pre + player + "name", nation.getName());
	            edit.putString(pre + player + "adjective", nation.getAdjective());
	            edit.putInt(pre + player + "color", nation.getColor());

	            String warsAndAlliances = "";
	            for(int j = 0; j < game.nationCount; j++) {
	                Nation d = game.nations[j];
	                // War is tested before alliance, so a pair that reads as both is saved as 'W';
	                // every other pair is saved as 'N'.
	                if(nation.isAtWarWith(d)) {
	                    warsAndAlliances = warsAndAlliances + "W";
	                } else if(nation.isAlliedWith(d)) {
	                    warsAndAlliances = warsAndAlliances + "A";
	                } else {
	                    warsAndAlliances = warsAndAlliances + "N";
	                }
	            }
	            edit.putString(pre + player + "wars_and_alliances", warsAndAlliances);
	        }
	}

	/**
	 * Writes terrain rows in the two-lines-per-tile-row layout that loadMapLayout parses, with
	 * each marker left blank, then one road row, one river row and the fog rows.
	 */
	private void saveMap(Campaign camp, SharedPreferences.Editor edit, String pre) {
	    int w = map.getColumns(), h = map.getRows();
	    edit.putInt(pre + "map_" + "mapwidth", w);
	    edit.putInt(pre + "map_" + "mapheight", h);
	    for (int y = 0; y < h * 2; y++) {
	        StringBuffer row = new StringBuffer();
	        int startX = 0;
	        int tileRow = y / 2;
	        if (y % 2 != 0) {
	            row.append("  ");
	            startX = 1;
	        }
	        for (int x = 0; x < w; x += 2) {
	            // The character table mirrors the one in loadMapLayout; a terrain value outside 0
	            // to 6 is written as ' ', which loads back as terrain 0.
	            int c = ' ';
	            switch (map.getTerrain(x + startX, tileRow)) {
	            case 0:
	                c = '_';
	                break;
	            case 1:
	                c = '.';
	                break;
	            case 2:
	                c = '^';
	                break;
	            case 3:
	                c = '~';
	                break;
	            case 4:
	                c = '/';
	                break;
	            case 5:
	                c = '%';
	                break;
	            case 6:
	                c = ':';
	                break;
	            }
	            row.append("" + (char) c + "   ");
	        }
	        edit.putString(pre + "map_" + y, row.toString());
	    }

	    // One character per tile, 'r' or ' ', matching loadMap's test for 'r'; rivers use 'w' the
	    // same way.
	    for (int r = 0; r < h; r++) {
	        StringBuffer s = new StringBuffer();
	        for (int c = 0; c < w; c++) {
	            s.append(map.hasRoad(c, r) ? 'r' : ' ');
	        }
	        edit.putString(pre + "road_" + r, s.toString());
	    }
	    for (int r = 0; r < h; r++) {
	        StringBuffer s = new StringBuffer();
	        for (int c = 0; c < w; c++) {
	            s.append(map.isRiver(c, r) ? 'w' : ' ');
	        }
	        edit.putString(pre + "river_" + r, s.toString());
	    }

	        // Multiplayer stores a discovery map, keyed by "_player" + index, for each nation for
	        // which isAiControlled is false. Single player stores only nations[0]. Each value
	        // is read back as one digit, so it must stay within 0 to 9.
	        if(game.isMultiplayer()) {
	            for(int i = 0; i < game.nationCount; i++) {
	                if(!camp.isAiControlled(i)) {
	                    String player = "_player" + i;
	                    FogMap dm = game.nations[i].getFogMap();
                            for(int y = 0; y < h; y++) {
                                StringBuffer s = new StringBuffer();
                        
	                        for(int x = 0; x < w; x++) {
	                            s.append(dm.getFogLevel(x, y));
	                        }
	                        edit.putString(pre + "discovered_" + player + y, s.toString());
	                    }
	                }
	            }
	        } else {
	            FogMap dm = game.nations[0].getFogMap();
	            for (int y = 0; y < h; y++) {
	                StringBuffer s = new StringBuffer();
	                for (int x = 0; x < w; x++) {
	                    s.append(dm.getFogLevel(x, y));
	                }
	                edit.putString(pre + "discovered_" + y, s.toString());
	            }
	        }
}

	/**
	 * Towns are numbered from 1 in the collection's iteration order, matching loadTowns' 1-based
	 * loop.
	 */
	private void saveTowns(SharedPreferences.Editor edit, String pre) {
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            Collection<Town> towns = game.nations[i].getTowns();
	            edit.putInt(pre + player + "towns", towns.size());
	            int j = 0;
	            for(Town t : towns) {
	                j += 1;
	                edit.putString(pre + player + "town_name" + j, t.getName());
	                edit.putString(pre + player + "town_flavor" + j, t.getDescription());
	                edit.putInt(pre + player + "town_x" + j, t.getColumn());
	                edit.putInt(pre + player + "town_y" + j, t.getRow());
	                edit.putInt(pre + player + "town_size" + j, t.getPopulation());
	                edit.putInt(pre + player + "town_gold" + j, t.getGold());
	            }
	        }
	}

	/**
	 * Units are numbered from 1 in iteration order, matching loadUnits; dead units are still
	 * written, and loadUnits drops those whose health is not above 0.
	 */
	private void saveUnits(SharedPreferences.Editor edit, String pre) {
	        for(int i = 0; i < game.nationCount; i++) {
	            String player = "name" + i;
	            Collection<MovableUnit> units = game.nations[i].getUnits();
	            edit.putInt(pre + player + "movables", units.size());
	            int j = 0;
	            for(MovableUnit unit : units) {
	                j += 1;
	                edit.putInt(pre + player + "movable_type" + j, unit.getTypeId());
	                edit.putInt(pre + player + "movable_x" + j, unit.getX());
	                edit.putInt(pre + player + "movable_y" + j, unit.getY());
	                edit.putInt(pre + player + "movable_health" + j, unit.getHealth());
	                edit.putInt(pre + player + "movable_remaining_moves" + j, unit.getRemainingMoves());
	                edit.putInt(pre + player + "movable_battles_won" + j, unit.getVeteranProgress());
	                edit.putInt(pre + player + "movable_units_killed" + j, unit.getEliteProgress());
	                edit.putInt(pre + player + "movable_flags" + j, unit.getFlags());
	                edit.putBoolean(pre + player + "movable_was_recently_skirmished" + j, unit.isNeedsRedraw());
	                edit.putBoolean(pre + player + "movable_is_skirmished" + j, unit.isResetPending());
	            }
	        }
	}

	/**
	 * Adds the four side neighbours, two in column x - 1 and two in column x + 1, with rows from
	 * MapUtil.getNeighborRow; they may lie off the map, and fillRegion discards those.
	 */
	private static void addNeighbors(int x, int y, Collection<Coordinate> candidates) {
		candidates.add(new Coordinate(x - 1, MapUtil.getNeighborRow(x, y)));
		candidates.add(new Coordinate(x - 1, MapUtil.getNeighborRow(x, y + 1)));
		candidates.add(new Coordinate(x + 1, MapUtil.getNeighborRow(x, y)));
		candidates.add(new Coordinate(x + 1, MapUtil.getNeighborRow(x, y + 1)));
	}

	/**
	 * Flood fill: takes any candidate, then labels the vertical run of unlabeled land in its
	 * column, first from y downward and then from y - 1 upward, queuing each labeled tile's side
	 * neighbours. A tile is labeled once and only unlabeled land is labeled, so the loop ends when
	 * no new land is reachable.
	 */
	private void fillRegion(int newLandmassNumber, Collection<Coordinate> candidates) {
		int w = map.getColumns();
		int h = map.getRows();

		while(!candidates.isEmpty()) {
			Coordinate c = candidates.iterator().next();
			candidates.remove(c);
			int x = c.getX();
			int y = c.getY();
			if(x >= 0 && y >= 0 && x < w && y < h) {
				// The run stops at the map edge, at non-land, or at a tile that already carries a
				// label.
				for(int yd = y; yd < h && map.isLand(x, yd) && map.getLandmass(x, yd) == 0; yd++) {
					map.setLandmass(x, yd, newLandmassNumber);
					addNeighbors(x, yd, candidates);
				}
				for(int yd = y - 1; yd >= 0 && map.isLand(x, yd) && map.getLandmass(x, yd) == 0; yd--) {
					map.setLandmass(x, yd, newLandmassNumber);
					addNeighbors(x, yd, candidates);
				}
			}
		}
	}

	/**
	 * Returns the current entry and then advances; once the table is exhausted it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String nextString() {
		stringIndex += 1;
		return stringTable[stringIndex - 1];
	}

	/** Stores the current game state (towns, units, players, etc.).
	 */
	public final void saveGame(SharedPreferences.Editor edit, int slotNumber, MapRenderer v) {
		// Every key goes under the slot prefix that loadGame reads. No method here calls commit or
		// apply on the editor.
		String pre = "slot" + slotNumber + "_";
		edit.putBoolean(pre + "savegame_is_multiplayer", game.isMultiplayer());
		edit.putInt(pre + "savegame_current_player", game.getCurrentPlayer());
                edit.putInt(pre + "savegame_year", game.getYear());
		edit.putInt(pre + "savegame_scenario_number", game.getScenarioNumber());
		edit.putInt(pre + "savegame_campaign_number", game.getCampaignNumber());
		edit.putInt(pre + "savegame_difficulty", game.getDifficulty());
		// Triggers are read from game.getScenario(), and saveMap takes that same campaign for its
		// AI flags.
		saveTriggers(edit, pre);
		savePlayers(edit, pre);
		saveMap(game.getScenario(), edit, pre);
		saveTowns(edit, pre);
		saveUnits(edit, pre);
			// The renderer's scroll position and zoom scale become the values loadGame passes to
			// the viewport.
			PointF mapOffset = v.getScrollPosition();
            edit.putFloat(pre + "mapoffset_x", mapOffset.x);
            edit.putFloat(pre + "mapoffset_y", mapOffset.y);
            edit.putFloat(pre + "zoomfactor", v.getZoomScale());
	}

	/**
	 * Writes all 64 flags so that loadTriggers finds every key.
	 */
	private void saveTriggers(SharedPreferences.Editor edit, String pre) {
	    Campaign campaign = game.getScenario();
	    for(int i = 0; i < 64; i++) {
	        edit.putBoolean(pre + "savegame_scenario_trigger" + i, campaign.isFlagSet(i));
	    }
	}

	/** Sets up a road between two towns along the path found by the pathfinder.
	 * @param name1 Name of one town
	 * @param name2 Name of the other town
	 */
	private void connectTowns(String name1, String name2) {
		// Towns are looked up by name; if either is missing, or no path is found, no road is laid.
		Town from = game.getTown(name1);
		Town to = game.getTown(name2);
		if(from == null || to == null) {
			return;
		}

		Coordinate start = new Coordinate(from.getColumn(), from.getRow());
		Coordinate end = new Coordinate(to.getColumn(), to.getRow());
		// Searches from the first town's tile to the second's; the last two arguments are passed
		// as null.
		PathResult path = Pathfinder.getInstance()
				.findPath(game, start.getX(), start.getY(), end.getX(), end.getY(),
				null, null);
		if(path == null) {
			return;
		}

		// Every coordinate in the path's steps gets a road; the caller refreshes the road tiles
		// afterwards.
		for(Coordinate c : path.getSteps()) {
			map.setRoad(c.getX(), c.getY(), true);
		}
	}

	/**
	 * Reads records of three fields (nation, condition name, type), with a fourth field holding a
	 * town name for "ownerOfTown"; a record of any other type consumes its three fields and adds
	 * nothing.
	 */
	private void loadVictoryConditions(String[] data) {
                int i = 0;
	        while(i < data.length) {
	            String nation = data[i++];
	            Nation owner = game.getNation(nation);
	            ConditionSet cs = owner.getVictoryConditions();
	            String name = data[i++];
	            String type = data[i++];
	            // Each type string maps to one condition class, added to the owning nation's
	            // condition set.
	            if(type.equals("ownAllTowns")) {
	                cs.add(new NoOtherUnitsCondition(owner, name));
	            } else if(type.equals("noEnemyTownsLeft")) {
	                cs.add(new NoUnitsCondition(owner, name));
	            } else if(type.equals("noEnemyUnitsOrTownsLeft")) {
	                cs.add(new NoUnitsOrImprovementsCondition(owner, name));
	            } else if(type.equals("ownerOfTown")) {
	                String townName = data[i++];
	                Town t = game.getTown(townName);
	                // An unknown town name stops loading with a message that names the campaign,
	                // scenario, town and player and lists the known towns.
	                if(t == null) {
	                    throw new NullPointerException("town cannot be null (campaign="+game.getCampaignNumber()+", scenario="+game.getScenarioNumber()+", town='"+townName+"',player='"+nation+"'), towns="+game.describeTowns());
	                }
	                cs.add(new RegionCondition(owner, name, t));
	            }
	        }
	}

	/**
	 * Each record starts with a turn number, a nation and a type, followed by type-specific
	 * fields; all orders are collected and handed to the game in one call at the end. A
	 * non-numeric field throws NumberFormatException.
	 */
	private void loadEvents(String[] data) {
	        int i = 0;
	        Vector<Order> events = new Vector<Order>();
	        while(i < data.length) {
	            int turn = Integer.parseInt(data[i++]);
	            String nation = data[i++];
	            Nation doer = game.getNation(nation);

	            String type = data[i++];
	            if(type.equals("addUnit")) {
	                String unit = data[i++];
	                int x = Integer.parseInt(data[i++]);
	                int y = Integer.parseInt(data[i++]);
	                events.add(new MoveUnitOrder(turn, doer, unit, x, y));

	            } else if(type.equals("addUnitRandomly")) {
	                // The chance is given as a whole percentage, so "25" becomes 0.25.
	                float chance = (float) Integer.parseInt(data[i++]) / 100;
	                String unit = data[i++];
	                int x = Integer.parseInt(data[i++]);
	                int y = Integer.parseInt(data[i++]);
	                events.add(new MoveUnitOrder(turn, chance, doer, unit, x, y));

	            } else if(type.equals("displayMessage")) {
	                String message = data[i++];
	                events.add(new CommandOrder(turn, message));

	            } else if(type.equals("declareWar")) {
	                // Takes a target nation and a text, and builds a BuildRoadOrder from them.
	                String nation2 = data[i++];
	                Nation target = game.getNation(nation2);
	                String text = data[i++];
	                events.add(new BuildRoadOrder(turn, doer, target, text));
	            } else if(type.equals("declareWarRandomly")) {
	                // Here the percentage comes after the target nation, whereas addUnitRandomly
	                // puts it first.
	                String nation2 = data[i++];
	                Nation target = game.getNation(nation2);
	                float chance = (float) Integer.parseInt(data[i++]) / 100;
	                String text = data[i++];
	                events.add(new BuildRoadOrder(turn, chance, doer, target, text));
	            }

	        } // loop
			game.setOrders(events);
	}

	/**
	 * Given a campaign, takes its map rows, road links and town strings; given only rows, as from
	 * a save, lays terrain and markers without road links.
	 */
	private void loadMapLayout(Campaign camp, String[] data) {
	    String[] roadConnections = null;
	    if(camp != null) {
	        data = camp.getMapRows();
	        roadConnections = camp.getRoadConnections();
	        stringTable = camp.getTowns();
	    }

		// Two text lines per tile row and two characters per column, so 8 lines of 20 characters
		// give a 10-by-4 map.
		int h = data.length / 2;
		int w = data[0].length() / 2;

		map = GameMap.getInstance();
		map.setSize(w, h);
		// the reference map displays two lines for each row of tiles
		int y = 0;
		for(int r = 0; r < data.length; r++) {
			int x = 0;
			if(r % 2 == 0) {
				x = 0;
			} else {
				x = 1;
			}
			String row = data[r];
			// Odd lines drop their two-character indent and start at column 1, so even lines fill
			// even columns and odd lines fill odd columns.
			if(x == 1) {
				row = row.substring(2);
			}
			// Each tile takes four characters; the next tile on the same line is two columns to
			// the right.
			for(int i = 0; i < row.length(); i += 4) {

				// each tile is four characters: terrain, then a marker and its two parameters
				String tileSymbol = row.substring(i, i + 4);
				// An unrecognised terrain character leaves tile 0.
				char c = tileSymbol.charAt(0);
				int tile = 0;
				if(c == '^') {
					tile = 2;
				} else if(c == '.') {
					tile = 1;
				} else if(c == '_') {
					tile = 0;
				} else if(c == '~') {
					tile = 3;
				} else if(c == '%') {
					tile = 5;
				} else if(c == ':') {
					tile = 6;
				} else if(c == '/') {
					tile = 4;
				}
				map.setTerrain(x, y, tile);

				char c2 = tileSymbol.charAt(1);
				if(c2 == ' ') {
					// no town

				} else {
					char d = tileSymbol.charAt(2);
					char e = tileSymbol.charAt(3);
					// Town marker: d is the 1-based owning nation ('1' is nations[0]) and e is the
					// population digit. Gold starts at five times the population, so "#23"
					// gives nations[1] a town of population 3 and gold 15. The town's tile also
					// gets a road.
					if(c2 == '#') {
						int n = d - '1';
						int population = e - '0';
						String name = nextString();
						String description = nextString();
						Town t = new Town(game.nations[n], name, description);
						t.setPopulation(population);
						map.setRoad(x, y, true);
						t.setGold(population * 5);
						t.setPosition(x, y);
						map.setTown(t.getColumn(), t.getRow(), t);
						game.nations[n].addTown(t);
					} else if(c2 == 'r') {
						map.setRoad(x, y, true);
						if(d != ' ') {
							if(d == 'w') {
								map.setRiver(x, y, true);
							} else {
								createUnit(d, x, y, e - '1', 0, 0);
							}
						}
					} else if(c2 == 'w') {
						// 'w' mirrors 'r': a river, plus a road for 'r' or a unit otherwise.
						map.setRiver(x, y, true);
						if(d != ' ') {
							if(d == 'r') {
								map.setRoad(x, y, true);
							} else {
								createUnit(d, x, y, e - '1', 0, 0);
							}
						}
					} else {
						// Any other marker is a unit: c2 is the type, d the 1-based owner, e a
						// modifier. For example "k1v" gives nations[0] a unit of type 'k' with
						// MAX_VETERAN progress.
						int n = d - '1';
						boolean isVet = false;
						boolean isElite = false;
						boolean markAsVeteran = false;
						// Modifiers 'y', 'n', 'N', 'h' and 'H' create a plain unit only at their
						// difficulties: 'y' at 1, 'n' at 2, 'N' at 1 or 2, 'h' at 3, 'H' at 2 or
						// 3.
						if(e == 'y') {
						    if(game.getDifficulty() == 1) {
							createUnit(c2, x, y, n, 0, 0);
						    }
						} else if(e == 'n') {
							if(game.getDifficulty() == 2) {
                                createUnit(c2, x, y, n, 0, 0);
						    }
						} else if(e == 'N') {
							if(game.getDifficulty() == 2 || game.getDifficulty() == 1) {
                                createUnit(c2, x, y, n, 0, 0);
						    }
						} else if(e == 'h') {
							if(game.getDifficulty() == 3) {
                                                            createUnit(c2, x, y, n, 0, 0);
						    }
						} else if(e == 'H') {
							if(game.getDifficulty() == 3 || game.getDifficulty() == 2) {
                            			    createUnit(c2, x, y, n, 0, 0);
                            			}
						} else {
							// Other modifiers always create a unit, unless restricted: 'v' gives
							// MAX_VETERAN, 'e' gives both maxima, 'p' calls markVeteran, 's'
							// limits it to single player and 'm' to multiplayer. Since e is one
							// character, 's' and 'm' units start with no progress.
							if(e == 'v') {
								isVet = true;
							}
							if(e == 'e') {
								isElite = true;
								isVet = true;
							}
							if(e == 'p') {
								markAsVeteran = true;
							}

							MovableUnit u = null;
							if(e == 's') {
								if(!game.isMultiplayer()) {
									u = createUnit(c2, x, y, n, isVet ? MovableUnit.MAX_VETERAN : 0, isElite ? MovableUnit.MAX_ELITE : 0);
								}
							} else if(e == 'm') {
								if(game.isMultiplayer()) {
									u = createUnit(c2, x, y, n, isVet ? MovableUnit.MAX_VETERAN : 0, isElite ? MovableUnit.MAX_ELITE : 0);
								}
							} else {
								u = createUnit(c2, x, y, n, isVet ? MovableUnit.MAX_VETERAN : 0, isElite ? MovableUnit.MAX_ELITE : 0);
							}
							if(markAsVeteran && u != null) {
							    u.markVeteran();
							}

						}
					}
				}



				// consider this setting up one tile at a given (x, y)
				x += 2;
			} // end of loop: x parts of a row
			// The tile row advances only after the odd line, since both lines describe the same
			// row.
			if(r % 2 == 1) {
				y += 1;
			}
		}
		// Names are taken in pairs, and each pair is joined by road; a trailing odd name is
		// ignored. The roads are laid before the road tiles are refreshed.
		if(roadConnections != null) {
		    // Roads are laid here before the refreshes below, so the refreshed road tiles include
		    // them.
		    for(int i = 0; i < roadConnections.length/2; i++) {
		        connectTowns(roadConnections[i * 2], roadConnections[i * 2+1]);
		    }
		}
		map.updateRoads();
		map.updateRivers();
                map.updateTerrain();
		map.updateTiles();
		// Runs last, once every tile's terrain is set.
		labelLandmasses();
	}

	/**
	 * Returns the campaign whose lists drive startGame and loadGame for the given numbers.
	 */
	public abstract Campaign createMapData(int campaign, int scenario);
	protected abstract void setPlayerName(Campaign camp, int player, String nation);

	public abstract String getScenarioName(int campaign, int scenario);
/**
 * Creates a unit of the type named by c for nations[player] at (x, y), with the given veteran and
 * elite progress.
 */
protected abstract MovableUnit createUnit(char c, int x, int y, int player, int veteran, int elite);

}
