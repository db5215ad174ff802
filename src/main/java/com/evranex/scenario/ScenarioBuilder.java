/*
 * Supplies the campaign-specific answers a scenario loader asks for: which team a campaign's
 * player takes, each scenario's display name, the Campaign object holding a scenario's data, and
 * how faction names and unit characters become nations and units. The constructor caches the Game
 * and GameMap singletons. setPlayerName and createUnit then write into game.nations, indexed by
 * player ID, and into the map. setPlayerName reads the Campaign that createMapData builds to
 * decide whether a nation gets a controller, so that Campaign has to be passed in. Only campaign 1
 * is handled; other campaign numbers throw or yield null depending on the method.
 */
package com.evranex.scenario;

import android.util.Log;

import com.evranex.game.Game;
import com.evranex.map.GameMap;
import com.evranex.model.city.MovableUnit;
import com.evranex.scenario.campaign.Campaign;
import com.evranex.scenario.campaign.britannia.CantiaciScenario;
import com.evranex.britannia_free.R;

public final class ScenarioBuilder extends ScenarioLoader
{
	/**
	 * Team per campaign, indexed by campaign number minus one; only campaign 1 has an entry.
	 */
	public final static int[] campaignIds =
	{
		1
	};

	public ScenarioBuilder()
	{
		// Both singletons are cached once here, so setPlayerName and createUnit work on the same
		// game and map instances.
		game = Game.getInstance();
		map = GameMap.getInstance();
	}

	@Override
	public final int getPlayerTeam(int campaignID)
	{
		// Campaign numbers are 1-based: campaign 1 reads index 0 and returns 1. Any other number
		// falls outside this one-entry array and throws ArrayIndexOutOfBoundsException.
		return campaignIds[campaignID - 1];
	}

	@Override
	public final String getScenarioName(int campaign, int scenario)
	{
		// A known campaign with an unknown scenario throws IllegalArgumentException with "bad
		// scenario number". An unknown campaign throws it with "bad campaign number".
		switch(campaign)
		{
			case 1:
			{
				switch(scenario)
				{
					case 1:
						return game.getString(R.string.PRB_cam01_sc01_name);
					case 2:
						return game.getString(R.string.PRB_cam01_sc02_name);
					case 3:
						return game.getString(R.string.PRB_cam01_sc03_name);
					case 4:
						return game.getString(R.string.PRB_cam01_sc04_name);
					case 5:
						return game.getString(R.string.PRB_cam01_sc05_name);
					case 6:
						return game.getString(R.string.PRB_cam01_sc06_name);
					case 7:
						return game.getString(R.string.PRB_cam01_sc07_name);
					case 8:
						return game.getString(R.string.PRB_cam01_sc08_name);
					default:
						throw new IllegalArgumentException("bad scenario number");
				}
			}
			default:
				throw new IllegalArgumentException("bad campaign number");
		}
	}

	@Override
	public final Campaign createMapData(int campaign, int scenario)
	{
		// Only campaign 1, scenario 1 builds data. Scenarios 2 to 8 leave data null, and scenario
		// numbers outside 1..8 throw. Any campaign other than 1 matches no case and also returns
		// null, so a null result is possible.
		Campaign data = null;
		
		switch(campaign)
		{
			case 1:
			{
				switch(scenario)
				{
					case 1:
						data = new CantiaciScenario();
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
					case 6:
						break;
					case 7:
						break;
					case 8:
						break;
					default:
						throw new UnsupportedOperationException("No class for scenario " + scenario);
				}

				break;
			}
		}
		return data;
	}

