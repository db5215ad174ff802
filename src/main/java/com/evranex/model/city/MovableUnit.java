/*
 * Holds the shared state and rules for the unit classes in this package: static per-type tables, a
 * factory that turns a type id or type name into a configured subclass, and per-unit health, move,
 * experience and flag state. Subclass constructors call the protected setters to fix their stats,
 * then createUnit clears the flags and assigns the owning Nation. Each turn refreshMoves refills
 * remainingMoves from maxMoves, unless requestReset was called since the last refresh. Veteran and
 * elite status come from two counters reaching 3; they scale what getAttack and getDefence return
 * and choose the display name. Some checks go through the Game and GameMap singletons for enemy
 * zones, random rolls and the unit on a tile.
 */
package com.evranex.model.city;

import com.evranex.engine.base.entity.MapEntity;
import com.evranex.game.Game;
import com.evranex.game.board.tile.Tile;
import com.evranex.map.GameMap;
import com.evranex.game.nation.Nation;

/**
 * getX and getY used below are inherited, since this class does not declare them.
 */
public class MovableUnit extends MapEntity {

	/**
	 * Ids 0 to 14 are consecutive and double as indexes into the 15-entry per-type tables below,
	 * such as typeNames, unitPrices and canCharge.
	 */
	public static final int TYPE_AUXILIA = 0;
	public static final int TYPE_LEGION = TYPE_AUXILIA + 1;
	public static final int TYPE_CHARIOT = TYPE_LEGION + 1;
	public static final int TYPE_SPEARMAN = TYPE_CHARIOT + 1;
	public static final int TYPE_BOWMAN = TYPE_SPEARMAN + 1;
	public static final int TYPE_PRAETORIAN = TYPE_BOWMAN + 1;
	public static final int TYPE_EQUITE = TYPE_PRAETORIAN + 1;
	public static final int TYPE_HOPLIT = TYPE_EQUITE + 1;
	public static final int TYPE_WAR_CHARIOT = TYPE_HOPLIT + 1;
	public static final int TYPE_HORSEMAN = TYPE_WAR_CHARIOT + 1;
	public static final int TYPE_PRAETORIAN_CAVALRY = TYPE_HORSEMAN + 1;
	public static final int TYPE_SWORDSMAN = TYPE_PRAETORIAN_CAVALRY + 1;
	public static final int TYPE_WAR_ELEPHANT = TYPE_SWORDSMAN + 1;
	public static final int TYPE_LONGBOWMAN = TYPE_WAR_ELEPHANT + 1;
	public static final int TYPE_BALLISTA = TYPE_LONGBOWMAN + 1;
	/**
	 * This second group of ids starts at 100, outside those tables; battle tank takes 100 and
	 * light tank 101 even though light tank is declared first.
	 */
	public static final int TYPE_LIGHT_TANK = 101;
	public static final int TYPE_BATTLE_TANK = 100;
	public static final int TYPE_ARMOURED_CAR = 102;
	public static final int TYPE_RECON_VEHICLE = 103;
	public static final int TYPE_ARTILLERY = 104;
	public static final int TYPE_LIGHT_INFANTRY = 105;
	public static final int TYPE_HEAVY_INFANTRY = 106;
	/**
	 * Movement codes are stored per unit through setMovementType; a constructor that never calls
	 * it leaves MOVEMENT_HEAVY_FOOT.
	 */
	public static final int MOVEMENT_FOOT = 3;

	public static final int MOVEMENT_HEAVY_FOOT = 2;
	public static final int MOVEMENT_ALL_TERRAIN = 4;
	public static final int MOVEMENT_RESTRICTED = 5;

	/**
	 * Both id lists draw only from the range starting at 100.
	 */
	public static final int[] fieldUnitIds = {TYPE_LIGHT_TANK, TYPE_BATTLE_TANK, TYPE_HEAVY_INFANTRY,
			TYPE_LIGHT_INFANTRY, TYPE_RECON_VEHICLE};

