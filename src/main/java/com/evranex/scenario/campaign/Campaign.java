package com.evranex.scenario.campaign;

import com.evranex.game.Game;

/**
 * Base for one scenario's data: map rows, towns, factions, win and victory conditions, briefing
 * text ids and 64 boolean flags.
 */
public abstract class Campaign
{
	
	/**
	 * Public, so writes to the array directly skip the 0..63 check in setFlag.
	 */
	public boolean[] scenarioFlags = new boolean[64];
	
	public boolean hasBriefing = true;
	
	protected int briefingResId = -1;
	
	protected int multiplayerBriefingResId = -1;
	
	protected int shortDescriptionResId = -1;

	/**
	 * The road, data and event arrays start empty rather than null. victoryConditions stays null
	 * until setVictoryConditions is called.
	 */
	String roadConnections[] = new String[0];
	
	private String nationData[] = new String[0];
	
	String events[] = new String[0];
	
	String victoryConditions[] = null;

	public Campaign()
	{
		// Clears all 64 flags so every scenario starts with none set.
		for(int i = 0; i < 64; i++)
			this.setFlag(i, false);
	}

	
	/**
	 * Returns whether the player of the given ID gets a controller attached
	 * when the scenario is set up.
	 * 
	 * @param playerID
	 *            the player ID which is being queried
	 * @return true to attach a controller, false to clear it.
	 */
	public abstract boolean isAiControlled(int playerID);

	/**
	 * The getters return the stored arrays themselves, so changes a caller makes show up in this
	 * campaign.
	 */
	public final String[] getRoadConnections()
	{
		return roadConnections;
	}
	
	public final String[] getNationData()
	{
		return nationData;
	}

	public final String[] getEvents()
	{
		return events;
	}

	/**
	 * @return the factions present in this scenario
	 */
	public abstract String[] getFactions();
	
	/**
	 * @return the relations for this scenario: triples of nation, "!" (war) or "=" (alliance),
	 *         nation
	 */
	public abstract String[] getRelations();
	
	/**
	 * @return the towns in this scenario
	 */
	public abstract String[] getTowns();
	
	/**
	 * @return the map rows in this scenario
	 */
	public abstract String[] getMapRows();
	
	/**
	 * @return the victory conditions for this scenario
	 */
	public final String[] getVictoryConditions()
	{
		return victoryConditions;
	}
	
	public final void setVictoryConditions(String[] newVictoryConditions)
	{
		victoryConditions = newVictoryConditions;
	}

	public final String getShortDescription()
	{
		return Game.getInstance().getString(shortDescriptionResId);
	}


	public final String getBriefing()
	{
		Game game = Game.getInstance();
		// Multiplayer games get their own briefing text id. Single-player games use briefingResId.
		if(game.isMultiplayer())
		{
			return game.getString(multiplayerBriefingResId);
		}
		else
		{
			return game.getString(briefingResId);
		}
	}
	/**
	* Sets the given flag to the given value. Indices outside 0..63 are ignored.
	* @param flag
	* 		the index of the flag to set.
	* @param value
	* 		the value to which to set the flag denoted by flag.
	*/
	public final void setFlag(int flag, boolean value)
	{
		if(flag >= 0 && flag < 64)
			scenarioFlags[flag] = value;
	}
	
	/**
	* Returns the value of the given flag. If out of bounds, return false.
	* @param flag
	* 		the index of the flag to query.
	* @return the current value of the flag denoted by flag.
	*/
	public final boolean isFlagSet(int flag)
	{
		return (flag >= 0 && flag < 64)? scenarioFlags[flag]	 : false;
	}

}// end Campaign
