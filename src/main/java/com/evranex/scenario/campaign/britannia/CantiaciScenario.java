/*
 * Holds the fixed data for one scenario as plain string arrays: a two-faction setup of Romans and
 * Cantiaci at war. It is the Campaign that ScenarioBuilder.createMapData builds for campaign 1,
 * scenario 1. The arrays are field initializers, and the constructor adds the briefing and
 * description resource IDs plus the victory conditions, whose messages it resolves through the
 * Game singleton. The getters hand back the same arrays each time. isAiControlled is what
 * ScenarioBuilder.setPlayerName queries for each player to attach or clear a controller.
 */
package com.evranex.scenario.campaign.britannia;

import com.evranex.game.Game;
import com.evranex.scenario.campaign.Campaign;
import com.evranex.britannia_free.R;

public final class CantiaciScenario extends Campaign
{
	/**
	 * Both strings are names that ScenarioBuilder.setPlayerName recognises, so each gets an
	 * adjective and a color there.
	 */
	String factions[] = { "Romans", "Cantiaci" };
	
	/**
	 * One triple per relation, in the form Campaign describes: Romans at war ("!") with Cantiaci.
	 */
	String relations[] = 
		{ "Romans", "!", "Cantiaci" };
	
	/**
	 * A flat list of name and culture pairs, so the eight strings describe four towns: one Roman
	 * and three Celtic. "Rutupiae" is also the town named in the victory conditions.
	 */
	String towns[] =
		{ "Rutupiae", "Roman", "Durovernum", "Celtic", "Dubris", "Celtic", "Portus Lemanis", "Celtic" }; 
	