	public static final int[] cavalryUnitIds = {TYPE_LIGHT_TANK, TYPE_BATTLE_TANK, TYPE_RECON_VEHICLE,
			TYPE_HEAVY_INFANTRY, TYPE_LIGHT_INFANTRY, TYPE_ARMOURED_CAR, TYPE_ARTILLERY};

	/**
	 * The single bit read and written by setFlag, clearFlags and hasFlag; other bits of flags
	 * change only through setFlags.
	 */
	public static final int FLAG_MASK_REVEALED = 0x00000001;

	/**
	 * A counter reaching 3 makes the unit veteran, so three calls to incrementVeteranProgress from
	 * 0 are enough.
	 */
	public static final int MAX_VETERAN = 3;

	public static final int MAX_ELITE = 3;

	public static final int[] sightRanges = {7, 3};

	public static final float[] hitChances = {0.2F, 0.15F};

	/**
	 * Ordered by price, swordsman 20 before spearman 10, which rollUpgradeType relies on: its
	 * first-fit loop takes the costliest entry the budget covers.
	 */
	public static final int[] upgradePath = {TYPE_SWORDSMAN, TYPE_SPEARMAN};

	public static final float[] evadeChances = {0.2F, 0.2F};

	public static final float[] chargeBonuses = {0.15F, 0.20F, 0.20F, 0.25F, 0.10F};

	public static final int[] unitCosts = {40, 70, 30, 30, 50, 15, 25};
	public static final float[] defenceBonuses =
			{0.15F, 0.15F, 0.10F, 0.20F, 0.25F, 0.05F, 0.10F};
	/**
	 * Holds each id from 0 to 14 exactly once and is handed out as-is by getTypeOrder.
	 */
	public static final int[] typeOrder =
			{5, 8, 1, 2, 6, 7, 0, 4, 3, 9, 10, 11, 12, 13, 14};

	public static final float[] accuracyModifiers =
			{0.0F, 0.10F, 0.0F, 0.15F, 0.0F, 0.20F, 0.0F, 0.10F, 0.15F, 0.15F, 0.0F, 0.15F, 0.0F,
					0.0F, 0.0F};
	public static final float[] flankBonuses =
			{0.0F, 0.05F, 0.0F, 0.10F, 0.0F, 0.0F, 0.0F, 0.10F, 0.2F, 0.2F, 0.0F, 0.25F, 0.0F, 0.10F,
					0.0F};

	public static final boolean[] canCharge = {true, false, false, true, false, false, false, true,
			false, false, false, false, false, false, false};