	@Override
	protected final void setPlayerName(Campaign campaignData, int playerID,	String name)
	{
		// Names not in the chain below leave color at 0 and nationName null, and these defaults
		// are still written to the nation.
		int color = 0;
		String nationName = null;
			
		// Each faction name gives an adjective and a color value, and colors repeat across
		// factions. For example, "Cantiaci" yields "Cantiacian" with 0x8888ff, the same color as
		// "Senones" and "Ordovices". Matching is exact and case-sensitive.
		if(name.equals("Romans")){nationName="Roman";color=0xff6666;}
		else if(name.equals("Cantiaci")){nationName="Cantiacian";color=0x8888ff;}
		else if(name.equals("Volsci")){nationName="Volscian";color=0x88ff88;}
		else if(name.equals("Coritani")){nationName="Coritanian";color=0x88ff88;}
		else if(name.equals("Paeligni")){nationName="Paelignian";color=0x007700;}
		else if(name.equals("Marrucini")){nationName="Marrucinian";color=0xbb33bb;}
		else if(name.equals("Volcae")){nationName="Volcan";color=0xbb33bb;}
		else if(name.equals("Demetae")){nationName="Demetaean";color=0xbb33bb;}
		else if(name.equals("Etruscans")){nationName="Etruscan";color=0xffff88;}
		else if(name.equals("Senones")){nationName="Senonian";color=0x8888ff;}
		else if(name.equals("Carthaginians")){nationName="Carthaginian";color=0xffff88;}
		else if(name.equals("Greeks")){nationName="Greek";color=0xff44ff;}
		else if(name.equals("Illyrians")){nationName="Illyrian";color=0x666666;}
		else if(name.equals("Silures")){nationName="Silurian";color=0x666666;}
		else if(name.equals("Samnites")){nationName="Samnite";color=0x666666;}
		else if(name.equals("Catuvellauni")){nationName="Catuvellaunian";color=0xffff88;}
		else if(name.equals("Iceni")){nationName="Icenian";color=0xff44ff;}
		else if(name.equals("Mamertines")){nationName="Mamertine";color=0x3333bb;}
		else if(name.equals("Campanians")){nationName="Campanian";color=0x3333bb;}
		else if(name.equals("Atrebates")){nationName="Atrebatean";color=0x3333bb;}
		else if(name.equals("Durotriges")){nationName="Durotrigean";color=0xdddddd;}
		else if(name.equals("Thurians")){nationName="Thurian";color=0xdddddd;}
		else if(name.equals("Ordovices")){nationName="Ordovician";color=0x8888ff;}
		else if(name.equals("Saguntines")){nationName="Saguntine";color=0x007700;}
		else if(name.equals("Dumnonii")){nationName="Dumnonian";color=0x007700;}

		game.nations[playerID].setColor(color);
		game.nations[playerID].setNames(name, nationName);
		
		// The campaign decides control per player: a controller is attached for AI players, while
		// setAi(null) clears any controller on the nation for the rest.
		if(campaignData.isAiControlled(playerID))
		{
			this.attachController(game.nations[playerID]);
		}
		else
		{
			game.nations[playerID].setAi(null);
		}
		
	}

	@Override
	protected final MovableUnit createUnit(char unitType, int x, int y,
		int playerID, int veteranProgress, int eliteProgress)
	{
		MovableUnit newUnit = null;

		// Maps the unit character to the fixed index that MovableUnit.createUnit expects. The
		// characters do not follow index order; for example 'S' gives TYPE_SPEARMAN (3) and ')'
		// gives TYPE_LONGBOWMAN (13).
		switch(unitType)
		{
			case 'L':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_LEGION, game.nations[playerID]);
				break;
			case 'A':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_AUXILIA, game.nations[playerID]);
				break;
			case 'C':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_CHARIOT, game.nations[playerID]);
				break;
			case 'B':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_BOWMAN, game.nations[playerID]);
				break;
			case 'P':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_PRAETORIAN, game.nations[playerID]);
				break;
			case 'W':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_WAR_CHARIOT, game.nations[playerID]);
				break;
			case 'E':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_EQUITE, game.nations[playerID]);
				break;
			case 'H':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_HOPLIT, game.nations[playerID]);
				break;
			case 'O':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_HORSEMAN, game.nations[playerID]);
				break;
			case 'R':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_PRAETORIAN_CAVALRY, game.nations[playerID]);
				break;
			case ')':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_LONGBOWMAN, game.nations[playerID]);
				break;
			case 'M':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_SWORDSMAN, game.nations[playerID]);
				break;
			case 'N':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_WAR_ELEPHANT, game.nations[playerID]);
				break;
			case 'D':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_BALLISTA, game.nations[playerID]);
				break;
			case 'S':
				newUnit = MovableUnit.createUnit(MovableUnit.TYPE_SPEARMAN, game.nations[playerID]);
				break;
		}

		// Unknown characters fall through the switch and are only logged, with the coordinates and
		// player for tracing; no unit is placed.
		if(newUnit == null) {
			Log.d("ScenarioBuilder", "cannot create unit of type '" + unitType + "' at x=" + x + " y=" + y + " for player " + playerID);
			return null;
		}

		// set progress of current unit to given values
		newUnit.setVeteranProgress(veteranProgress);
		newUnit.setEliteProgress(eliteProgress);
		
		// Coordinates are set before the unit is handed to the nation and the map, so both receive
		// it already positioned.
		newUnit.setPosition(x, y);

		game.nations[playerID].addUnit(newUnit);
		map.addUnit(newUnit);
		
		// The returned unit is already registered with its nation and the map. A null return is
		// the only sign that the character was unknown.
		return newUnit;
	}

}// end ScenarioBuilder