	/**
	 * Text grid of the map, one string per row. Cells are four characters wide, and every other
	 * row starts two spaces later, giving a staggered layout. Each cell opens with one of '~',
	 * '.', '%' or ':', followed by up to three more characters. These can be lowercase markers
	 * such as 'w' or 'r', a unit character with a player digit such as "L1" or ")2" (sometimes
	 * with a trailing letter such as 'y', 'e' or 'N'), or '#' with two digits. The unit characters
	 * are ones ScenarioBuilder.createUnit accepts. Four cells carry '#', the same as the number of
	 * towns.
	 */
	String mapRows[] = 
			{ 
			"~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   ~   ~   ~   ",
			"  ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   .   .   ~   ~   ~   ",
			"~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   .   .   .   ~   ~   ",
			"  ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   %   .   .   .   ~   ~   ",
			"~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   %   .   %   %   .   .   ~   ~   ",
			"  ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   %   .   .)2 %   %   .   .   ~   ~   ",
			"~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   .   .   .   .   .   .   %   %   .   ~   ~   ",
			"  ~   ~   ~   ~   ~   ~   ~   .   .   .   .   .   .   .   .   .B2h%   %   .   .   ~   ~   ",
			"~   ~   ~   ~   ~   ~   .   .   %   .   .   .   .   .   %   .   .   %   .   .   .   ~   ",
			"  ~   ~   ~   ~   ~   .   .   %   %   .   .   .   .   .   %   .B2e%   .   .   .   ~   ~   ",
			"~   ~   ~   ~   ~   .   .   .   %   .   .   .   .   %   %   %   %   %   .   .   .   ~   ",
			"  ~   ~   ~   ~   .   .   %   %   %   .   .   .   .   %   %   .   %   %   .   .   ~   ~   ",
			"~   ~   ~   .   .   .   %   %   .   .   .   .   .   %   %   %   %   %   .   .   .   ~   ",
			"  ~   ~   .   .   .   %   %   %   .   .   .   .   .   %   %   %   %   %   .   .   ~   ~   ",
			"~   ~   .   .   .   .   %   %   .   .   .   .   .   .   %   %   %   %   .   .   .   ~   ",
			"  ~   .   .   .   .   .   .   %   .   .   .   .   .   %   %   %   %   .   .   .   ~   ~   ",
			"~   .   .   .   %   %   .   .   %   .   .w  .   .   .   .   %   .   .   .   .   ~   ~   ",
			"  .   .   .   .   %   .   .   %   .   .w  .w  .w  .   .   .   .   .   .   .   ~   ~   ~   ",
			".   .   .   .   %   %   %   .   .   .   .   .w  .w  .   %   .   .   ~   ~   ~   ~   ~   ",
			"  .   .   .   .   %   %   .   .   .   .w  .   .   .w  .   %   .   ~   ~   ~   ~   ~   ~   ",
			".   .   .   .   %   %   .   .   .   .w  .w  .   .   .w  %   .   .   ~   ~   ~   ~   ~   ",
			"  .   .   .   %   .   .   .   .w  .w  .   .   .   .   .w  .   .   ~   ~   ~   ~   ~   ~   ",
			".   .   .   .   %   .   .   .w  .w  .   .w  .w  .   .   .w  .w  ~   ~   ~   ~   ~   ~   ",
			"  .   .   .   %   .   .   .   .   .   .w  .w  .w  .   .   .w  .w  ~   ~   ~   ~   ~   ~   ",
			".   .   .   .   .   .   .w  .w  .   .   .)2 .   .   .   .A1 .E1N~w  .   ~   ~   ~   ~   ",
			"  .   .   %   .   .   .w  .w  .   .   .w  .   .w  .   .   .P1y.E1 ~   ~   ~   ~   ~   ~   ",
			".   .   %   .   .   .w  .   .   .   .w  .   .   .   %   .A1 .   ~   .   ~   ~   ~   ~   ",
			"  .   .   %   .   .w  .   .   .   .w  .   .M2 .w  .   .   .P1 ~   ~   ~   ~   ~   ~   ~   ",
			".   .   .   .w  .w  .   .   .   .w  .   .   .w  .   .   .L1 .   ~   %   ~   ~   ~   ~   ",
			"  .   .C2 .w  .w  .   .   .w  .w  .   .   .   .   .   .   .D1 .#13~   .   ~   ~   ~   ~   ",
			".   .rO2.r  .r  .   .   .w  .w  .   .   .M2v.w  .   .   .L1 .D1 ~   .   ~   ~   ~   ~   ",
			"  .r)2.rO2.r  .r  .   .   .   .   .   .   .w  .   %   .   .L1 .P1 ~   %   ~   ~   ~   ~   ",
			".r  .C2h.   %   .r  .r  .w  .   .   .   .w  .   .   .   .   .L1 .A1 .   ~   ~   ~   ~   ",
			"  .   .   %   %   .r  .wr .S2 .   .   .w  .   .   .   .   .   .P1 .A1 .   ~   ~   ~   ~   ",
			"%   .   .   %   %   .   .#25.   .   .w  .   .   .   .   .   .   .R1 .   ~   ~   ~   ~   ",
			"  %   .   %   %   .   .w  .r  .   .   .   .   .   %   .   .   .   .R1y.   ~   ~   ~   ~   ",
			"%   .   .   %   %   .w  .   .   .   .w  .   .   .   %   .   .   .L1y.E1 ~   ~   ~   ~   ",
			"  %   .   .   .   .w  .   .r  .   .w  .   .   %   %B2e%   .   .   .A1N.   ~   ~   ~   ~   ",
			"%   .   .   .   .w  .   .   .   .w  .   .   .   %   %   .   .   .   .L1N.   ~   ~   ~   ",
			"  .   .   .   .w  .   .   .r  .   .   .   .   %   .   %   .   .   .   .   ~   ~   ~   ~   ",
			".   .   .   .w  .   .   .   .r  .w  .   .   .   .   %   .   .   .   .   .   ~   ~   ~   ",
			"  .   .   .w  .   .   .   .   .   .   .   .   %   .   %   .   .   .   %   ~   ~   ~   ~   ",
			".   .   .   .   .   %   .   .r  .w  .   .   %   %   %   .   .   %   .   %   ~   ~   ~   ",
			"  .   .   .w  .   .   %   .   .r  .   .   .   %   .   %   .   .   .   .   .   ~   ~   ~   ",
			".   .   .w  .   .   %   %   .   .w  .   .   %   .   %   .   .   .   .   .   ~   ~   ~   ",
			"  .   .w  .   .   .   %   %   .r  .w  .   .   %   .   %   .   .   .E1y.   .   ~   ~   ~   ",
			".   .   .   %   .   %   %   %   .   .   %   %   .   .   .   .   .   .E1y.   ~   ~   ~   ",
			"  .   .w  %   .   %   %   %   .r  .w  .   %   .   .   .   .   .   .   .   .   ~   ~   ~   ",
			".   .w  .   %   %   %   %   %   .   .w  %   %   %   .   .   .   .   %   .   ~   ~   ~   ",
			"  .   .   %   .   %   %   %   .r  .   .w  %   %   %   .   .   .   .   .   .   ~   ~   ~   ",
			".   .w  .   %   .   .   %   .r  .r  .   .   %   %   .   .   .   .   %   .   ~   ~   ~   ",
			"  .   .   .   .   %   %   .r  .   .   .w  .   %   %   .   .   .   .   %   .   ~   ~   ~   ",
			".   .w  .   .   .   .   %   .   .r  .w  .   .   %   .   .   .   .   %   .   ~   ~   ~   ",
			"  .   .   :   .   .   .   .r  .   .r  .   .   %   %   .   .   .   .   .   .   ~   ~   ~   ",
			".   .   .   :   .   .   .r  .   .   .wr .   %   %   .   .   .   .   .   .   ~   ~   ~   ",
			"  .   .   :   .   .   .r  :   .   .   .r  .   %   .   .   .   .   .   .   ~   ~   ~   ~   ",
			".   .   :   :   .   .   .   :   .   .w  .   %   %   .   %   %   .   %   .   ~   ~   ~   ",
			"  .   %   :   .   .   .r  :   .   .w  .r  .   .   .   %   %   %   %   .   .   ~   ~   ~   ",
			"%   %   :   .   .   .   .   :   .   .   .r  .   %   .   .   %   .   %   .   ~   ~   ~   ",
			"  .   %   :   .   .   .r  :   .   .w  .   .r  .   .   %   .   .   .   .   .   ~   ~   ~   ",
			"%   .   :   :   :   :   .   :   .   .   .   .   .   %   .   .   .   .   .   ~   ~   ~   ",
			"  %   .   :   :   :   .r  :   .   .w  .   .r  .   .   %   .   .   .   .   .   ~   ~   ~   ",
			".   %   :   :   :   :   .r  :   .   .   .   .r  .   %   %   .   .   .   .   ~   ~   ~   ",
			"  %   .   :   :   :   %   :   .   .w  .   .   .r  %   %   .   %   .   .   .   ~   ~   ~   ",
			".   %   :   .   .   :   .r  :   .w  .   :   .   .   %   %   %   .   .   .   ~   ~   ~   ",
			"  %   .   :   .   :   .r  :   .   .   .   :   .r  %   .   %   %   .   .   ~   ~   ~   ~   ",
			"%   .   :   .   .   :   .   :   .w  .   :   .   .r  .   %   .   .   .   .   ~   ~   ~   ",
			"  .   .   :   :   :   .r  :   .w  .   :   .   .   .   %   .   .   .   .   ~   ~   ~   ~   ",
			".   .   %   :   .   :   :   :   .   :   :   .   .r  .   .   .   .   .   ~   ~   ~   ~   ",
			"  .   %   :   :   :   .r  :   .w  .   :   .   .   .r  .   .   .   .   .   ~   ~   ~   ~   ",
			".   %   %   :   .   .r  :   .   .   :   .   .   :   %   .   .   .   .   ~   ~   ~   ~   ",
			"  %   %   .   :   .   :   :   .   .   :   .   :   .r  %   .   .M2e.   ~   ~   ~   ~   ~   ",
			"%   %   %   .   .   .r  %   .   .   :   .   :   :   %   .   .S2v.S2e~   ~   ~   ~   ~   ",
			"  %   %   %   .   .   .   %   .   .   .   :   :   .r  .r  .   .#23~   ~   ~   ~   ~   ~   ",
			"%   %   %   .   .   .r  %   .   .   .   :   :   .   .r  .r)2.r  ~   ~   ~   ~   ~   ~   ",
			"  %   %   %   .   .r  .   .   %   .   .   :   .   .   .   .r)2~   ~   ~   ~   ~   ~   ~   ",
			".   %   %   .   .   %   .   %   .   .   :   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ",
			"  %   .   .   .   .r  .   %   %   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   %   %   .   %   %   %   %   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  %   .   %   .   .r  %   %   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .   %   .   %   %   %   .   %   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   %   .   %   .r  .   %   %   %   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .   .   .r  %   .   %   %   %   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   .r  .r  .r  .r  .   %   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .r  .r  .   .r  .   .   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .r  .   %   .   .   .   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".r  .   %   .   .r  .   .   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   .   %   .   .r  .   .   ~   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .   %   .   .   .   .   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   %   %   .O2e.r)2.S2v~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .   %   .)2v.M2v.M2h~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   %   %   .O2v.#23~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			".   .   %   .O2h.O2 ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			"  .   %   .   %   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ~   ",
			};
		
	/**
	 * Sets the briefing texts and the victory conditions of the scenario.
	 */
	public CantiaciScenario()
	{
		// Campaign defaults hasBriefing to true; this scenario sets it to false while still
		// setting the resource IDs that getBriefing and getShortDescription read.
		hasBriefing = false;
		briefingResId = R.string.PRB_cam01_sc01_briefing;
		// getBriefing picks this ID over briefingResId whenever Game reports a multiplayer game.
		multiplayerBriefingResId = R.string.PRB_cam01_sc01_briefing_multiplayer;
		shortDescriptionResId = R.string.PRB_cam01_sc01_short_description;
		
		// The win messages are looked up once here, so the stored strings are fixed when the
		// scenario is constructed.
		Game game = Game.getInstance();
		
		// The array is a flat sequence of faction, message, condition name, then any condition
		// argument. The Cantiaci win through "ownerOfTown" with the argument "Rutupiae", the town
		// listed as Roman. The Romans' "noEnemyUnitsOrTownsLeft" takes no argument, so entries
		// differ in length.
		this.setVictoryConditions( new String[] { 
				"Cantiaci",
				game.getString(R.string.PRB_cam01_sc01_win_cantiaci),
				"ownerOfTown",
				"Rutupiae",
				"Romans",
				game.getString(R.string.PRB_cam01_sc01_win_romans),
				"noEnemyUnitsOrTownsLeft",
		});

	}

	@Override
	public final boolean isAiControlled(int playerID)
	{
		// Player 0 is never AI, player 1 is AI only in single player, and every other ID is always
		// AI. Traced: in single player, 0 gives false and 1 gives true; in multiplayer, both 0 and
		// 1 give false, so both stay human.
		return playerID != 0 && 
				(!Game.getInstance().isMultiplayer() || playerID != 1);
	}
	
	@Override
	public final String[] getFactions()
	{
		// Returns the field itself rather than a copy, so changes made through the result show up
		// in later calls; the other getters behave the same way.
		return factions;
	}
	
	@Override
	public final String[] getRelations()
	{
		return relations;
	}
	
	@Override
	public final String[] getTowns()
	{
		return towns;
	}
	
	@Override
	public final String[] getMapRows()
	{
		return mapRows;
	}

}// end CantiaciScenario