	public static final boolean[] canGarrison =
			{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
	/**
	 * Read by type id 0 to 14 in getPrice and in rollUpgradeType.
	 */
	public static final int[] unitPrices = {15, 30, 30, 10, 10, 45, 35, 25, 40, 25, 50, 20, 90,
			30, 90
	};
	public static final String[] unitNames = {"Light tank", "Battle tank", "Recon vehicle",
			"Armoured car", "Artillery", "Light infantry", "Heavy infantry"
	};
	public static final String[] veteranNames =
			{"Veteran Light tank", "Veteran Battle tank", "Veteran Recon vehicle",
					"Veteran Armoured car", "Veteran Artillery", "Veteran Light infantry",
					"Veteran Heavy infantry"
			};
	public static final String[] eliteNames =
			{"Elite Light tank", "Elite Battle tank", "Elite Recon vehicle", "Elite Armoured car",
					"Elite Artillery", "Elite Light infantry", "Elite Heavy infantry"
			};
	/**
	 * Read by type id; createUnitByName searches it to turn a name back into an id.
	 */
	public static final String[] typeNames =
			{"Auxilia", "Legion", "Chariot", "Spearman", "Bowman", "Praetorian", "Equite",
					"Hoplite", "War Chariot", "Horseman", "Praetorian Cavalry", "Swordsman",
					"War Elephant", "Longbowman", "Ballista"
			};
	public static final String[] veteranTypeNames =
			{"Veteran Auxilia", "Veteran Legion", "Veteran Chariot", "Veteran Spearman",
					"Veteran Bowman", "Veteran Praetorian", "Veteran Equite", "Veteran Hoplite",
					"Veteran War Chariot", "Veteran Horseman", "Veteran Praetorian Cavalry",
					"Veteran Swordsman", "Veteran War Elephant", "Veteran Longbowman",
					"Veteran Ballista"
			};
	public static final String[] eliteTypeNames =
			{"Elite Auxilia", "Elite Legion", "Elite Chariot", "Elite Spearman", "Elite Bowman",
					"Elite Praetorian", "Elite Equite", "Elite Hoplite", "Elite War Chariot",
					"Elite Horseman", "Elite Praetorian Cavalry", "Elite Swordsman",
					"Elite War Elephant", "Elite Longbowman", "Elite Ballista"
			};

	public static String getTypeName(int i) {
		return typeNames[i];
	}

	public final String getDisplayName() {
		// Elite is checked first, so a unit past both thresholds shows the elite name; each array
		// is read at typeId.
		return isElite()
			? eliteTypeNames[typeId]
			: (isVeteran() ? veteranTypeNames[typeId] : typeNames[typeId]);
	}

	public static MovableUnit createUnitByName(String elementName, Nation owner) {
		// The value stays -1 when no name matches, and createUnit then reaches its default case
		// and returns null.
		int typeConst = -1;
		for (int i = 0; i < typeNames.length; i++) {
			if (elementName.equals(typeNames[i])) {
				typeConst = i;
				// Stopping at the first match is enough because all entries of typeNames are
				// distinct.
				break;
			}

		}

		return createUnit(typeConst, owner);
	}

	public static MovableUnit createUnit(int typeConst, Nation owner) {
		MovableUnit mov = null;
		// Each known id constructs its subclass, whose constructor sets the type id and stats.
		switch (typeConst) {
			case TYPE_AUXILIA:
				mov = new AuxiliaUnit();
				break;
			case TYPE_LEGION:
				mov = new LegionUnit();
				break;
			case TYPE_CHARIOT:
				mov = new ChariotUnit();
				break;
			case TYPE_SPEARMAN:
				mov = new SpearmanUnit();
				break;
			case TYPE_BOWMAN:
				mov = new BowmanUnit();
				break;
			case TYPE_BALLISTA:
				mov = new BallistaUnit();
				break;
			case TYPE_PRAETORIAN:
				mov = new PraetorianUnit();
				break;
			case TYPE_EQUITE:
				mov = new EquiteUnit();
				break;
			case TYPE_HOPLIT:
				mov = new HoplitUnit();
				break;
			case TYPE_WAR_CHARIOT:
				mov = new WarChariotUnit();
				break;
			case TYPE_WAR_ELEPHANT:
				mov = new WarElephantUnit();
				break;
			case TYPE_LONGBOWMAN:
				mov = new LongbowmanUnit();
				break;
			case TYPE_HORSEMAN:
				mov = new HorsemanUnit();
				break;
			case TYPE_PRAETORIAN_CAVALRY:
				mov = new PraetorianCavalryUnit();
				break;
			case TYPE_SWORDSMAN:
				mov = new SwordsmanUnit();
				break;
			case TYPE_LIGHT_TANK:
				mov = new LightTankUnit();
				break;
			case TYPE_BATTLE_TANK:
				mov = new BattleTankUnit();
				break;
			case TYPE_ARMOURED_CAR:
				mov = new ArmouredCarUnit();
				break;
			case TYPE_RECON_VEHICLE:
				mov = new ReconVehicleUnit();
				break;
			case TYPE_ARTILLERY:
				mov = new ArtilleryUnit();
				break;
			case TYPE_LIGHT_INFANTRY:
				mov = new LightInfantryUnit();
				break;
			case TYPE_HEAVY_INFANTRY:
				mov = new HeavyInfantryUnit();
				break;
			// Unknown ids, including -1, return null before flags or owner are touched.
			default:
				return null;
		}
		// Clears all flags for every unit created here.
		mov.flags = 0;
		// nation has no setter, so this is the only place its owner is assigned.
		mov.nation = owner;
		return mov;
	}

	public final void setBaseAttack(int i) {
		baseAttack = i;
	}

	public final int getAttack() {
		// Elite doubles the base, and veteran multiplies by 3/2 with integer division: base 7
		// gives 10 as veteran and 14 as elite, and multiplying before dividing avoids 7/2*3 = 9.
		return isElite()
			? baseAttack * 2
			: (isVeteran() ? baseAttack * 3 / 2 : baseAttack);
	}

	public final void setDefence(int i) {
		defence = i;
	}

	/**
	 * Only elite raises defence, by 3/2 rounded down: 4 becomes 6, 3 becomes 4.
	 */
	public final int getDefence() {
		return isElite() ? defence * 3 / 2 : defence;
	}

	public final void setHealth(int i) {
		// Negative input clamps to 0, which makes isAlive false; values above maxHealth are stored
		// unchanged.
		if (i >= 0) {
			health = i;
		} else {
			health = 0;
		}
	}

	public final int getHealth() {
		return health;
	}

	public final void setMaxMoves(int i) {
		maxMoves = i;
	}

	public final int getMaxMoves() {
		return maxMoves;
	}

	protected final void setTypeId(int i) {
		typeId = i;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final Nation getOwner() {
		return nation;
	}

	public final void setMaxHealth(int i) {
		maxHealth = i;
	}

	public final int getMaxHealth() {
		return maxHealth;
	}

	public final void setTile(Tile t) {
		tile = t;
	}

	public final Tile getTile() {
		return tile;
	}

	public final void refreshMoves() {
		// A pending reset costs one turn: moves drop to 0 and the flag is consumed, so the refresh
		// after that refills maxMoves again.
		if (resetPending) {
			remainingMoves = 0;
			resetPending = false;
			// needsRedraw marks the changed state for the display; a normal refill clears it
			// instead.
			needsRedraw = true;
		} else {
			remainingMoves = maxMoves;
			needsRedraw = false;
		}
	}

	public final int getRemainingMoves() {
		return remainingMoves;
	}

	public final void setRemainingMoves(int moves) {
		// Clamps at 0, so 3 moves left minus a cost of 5 stores 0 rather than -2.
		if (moves < 0) {
			remainingMoves = 0;
		} else {
			remainingMoves = moves;
		}
	}

	public final void heal() {
		// Adds 1 per call up to maxHealth: 2 of 3 becomes 3, and further calls change nothing.
		if (health < maxHealth) {
			health++;
		}
	}

	/**
	 * -1 means no unit at x, y.
	 */
	public static int lookupTypeId(int x, int y) {
		// The unit is read through the GameMap singleton.
		MovableUnit unit = GameMap.getInstance().getUnitAt(x, y);
		return unit == null ? -1 : unit.typeId;
	}

	public final void setVeteranProgress(int c) {
		veteranProgress = c;
	}

	public final int getVeteranProgress() {
		return veteranProgress;
	}

	public final void setEliteProgress(int c) {
		eliteProgress = c;
	}

	public final void incrementEliteProgress() {
		eliteProgress++;
	}

	public final void incrementVeteranProgress() {
		veteranProgress++;
	}

	public final int getEliteProgress() {
		return eliteProgress;
	}

	public final boolean isVeteran() {
		// The counters have no cap, so isVeteran and isElite compare with >= rather than ==.
		return veteranProgress >= MAX_VETERAN;
	}

	public final boolean isElite() {
		return eliteProgress >= MAX_ELITE;
	}

	/**
	 * Map modifier p: makes the unit a veteran unless it already is one.
	 */
	public final void markVeteran() {
		// The guard keeps a counter already above 3 from being lowered back to 3.
		if (!isVeteran()) {
			veteranProgress = MAX_VETERAN;
		}
	}

	public final void setFought(boolean b) {
		fought = b;
	}

	public final boolean hasFought() {
		return fought;
	}

	public static int getPrice(int id) {
		return unitPrices[id];
	}

	public static int[] getTypeOrder() {
		// Returns the static array itself, so a caller writing into it changes it for every
		// caller; the same holds for the next three getters.
		return typeOrder;
	}

	public static int[] getUpgradePath() {
		return upgradePath;
	}

	public static float[] getEvadeChances() {
		return evadeChances;
	}

	public static float[] getFlankBonuses() {
		return flankBonuses;
	}

	/**
	 * Takes the first entry of {@link #upgradePath} whose price fits into {@code i},
	 * then a random roll may move one or two entries further along the path.
	 */
	public static int rollUpgradeType(int i, boolean debug) {
		int selectedType = -1;
		Game g = Game.getInstance();
		// Below the game's upgrade breakpoint, and without debug, no roll happens and -1 is
		// returned.
		if (debug || i > g.getUpgradeBreakpoint()) {
			int typeIndex = -1;
			// With upgradePath {SWORDSMAN, SPEARMAN} and prices 20 and 10: i=25 picks
			// swordsman, i=15 picks spearman, and i below 10 picks nothing.
			for (int idx = 0; idx < upgradePath.length; idx++) {
				if (unitPrices[upgradePath[idx]] <= i) {
					typeIndex = idx;
					break;
				}
			}
			// A budget below every path price ends here with -1, as in the case of i below 10.
			if (typeIndex == -1) {
				return -1;
			}
			// An entry at least two before the end may jump: a roll under 0.7 keeps it, under 0.9
			// steps one entry, otherwise two, and this guard keeps typeIndex + 2 inside
			// upgradePath.
			if (typeIndex < upgradePath.length - 2) {
				float roll = g.nextFloat();
				if (!(roll < 0.7F)) {
					if (roll < 0.9F) {
						typeIndex++;
					} else {
						typeIndex += 2;
					}
				}
			} else if (typeIndex < upgradePath.length - 1 && !(g.nextFloat() < 0.7F)) {
				// The second-to-last entry steps to the last with a roll of at least 0.7, a chance
				// of 0.3: a swordsman pick for i=25 can become spearman this way.
				typeIndex++;
			}
			selectedType = upgradePath[typeIndex];
		}

		return selectedType;
	}

	public final int getInitiative() {
		return initiative;
	}

	public final void setFatigue(int i) {
		fatigue = i;
	}

	public final int getFatigue() {
		return fatigue;
	}

	public final boolean isAlive() {
		return health > 0;
	}

	public final boolean canMove() {
		// Needs moves left; inside an enemy zone only a unit still holding all its moves may move,
		// so with maxMoves 4, 4 remaining passes and 2 fails.
		return remainingMoves > 0
				&& (!Game
				.getInstance()
				.isInEnemyZone(getX(), getY(), nation) || remainingMoves >= maxMoves);
	}

	/**
	 * Both reset calls set needsRedraw so the display picks up the changed state.
	 */
	public final void requestReset() {
		resetPending = true;
		needsRedraw = true;
	}

	public final void cancelReset() {
		resetPending = false;
		needsRedraw = true;
	}

	public final boolean isResetPending() {
		return resetPending;
	}

	public final boolean isNeedsRedraw() {
		return needsRedraw;
	}

	public final void clearNeedsRedraw() {
		needsRedraw = false;
	}

	public final boolean hasMinimumMoves() {
		// actionThreshold is static and public, so changing it affects every unit; with its value
		// 4, a unit holding 3 moves fails.
		return remainingMoves >= actionThreshold;
	}

	@Override
	public String toString() {
		return "Movable type=" + getDisplayName() + " x=" + getX() + " y=" + getY() +
				" Health=" + health + " remainingMoves" + remainingMoves + " isAlive()=" +
				isAlive();
	}

	/**
	 * Formats attack, defence and max moves; the first two include the veteran and elite
	 * modifiers.
	 */
	public static String describeUnit(MovableUnit unit) {
		return formatStats(unit.getAttack(), unit.getDefence(),
		                      unit.maxMoves);
	}

	public static String formatStats(int attack, int defence, int moves) {
		// Each number is appended right after a fixed marker string with no padding, so the output
		// grows with the digit count.
		return "$666($595" + attack + "$666/$595" + defence + "$666/$595" + moves + "$666)";
	}

	private int initiative;
	/**
	 * Stored unmodified; getAttack applies the veteran and elite factors each time it is read.
	 */
	private int baseAttack;
	/**
	 * Raw defence as well; getDefence scales it only for elite units.
	 */
	private int defence;
	private int health;
	private int maxHealth;
	/** Maximum move-per-turn (set in constructor).                                          */
	private int maxMoves;
	/**
	 * Moves left this turn, kept at 0 or above by setRemainingMoves and refilled by refreshMoves.
	 */
	private int remainingMoves;
	/**
	 * Experience counters compared with MAX_VETERAN and MAX_ELITE; their setters accept any value,
	 * including ones past the threshold.
	 */
	private int veteranProgress;
	private int eliteProgress;
	/**
	 * A bit field in which only FLAG_MASK_REVEALED has accessors; createUnit resets it to 0.
	 */
	private int flags;
	private int typeId;
	/**
	 * Every unit constructor in this package calls initFootprint, which sets this to 1.
	 */
	private int footprint;

	/**
	 * Changed only through setFought; no method here resets it on its own.
	 */
	private boolean fought = false;
	private boolean alerted = false;

	private boolean disabled = false;
	private int movementType = MOVEMENT_HEAVY_FOOT;

	private int fatigue = 0;
	private int morale = 0;

	private Tile tile = null;

	/** Owner of the unit, set by {@link #createUnit}. */
	private Nation nation = null;

	/** When set, the next {@link #refreshMoves()} leaves the unit without moves. */
	public boolean resetPending = false;

	/**
	 * Raised by requestReset, cancelReset and a resetting refreshMoves; cleared by a normal
	 * refresh or by clearNeedsRedraw.
	 */
	public boolean needsRedraw = false;

	/** Moves a unit needs for {@link #hasMinimumMoves()}. */
	public static int actionThreshold = 4;

	protected final void initFootprint() {
		footprint = 1;
	}

	public final int getFootprint() {
		return footprint;
	}

	protected final void setInitiative(int init) {
		initiative = init;
	}

	public final void setAlerted(boolean a) {
		alerted = a;
	}

	public final boolean isAlerted() {
		return alerted;
	}

	public final void setMorale(int m) {
		morale = m;
	}

	public final int getMorale() {
		return morale;
	}

	public final boolean isDisabled() {
		return disabled;
	}

	public final void setMovementType(int t) {
		movementType = t;
	}

	public final int getMovementType() {
		return movementType;
	}

	public final void setFlag() {
		// Sets only the revealed bit and leaves the other bits as they were.
		flags |= FLAG_MASK_REVEALED;
	}

	public final void clearFlags() {
		// Clears only the revealed bit; setFlags(0) is what clears all bits.
		flags &= ~FLAG_MASK_REVEALED;
	}

	public final boolean hasFlag() {
		return (flags & FLAG_MASK_REVEALED) != 0;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int f) {
		// Overwrites every bit, including ones that have no accessor here.
		flags = f;
	}
}
