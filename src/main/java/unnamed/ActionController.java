/*
 * Drives one map unit's animation, movement and skill use through a queue of integer action codes
 * held in actions. Input handlers (onInput, onTapMap, selectAndAttack) and incoming events
 * (startSkillSequence, applySkillEffect, handleDeath, setHp) push codes with addAction, which
 * appends, or queueAction, which inserts at a given position. update runs once per tick and
 * dispatches on the code at the head, either leaving it there to resume next tick or removing it.
 * A skill flows from tryStartSkill through approachAndAct and queueSkillAction into charge 19, hit
 * scheduling 22 and hit sending 21, with 24, 26 and 28 moving the unit; these steps share
 * hitIndex, hitTotal, totalDuration and lastHitTime, which resetState and cancelSkill unwind. The
 * player's controller also reads and writes statics in GameWorld, GameEngine, MapManager and
 * MapObject, such as the current path and selected target.
 */
package unnamed;

import java.util.Vector;

public final class ActionController {
	/**
	 * Either 0 or 1. setTarget (sprite 1001 only) and startSkillSequence set 1 together with
	 * lastActiveTime, and checkIdle puts it back to 0 after idleTimeout. The idle codes 0, 9 and
	 * 23 call walkTo in mode 0 and playStandAnim in mode 1.
	 */
	public int mode;
	/**
	 * Time mode became 1. A value of 0 means no countdown is running, and checkIdle compares it
	 * with idleTimeout, which is 30000 ms, before reverting.
	 */
	private long lastActiveTime;
	private long idleTimeout;
	/**
	 * Set by walkToScreen and moveToTarget while a path walk is under way. While it is true,
	 * setMoveDirection does not queue step action 1 and a key release does not call ensureIdle.
	 * resetState and a direction key clear it.
	 */
	public boolean sendPending;
	private MapObject unit;
	private MapObject target;
	/**
	 * Keyed by skill id (skillArgs[1]). Each value is a Variant holding the millisecond time at
	 * which action 19 finished charging; tryStartSkill compares it with skillArgs[12].
	 */
	private AnimSet cooldowns;
	private byte stage;
	/**
	 * Row of the skill in use, set by tryStartSkill. Indexes read here: 0 name, 1 id, 5 target cap
	 * for type 1804, 6 MP cost, 7 skill type, 8 target type, 12 cooldown ms, 13 effect duration
	 * (above 0 sends the skill through charge 19), 14 range in tiles, 16 splash radius in tiles.
	 * The last two entries are the HP and energy costs.
	 */
	public Variant[] skillArgs;
	public int actionKind;
	public int[] skillParams;
	private int paramMask;
	/**
	 * Time of the last hit. Actions 21 and 22 and updateChannel wait totalDuration / hitTotal ms
	 * past it, so setting it to 0 lets the next check fire at once.
	 */
	public long lastHitTime;
	/**
	 * Action 19 stays at the head until this equals 100. cancelSkill and onSkillInterrupt set it
	 * to 100.
	 */
	public int chargeCount;
	/**
	 * Hits sent so far, against hitTotal. Most types take hitTotal from the stat bonus for 512,
	 * while type 1802 derives it from remaining energy. tryStartSkill, onInput and onTapMap treat
	 * hitIndex == hitTotal as a finished skill.
	 */
	public int hitIndex;
	public int hitTotal;
	public int totalDuration;
	/**
	 * Set from the 512 stat bonus by self-cast skills in performSkill. startSkillSequence copies
	 * it into a target's hitTotal and computes knockback as baseDamage minus its n2.
	 */
	public int baseDamage;
	public int knockback;
	/**
	 * Set by action 16 and cleared by walkTo and handleDeath. While it is set, onTapMap ignores
	 * taps, and onInput ignores input unless flag 8 or all four move flags are present.
	 */
	private boolean aborting;
	public boolean busy;
	public boolean inProgress;
	/**
	 * Skill type of the last hit packet (set in sendHitPacket) or self-cast (set in performSkill).
	 * A value of 1800 blocks cancelSkill, the cancel key and taps on objects.
	 */
	public int currentSkill;
	/**
	 * Holds 1802 while a type 1802 skill runs, and cancelSkill returns early while it is set. It
	 * is cleared when the skill's hits end and by onSkillInterrupt.
	 */
	private int pendingSkill;
	/**
	 * A direction key code (one of Config.keyCodes[2..5] or a diagonal 10000–10003), or 0 for
	 * none. codeToFacing and facingToCode convert between these codes and facings 0–7.
	 */
	public int moveDir;
	private boolean skillStarted;
	public boolean chargingSkill;
	private FloatingEffect pendingEffect;
	/**
	 * Per-tick pixel step for movement actions 24, 26 and 28. applySkillEffect sets it to a
	 * quarter of the offset, and action 22 sets a half or a sixth.
	 */
	public short dx;
	public short dy;
	public short aimDir;
	/**
	 * Destination of a push or dash. sendHitPacket also writes each hit object's pair into the
	 * packet.
	 */
	public short targetX;
	public short targetY;
	/**
	 * Used as a tick counter by action 28.
	 */
	private byte lastTargetX;
	private byte speed;
	public static long timeBase;
	/**
	 * Start of the last throttled step for type 4 units, and the start of the 150 ms wait in
	 * action 29.
	 */
	private long nextActionTime;
	public boolean hidden;
	/**
	 * Cleared by death action 15 and restored by onLogin. While it is false, onInput and onTapMap
	 * ignore units that have no skinAnim.
	 */
	public boolean autoMove;
	public MapObject lastTarget;
	/**
	 * Minimum milliseconds between selectAndAttack calls, measured against
	 * GameEngine.lastActionTime, which every controller shares.
	 */
	private int retryDelay;
	/**
	 * Becomes true once an idle code or walkTo has run. ensureIdle queues 0 only while it is
	 * false, and adding any non-zero code clears it.
	 */
	private boolean actionDone;
	/**
	 * Queue of action codes. update executes the entry at index 0.
	 */
	public IntVector actions;
	/**
	 * Grid cell last recorded. syncPosition compares against it, and onGridChanged only updates it
	 * when no skill is active.
	 */
	public int savedX;
	public int savedY;
	/**
	 * Set when a skill's last hit is sent. checkIdle then drops the player's skillArgs and flags
	 * 4, 5 and 6.
	 */
	private boolean pendingClear;
	private long lastSyncTime;
	/**
	 * Holds 0 after a key press and -1 once a release has been handled, so a release calls
	 * ensureIdle only once.
	 */
	private int lastMoveKey;
	/**
	 * Pause length in ms for action 20, counted from lastEffectTime. Both are set by
	 * applyPendingEffect.
	 */
	private int delay;
	private long lastEffectTime;
	private int reserved;
	/**
	 * Set by sendBattleStart and cleared by handleDeath. While it is set and the player is dead,
	 * update repeats the request every 20 seconds.
	 */
	private boolean waitingReply;
	public boolean released;

	/**
	 * Starts with an empty queue, mode 0, speed 6 and a 1000 ms retry delay. unit is dereferenced
	 * without null checks throughout.
	 */
	public ActionController(final MapObject unit) {
		this.mode = 0;
		this.idleTimeout = 30000L;
		this.sendPending = false;
		this.target = null;
		new IntVector(5);
		this.cooldowns = new AnimSet();
		this.stage = 0;
		this.lastHitTime = 0L;
		this.chargeCount = 0;
		this.hitIndex = 0;
		this.hitTotal = 0;
		this.baseDamage = 0;
		this.knockback = 0;
		this.aborting = false;
		this.busy = false;
		this.inProgress = false;
		this.currentSkill = 0;
		this.pendingSkill = 0;
		this.moveDir = 0;
		this.speed = 6;
		this.nextActionTime = 0L;
		this.hidden = false;
		this.autoMove = true;
		this.lastTarget = null;
		this.retryDelay = 1000;
		this.actionDone = false;
		this.actions = new IntVector(5);
		this.lastMoveKey = -1;
		this.delay = 0;
		this.lastEffectTime = 0L;
		this.reserved = 0;
		this.waitingReply = false;
		this.unit = unit;
	}

	/**
	 * Plays motion n once on the caster. Type 2 units look n up in their own set; others convert
	 * it with getDirCode and look it up in storeA. Nothing happens for a dead unit with 15 or 16
	 * queued, for a player whose currentSkill is 1800–1804, or while any action is queued. Codes
	 * 11 and 23 are appended so the motion plays to its last frame and the unit then returns to
	 * idle.
	 */
	public final void castSkill(final int n) {
		if (this.unit.hp <= 0 && (this.unit.controller.hasAction(16) || this.unit.controller.hasAction(15)) || this.unit instanceof AutoHuntPanel && this.currentSkill >= 1800 && this.currentSkill <= 1804) {
			return;
		}
		if (this.hasAction(19)) {
			return;
		}
		if (this.actions.count > 0) {
			return;
		}
		// Sprite 1001 pairs dataA with storeA here, as playMotion also does.
		if (this.unit.sprite.id == 1001) {
			this.unit.sprite.data = GameWorld.dataA;
		}
		int lookupValue;
		if (this.unit.type == 2) {
			lookupValue = NetMessageHandler.lookupValue(2, n, this.unit.sprite.index);
		}
		else {
			final byte dirCode = this.unit.getDirCode(n);
			lookupValue = NetMessageHandler.lookupValue(dirCode, this.unit.facing, GameWorld.storeA);
		}
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
		if (!this.hasAction(11)) {
			this.addAction(11);
			this.addAction(23);
		}
	}

	private void useWalkSet() {
		if (this.unit.sprite.id == 1001) {
			this.unit.sprite.data = GameWorld.dataB;
		}
	}

	/**
	 * Applies the per-tick movement motion. Sprite 1001 uses storeB with motion 2 for actionKind
	 * 13–15 or for type 4 units, 3 for actionKind 16, and 1 otherwise; other sprites use motion 2
	 * from their own set. stepMove and stepPath call this every tick.
	 */
	public final void useBasicAttack() {
		int lookupValue;
		if (this.unit.sprite.id != 1001) {
			lookupValue = NetMessageHandler.lookupValue(2, this.unit.facing, this.unit.sprite.index);
		}
		else {
			int n = 1;
			switch (this.actionKind) {
				case 13:
				case 14:
				case 15: {
					n = 2;
					break;
				}
				case 16: {
					n = 3;
					break;
				}
				default: {
					break;
				}
			}
			lookupValue = NetMessageHandler.lookupValue(this.unit.type == 4 ? 2 : n, this.unit.facing, GameWorld.storeB);
		}
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
	}

	/**
	 * Plays cast motion n (0 is treated as 1) turned toward mapObject. Sprite 1001 always uses
	 * dirCode 7 from storeA, with the data chosen by applySkillSet. A null target, or the unit
	 * itself, leaves the facing unchanged.
	 */
	private void castTowards(int n, final MapObject mapObject) {
		if (n == 0) {
			n = 1;
		}
		byte dirCode = this.unit.getDirCode(n);
		if (this.unit.sprite.id == 1001) {
			dirCode = 7;
		}
		this.applySkillSet();
		if (mapObject != null && mapObject != this.unit) {
			this.unit.facing = directionOf(this.unit, mapObject);
		}
		AnimSet set;
		if (this.unit.sprite.id == 1001) {
			set = GameWorld.storeA;
		}
		else {
			set = this.unit.sprite.index;
		}
		final int lookupValue = NetMessageHandler.lookupValue(dirCode, this.unit.facing, set);
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
	}

	/**
	 * Applies the motion that idle codes use in mode 0. Other sprites use motion 1 from their own
	 * set; sprite 1001 uses storeC with motion 1 or 2 by roleType, or 3 for actionKind 16. It also
	 * marks actionDone, orients the gauge (facings 1 and 3 use frame 1, mirrored for 3) and clears
	 * aborting.
	 */
	public final void walkTo() {
		if (this.unit.sprite.id == 1001) {
			this.unit.sprite.data = GameWorld.dataC;
		}
		int lookupValue;
		if (this.unit.sprite.id != 1001) {
			lookupValue = NetMessageHandler.lookupValue(1, this.unit.facing, this.unit.sprite.index);
		}
		else {
			int n = 1;
			if (this.unit.attributes != null) {
				n = ((MapObject.roleType(this.unit.getRoleId()) == 1) ? 1 : 2);
			}
			switch (this.actionKind) {
				case 16: {
					n = 3;
					break;
				}
				default: {
					break;
				}
			}
			lookupValue = NetMessageHandler.lookupValue(n, this.unit.facing, GameWorld.storeC);
		}
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
		this.actionDone = true;
		if (this.unit.gauge != null) {
			int frame = 0;
			if (this.unit.facing == 3) {
				frame = 1;
				this.unit.gauge.setFlag(2, true);
			}
			else if (this.unit.facing == 1) {
				frame = 1;
				this.unit.gauge.setFlag(2, false);
			}
			else if (this.unit.facing == 2) {
				frame = 2;
			}
			else if (this.unit.facing == 0) {
				frame = 0;
			}
			this.unit.gauge.setFrame(frame);
		}
		if (this.aborting) {
			this.aborting = false;
		}
	}

	private void playStandAnim() {
		this.playMotion(1);
	}

	/**
	 * Appends 6 after the motion. Case 6 in update returns without removing it, so playFallAnim
	 * runs again every tick while 6 stays at the head.
	 */
	private void playDeathAnim() {
		this.playMotion(this.unit.getDirCode(41));
		this.addAction(6);
	}

	private void playMotion(final int n) {
		AnimSet set;
		if (this.unit.sprite.id == 1001) {
			this.unit.sprite.data = GameWorld.dataA;
			set = GameWorld.storeA;
		}
		else {
			set = this.unit.sprite.index;
		}
		byte facing = this.unit.facing;
		// Motion 4, the one playFallAnim passes, is always looked up with facing 0 on type 4
		// units.
		if (this.unit.type == 4 && n == 4) {
			facing = 0;
		}
		final int lookupValue = NetMessageHandler.lookupValue(n, facing, set);
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
	}

	private void playFallAnim() {
		this.playMotion(4);
		this.resetState();
	}

	/**
	 * Plays motion n, or one picked from a packed id, turned by getDirCode; sprite 1001 uses
	 * storeA. The sprite restarts when action 2 is queued or when the looked-up frame differs from
	 * the current one, so repeating the same motion keeps its progress.
	 */
	public final void castSkillRandom(int n) {
		this.applySkillSet();
		AnimSet set;
		if (this.unit.sprite.id == 1001) {
			set = GameWorld.storeA;
		}
		else {
			set = this.unit.sprite.index;
		}
		// Packed ids hold two or three two-digit motions; pick one at random
		if (n > 100000) {
			// With n = 212223, draws 0, 1 and 2 give 23, 22 and 21.
			final int randomInt;
			if ((randomInt = GameUtil.randomInt(3)) == 0) {
				n %= 100;
			}
			else if (randomInt == 1) {
				n = n / 100 % 100;
			}
			else if (randomInt == 2) {
				n /= 10000;
			}
		}
		else if (n > 1000) {
			// With n = 2122, this gives 22 or 21.
			n = ((GameUtil.randomInt(2) == 0) ? (n % 100) : (n / 100));
		}
		final byte dirCode = this.unit.getDirCode(n);
		final int lookupValue = NetMessageHandler.lookupValue(dirCode, this.unit.facing, set);
		if (this.hasAction(2) || this.unit.sprite.getFrameIndex() != lookupValue) {
			this.unit.sprite.reset();
		}
		this.unit.applyAction(lookupValue);
		this.unit.resetMove();
	}

	/**
	 * Only sprite 1001 changes data: dataD to dataH for actionKind 13 to 17, and dataD for any
	 * other kind.
	 */
	private void applySkillSet() {
		if (this.unit.sprite.id != 1001) {
			return;
		}
		switch (this.actionKind) {
			case 13: {
				this.unit.sprite.data = GameWorld.dataD;
				break;
			}
			case 14: {
				this.unit.sprite.data = GameWorld.dataE;
				break;
			}
			case 15: {
				this.unit.sprite.data = GameWorld.dataF;
				break;
			}
			case 16: {
				this.unit.sprite.data = GameWorld.dataG;
				break;
			}
			case 17: {
				this.unit.sprite.data = GameWorld.dataH;
				break;
			}
			default: {
				this.unit.sprite.data = GameWorld.dataD;
				break;
			}
		}
	}

	/**
	 * Reacts to a target chosen by tap or key. Calls are dropped when fewer than retryDelay ms
	 * have passed since GameEngine.lastActionTime, or when the unit lacks flag 2. A null target
	 * only refreshes hoverTarget. An untargetable target is remembered and handled through
	 * interaction 18. A targetable target makes the player cast its basic skill, and makes other
	 * units approach and attack.
	 */
	public final void selectAndAttack(final MapObject clicked, final byte b) {
		MapManager.reachableObjects.removeAllElements();
		if (System.currentTimeMillis() - GameEngine.lastActionTime > this.retryDelay) {
			GameEngine.lastActionTime = System.currentTimeMillis();
			if (!this.unit.hasFlag(2)) {
				return;
			}
			if (clicked == null) {
				// A candidate from groupList counts only while it is drawn. Otherwise handlerList
				// is tried, and a dead HuntingUnit found there is dropped.
				MapObject candidate = MapManager.getInstance().selectTarget(GameWorld.groupList, null);
				if (!MapManager.getInstance().drawables.contains(candidate)) {
					candidate = null;
				}
				if ((candidate == null || candidate.getHp() == 0) && (candidate = MapManager.getInstance().selectTarget(GameWorld.handlerList, null)) instanceof HuntingUnit && candidate.getHp() == 0) {
					candidate = null;
				}
				MapObject.hoverTarget = candidate;
				return;
			}
			if (clicked == null) {
				return;
			}
			if (!GameEngine.getInstance().canTarget(clicked)) {
				if (this.unit instanceof AutoHuntPanel && clicked != null && (clicked instanceof CharacterState || ((AutoHuntPanel)this.unit).getSlot() == 0)) {
					this.lastTarget = clicked;
					// isInRange is strict. Within 19 tiles, action 18 acts at once; farther away,
					// moveToTarget walks first and 18 runs after arrival.
					if (isInRange(this.unit, this.lastTarget, 20)) {
						MapManager.reachableObjects.addElement(clicked);
						this.addAction(18);
						return;
					}
					this.moveToTarget();
					this.addAction(18);
				}
				return;
			}
			if (this.unit instanceof AutoHuntPanel) {
				final AutoHuntPanel autoHuntPanel = (AutoHuntPanel)this.unit;
				if (autoHuntPanel.getSlot() == 0 && clicked.type == 64 && !GameWorld.player.teamVisible && !GameWorld.player.autoMoveEnabled) {
					return;
				}
				if ((clicked.flags & 0x20) != 0x0 || clicked.getHp() == 0) {
					MapObject.selectedTarget = null;
					return;
				}
				// The basic skill code is chosen by faction tier 1–6. For example, tier 3 gives
				// 113001001, so the entry matched has id 113001001 / 1000 = 113001 and a 0 at
				// index 9.
				final int skillCode = (new int[] { 111001001, 112001001, 113001001, 114001001, 115001001, 116001001 })[autoHuntPanel.getFactionTier() - 1];
				Variant[] basicSkill = null;
				for (int i = 0; i < GameWorld.skillEntries.size(); ++i) {
					final Variant[] entry;
					if ((entry = (Variant[])GameWorld.skillEntries.elementAt(i))[1].getValue() == skillCode / 1000 && entry[9].getValue() == 0) {
						basicSkill = entry;
						break;
					}
				}
				if (basicSkill != null) {
					this.tryStartSkill(clicked, (byte)2, basicSkill);
				}
				return;
			}
			// Only HuntingUnits reach the else branch, since the player returned above;
			// approachAndAct walks them into range first. Other units queue 2, 11, 0 to play the
			// attack in place.
			this.setTarget(clicked);
			if (!this.hasAction(2)) {
				if (!(this.unit instanceof AutoHuntPanel) && !(this.unit instanceof HuntingUnit)) {
					this.addAction(2);
					this.addAction(11);
					this.addAction(0);
				}
				else {
					this.approachAndAct(2);
					if (this.unit.huntingUnit != null) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Faces the target, stores it as lastTarget and, for sprite 1001, starts the mode 1 countdown.
	 */
	public final void setTarget(final MapObject lastTarget) {
		faceTowards(this.unit, lastTarget);
		this.lastTarget = lastTarget;
		if (this.unit.sprite.id == 1001) {
			this.mode = 1;
			this.lastActiveTime = System.currentTimeMillis();
		}
	}

	/**
	 * Validates the skill in skillArgs against target and returns true once it has started. It
	 * checks, in order: targeting rules, the map's PK bit, unit flags, MP, HP, energy and
	 * cooldown. The cost failures also clear skillArgs and call GameWorld.player.onTargetLost. On
	 * success it faces the target, queues the approach or cast, points the hunting companion at
	 * the target, refreshes the cooldown display and sets skillPhase to 99.
	 */
	public final boolean tryStartSkill(MapObject target, final byte b, final Variant[] skillArgs) {
		// A previous skill whose hits are all sent, or any state where hitTotal is 0, is dropped
		// before the new skill is checked.
		if (this.skillArgs != null && this.hitIndex == this.hitTotal || this.hitTotal == 0) {
			this.unit.clearFlag(2);
			this.unit.clearFlag(4);
			this.skillArgs = null;
		}
		if (this.skillArgs != null && this.skillArgs[7].getValue() >= 1800 && this.skillArgs[7].getValue() <= 1804) {
			return false;
		}
		if (this.unit instanceof AutoHuntPanel && ((AutoHuntPanel)GameWorld.player).skillFilter != null && !GameWorld.canUseSkill(skillArgs)) {
			return false;
		}
		this.skillArgs = null;
		this.pendingClear = false;
		final int skillType = skillArgs[7].getValue();
		final int targetType = skillArgs[8].getValue();
		// A type 4 target with flag 0x20 is treated as no target and deselected.
		if (target != null && target.type == 4 && (target.flags & 0x20) != 0x0) {
			MapObject.hoverTarget = null;
			MapObject.selectedTarget = null;
			target = null;
		}
		// Type 8 objects only accept skills with target type 4, 103, 104 or 108.
		if (target != null && target.type == 8 && targetType != 108 && targetType != 4 && targetType != 103 && targetType != 104) {
			return false;
		}
		// The else branch takes target types 4, 103, 104 and 108, skill 1040, and skill 1065
		// without a target while the player has flag 4100. Every other case needs a hostile target
		// and picks one automatically when none was given.
		if (targetType != 108 && targetType != 103 && targetType != 104 && targetType != 4 && skillType != 1040 && (skillType != 1065 || target != null || !GameWorld.player.hasFlag(4100))) {
			if (target == null) {
				MapObject candidate = MapManager.getInstance().selectTarget(GameWorld.groupList, null);
				if (!MapManager.getInstance().drawables.contains(candidate)) {
					candidate = null;
				}
				if (candidate == null) {
					candidate = MapManager.getInstance().selectTarget(GameWorld.handlerList, null);
					if (candidate instanceof HuntingUnit && candidate.getHp() == 0) {
						candidate = null;
					}
				}
				if (candidate == null) {
					if (MapObject.hoverTarget != null) {
						MapObject.selectedTarget = candidate;
					}
					return false;
				}
				MapObject.hoverTarget = candidate;
				MapObject.selectedTarget = candidate;
				target = candidate;
			}
		}
		else if ((targetType / 100 == 1 && target == null) || targetType == 108 || targetType == 4 || (skillType == 1065 && target == null)) {
			target = this.unit;
		}
		final boolean canTarget = GameEngine.getInstance().canTarget(target);
		// A target type 1 skill aimed at an object that canTarget rejects moves the selection to
		// the next target, then fails.
		if (!canTarget && targetType == 1) {
			MapObject.selectedTarget = null;
			MapObject.hoverTarget = MapManager.getInstance().findNextTarget();
			((MainGameScreen)WindowManager.getInstance().getTopWnd()).updateOverlayIcon();
			return false;
		}
		// When bit 0x8 of mapX is set, skills 1010, 1011 and 1800–1899 with target type 1 are
		// refused against anything except type 4 objects.
		if ((MapManager.getInstance().mapX & 0x8) != 0x0 && targetType == 1 && (skillType == 1010 || skillType == 1011 || (skillType >= 1800 && skillType < 1900)) && target.type != 4) {
			WindowManager.getInstance().openTimedWnd("\u6b64\u5730\u56fe\u4e0d\u5141\u8bb8pk", 0L);
			GameWorld.player.onTargetLost(this.unit);
			return false;
		}
		if (target != null && target instanceof AutoHuntPanel && targetType == 101 && skillType == 1010) {
			return false;
		}
		// Requires flag 2, neither 0x1000 nor 0x20 in flags, and neither 15 nor 16 queued.
		if (!this.unit.hasFlag(2) || (this.unit.flags & 0x1020) != 0x0 || this.hasAction(15) || this.hasAction(16)) {
			return false;
		}
		// From here on the new skill is current, and the hit and motion state left from the
		// previous skill is zeroed.
		this.hitIndex = 0;
		this.baseDamage = 0;
		this.skillArgs = skillArgs;
		this.skillStarted = false;
		this.chargeCount = 0;
		this.currentSkill = 0;
		this.chargingSkill = false;
		this.dx = (this.dy = (this.aimDir = (this.targetX = (this.targetY = 0))));
		if (this.skillArgs == null) {
			return false;
		}
		if (this.unit instanceof AutoHuntPanel) {
			final AutoHuntPanel autoHuntPanel = (AutoHuntPanel)this.unit;
			this.busy = false;
			autoHuntPanel.skillPhase = 0;
			if (target == null) {
				return false;
			}
			if (autoHuntPanel.getSlot() == 0 && target.type == 64 && targetType == 101 && skillType != 1020 && skillType != 1040) {
				return false;
			}
		}
		if (this.skillArgs == null) {
			return false;
		}
		this.hitTotal = GameUtil.getStatBonus(this.skillArgs, (short)512);
		final int mpCost = this.skillArgs[6].getValue();
		this.unit.mp = this.unit.getMp();
		if (this.unit.mp < mpCost) {
			if (!GameWorld.player.autoAttackOn) {
				WindowManager.getInstance().openTimedWnd("MP\u503C\u4E0D\u8DB3", 5000L);
			}
			GameWorld.player.onTargetLost(this.unit);
			this.skillArgs = null;
			return false;
		}
		if (this.skillArgs == null) {
			return false;
		}
		// HP is re-read from attribute 10. The HP cost is the second-to-last skill entry, and
		// energy (attribute 14) is paid with the last entry.
		this.unit.hp = ((Variant)this.unit.attributes.elementAt(10)).getValue();
		final int hpCost = this.skillArgs[this.skillArgs.length - 2].getValue();
		if (this.unit.hp < hpCost) {
			if (!GameWorld.player.autoAttackOn) {
				WindowManager.getInstance().openTimedWnd("HP\u503C\u4E0D\u8DB3", 5000L);
			}
			GameWorld.player.onTargetLost(this.unit);
			this.skillArgs = null;
			return false;
		}
		if (this.skillArgs == null) {
			return false;
		}
		final int energyCost = this.skillArgs[this.skillArgs.length - 1].getValue();
		final int energy = ((Variant)this.unit.attributes.elementAt(14)).getValue();
		GameWorld.player.getRoleId();
		if (energy < energyCost) {
			// The energy name is chosen by the hundreds digits of the role id: 100203 % 100000 /
			// 100 = 2 selects entry 1. A result of 0 is raised to 1.
			int roleIndex = GameWorld.player.getRoleId() % 100000 / 100;
			final String[] attitudeNames = Config.attitudeNames;
			if (roleIndex - 1 < 0) {
				roleIndex = 1;
			}
			if (!GameWorld.player.autoAttackOn) {
				WindowManager.getInstance().openTimedWnd(attitudeNames[roleIndex - 1] + "\u4E0D\u8DB3", 5000L);
			}
			GameWorld.player.onTargetLost(this.unit);
			this.skillArgs = null;
			return false;
		}
		if (skillType == 1802) {
			final int energyNow;
			if ((energyNow = ((Variant)this.unit.attributes.elementAt(14)).getValue()) < energyCost) {
				if (!GameWorld.player.autoAttackOn) {
					WindowManager.getInstance().openTimedWnd("\u8840\u80FD\u4E0D\u8DB3", 5000L);
				}
				GameWorld.player.onTargetLost(this.unit);
				this.skillArgs = null;
				return false;
			}
			final int remaining;
			if ((remaining = energyNow - energyCost) < 30) {
				if (!GameWorld.player.autoAttackOn) {
					WindowManager.getInstance().openTimedWnd("\u8840\u80FD\u4E0D\u8DB3", 5000L);
				}
				GameWorld.player.onTargetLost(this.unit);
				this.skillArgs = null;
				return false;
			}
			// Example: energy 200 and cost 40 leave 160, which clears the floor of 30, so hitTotal
			// = (160 - 40) / 30 << 1 = 8.
			this.hitTotal = (remaining - energyCost) / 30 << 1;
			this.pendingSkill = 1802;
		}
		// A use is refused while fewer than skillArgs[12] ms have passed since action 19 stamped
		// this skill id.
		if (this.cooldowns.size() > 0) {
			final Object entry;
			if ((entry = this.cooldowns.get(this.skillArgs[1].getValue())) != null) {
				final Variant variant = (Variant)entry;
				final long lastUse = variant.longValue;
				final long currentTimeMillis;
				if ((currentTimeMillis = System.currentTimeMillis()) - lastUse < this.skillArgs[12].getValue()) {
					WindowManager.getInstance().openTimedWnd("\u4F7F\u7528" + this.skillArgs[0].toString() + "\u6280\u80FD\u8FC7\u4E8E\u9891\u7E41", 1000L);
					return false;
				}
			}
			else {
				this.cooldowns.remove(this.skillArgs[1].getValue());
			}
		}
		if (target != null) {
			this.setTarget(target);
		}
		// The player approaches through approachAndAct(10), which leads to performSkill. Other
		// units get 2 and 11, which play the motion in place.
		if (!this.hasAction(2)) {
			if (this.unit instanceof AutoHuntPanel) {
				this.approachAndAct(10);
			}
			else {
				this.addAction(2);
				this.addAction(11);
			}
		}
		if (target != null && !(target instanceof AutoHuntPanel)) {
			MapObject.selectedTarget = target;
		}
		if (this.unit.huntingUnit != null && target != this.unit && skillType != 1040 && skillType != 1020) {
			this.unit.huntingUnit.setTarget(target, 2);
		}
		if (GameWorld.player.huntingUnit != null && target != null) {
			GameWorld.player.huntingUnit.enqueueTarget(target);
		}
		this.skillStarted = true;
		if (this.skillArgs != null) {
			GameEngine.getInstance();
			// The cooldown key is the skill id times 1000 plus skillArgs[2]; for example, 113001
			// and 3 give 113001003.
			GameEngine.refreshCooldown(this.skillArgs, this.skillArgs[1].getValue() * 1000 + this.skillArgs[2].getValue());
		}
		// A value of 99 makes the next onInput or onTapMap call reset it to 0 and do nothing else.
		GameWorld.player.skillPhase = 99;
		// Casts the unit to AutoHuntPanel and arms auto attack with an interval from the 1024 stat
		// bonus, raised to at least 1500 ms.
		if (skillType == 1020) {
			((AutoHuntPanel)this.unit).hasPendingAttack = true;
			((AutoHuntPanel)this.unit).actionInterval = GameUtil.getStatBonus(this.skillArgs, (short)1024);
			((AutoHuntPanel)this.unit).actionInterval = ((((AutoHuntPanel)this.unit).actionInterval <= 1500L) ? 1500L : ((AutoHuntPanel)this.unit).actionInterval);
			((AutoHuntPanel)this.unit).lastActionTime = System.currentTimeMillis();
		}
		return true;
	}

	/**
	 * Turns mapObject toward mapObject2 along the larger axis; ties go to the horizontal axis. The
	 * result is 3 when the other object has a smaller x and 1 otherwise, or on the vertical axis 2
	 * for a smaller y and 0 otherwise. Example: from (100, 100) toward (130, 90), dx 30 ≥ dy 10
	 * and the other x is larger, so facing becomes 1. A null first object, or two equal objects,
	 * leaves the facing as it is.
	 */
	public static void faceTowards(final MapObject mapObject, final MapObject mapObject2) {
		if (mapObject == null || (mapObject != null && mapObject.equals(mapObject2))) {
			return;
		}
		final int abs = Math.abs(mapObject.x - mapObject2.x);
		final int abs2 = Math.abs(mapObject.y - mapObject2.y);
		if (abs >= abs2) {
			if (mapObject.x > mapObject2.x) {
				mapObject.facing = 3;
			}
			else {
				mapObject.facing = 1;
			}
		}
		else if (mapObject.y > mapObject2.y) {
			mapObject.facing = 2;
		}
		else {
			mapObject.facing = 0;
		}
	}

	/**
	 * Adds idle 0 only when no idle has played since the last non-zero action and no 0 is already
	 * queued.
	 */
	public final void ensureIdle() {
		if (this.actionDone || this.hasAction(0)) {
			return;
		}
		this.addAction(0);
	}

	/**
	 * Drives a type 1800 channel while the unit moves. Once totalDuration / hitTotal ms have
	 * passed since the last hit, it sends another hit to the targets selected around lastTarget;
	 * for example, 1200 ms over 4 hits gives one hit every 300 ms. When hitIndex reaches hitTotal,
	 * it resets, clears the queue and calls walkTo.
	 */
	private void updateChannel() {
		if (this.skillArgs == null || this.skillArgs[7].getValue() != 1800) {
			return;
		}
		this.inProgress = true;
		this.busy = true;
		this.totalDuration = GameUtil.getStatBonus(this.skillArgs, (short)1024);
		int interval;
		if (this.hitTotal != 0) {
			interval = this.totalDuration / this.hitTotal;
		}
		else {
			interval = this.totalDuration;
		}
		if (this.hitIndex >= this.hitTotal) {
			this.resetState();
			this.clearActions();
			this.walkTo();
			return;
		}
		if (System.currentTimeMillis() - this.lastHitTime < interval) {
			return;
		}
		this.lastHitTime = System.currentTimeMillis();
		GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
		GameUtil.updateSkillTargets((AutoHuntPanel)this.unit, this.skillArgs, this.hitIndex == this.hitTotal - 1, null);
		this.sendHitPacket((Vector)null);
		GameUtil.targets.removeAllElements();
		++this.hitIndex;
		if (this.hitIndex > this.hitTotal) {
			this.clearActions();
			this.walkTo();
		}
	}

	/**
	 * Runs when the unit's cell changes. It mirrors skinAnim for horizontal facings, sends the
	 * player's facing or the companion's status, and records the new cell when no skill is active.
	 */
	private void onGridChanged() {
		final byte facing = this.unit.facing;
		if (this.unit.skinAnim != null) {
			if (facing == 3) {
				this.unit.skinAnim.setFlag(2, true);
			}
			else if (facing == 1) {
				this.unit.skinAnim.setFlag(2, false);
			}
		}
		if (this.unit instanceof AutoHuntPanel) {
			final byte facingCode = codeToFacing(this.moveDir);
			NetMessageHandler.getInstance();
			NetMessageHandler.sendStatus(facingCode);
		}
		if (GameWorld.player.huntingUnit != null && GameWorld.player.huntingUnit == this.unit && GameWorld.player.huntingUnit.getHp() > 0) {
			NetMessageHandler.getInstance();
			NetMessageHandler.sendPlayerStatus();
		}
		if (this.skillArgs == null) {
			this.savedX = this.unit.col;
			this.savedY = this.unit.row;
		}
	}

	/**
	 * Runs at most once per second, and only for type 1 units and HuntingUnits. It recomputes the
	 * cell from pixels at 20 per cell (x 137 is column 6) and calls onGridChanged when the cell
	 * differs from savedX and savedY.
	 */
	public final void syncPosition() {
		if ((this.unit.type != 1 && !(this.unit instanceof HuntingUnit)) || System.currentTimeMillis() - this.lastSyncTime <= 1000L) {
			return;
		}
		this.lastSyncTime = System.currentTimeMillis();
		this.unit.col = (short)(this.unit.x / 20);
		this.unit.row = (short)(this.unit.y / 20);
		// While a skill is active, onGridChanged does not update savedX and savedY, so it repeats
		// every second until the skill ends.
		if (this.savedX == this.unit.col && this.savedY == this.unit.row) {
			return;
		}
		this.onGridChanged();
	}

	/**
	 * Runs one tick. First the player's auto attack runs (other units run their own update), then
	 * the head action. Cases that return keep their code at the head so it resumes next tick.
	 * Cases that break, and codes with no case such as 2, fall through to removal of index 0 and
	 * then the idle check.
	 */
	public final void update() {
		if (this.unit instanceof AutoHuntPanel) {
			((AutoHuntPanel)this.unit).runAutoAttack();
			// While the player is dead and waiting, sendBattleStart is repeated every 20 seconds,
			// timed by the player's lastReviveRequest.
			if (this.waitingReply && this.unit.getHp() == 0 && (this.unit.flags & 0x20) == 0x0 && System.currentTimeMillis() - GameWorld.player.lastReviveRequest >= 20000L) {
				this.sendBattleStart();
				GameWorld.player.lastReviveRequest = System.currentTimeMillis();
			}
		}
		else {
			this.unit.update(0);
		}
		if (this.actions.size() > 0) {
			final int action;
			switch (action = this.actions.elementAt(0)) {
				// The idle codes play the mode's motion, unwind skill state through resetState
				// (which may put 22 back at the head) and remove one copy of this code.
				case 0:
				case 9:
				case 23: {
					if (this.mode == 0) {
						this.walkTo();
					}
					else if (this.mode == 1) {
						this.playStandAnim();
					}
					this.resetState();
					this.removeAction(action);
					this.actionDone = true;
					return;
				}
				// Moves one step and is then removed. updateChannel keeps a 1800 channel hitting
				// while the unit walks.
				case 1: {
					this.stepMove();
					this.updateChannel();
					break;
				}
				// Stays at the head, so the fall motion is reapplied every tick until the queue is
				// cleared.
				case 6: {
					this.playFallAnim();
					return;
				}
				// Walks the shared GameEngine.path for the player, or pendingTargets for a
				// HuntingUnit; an exhausted path becomes idle 0. For a player using a skill,
				// coming within skillArgs[14] tiles of lastTarget empties the path and removes 8
				// so the queued skill action runs next. A 1800 channel with hits left keeps
				// walking instead.
				case 8: {
					if (this.unit instanceof AutoHuntPanel && (GameEngine.path == null || GameEngine.path.size() <= 1) || this.unit instanceof HuntingUnit && (this.unit.pendingTargets == null || this.unit.pendingTargets.size() == 0)) {
						this.actions.removeElement(8);
						this.addAction(0);
						return;
					}
					this.stepPath();
					if (this.unit instanceof AutoHuntPanel && this.skillArgs != null && this.lastTarget != null) {
						final int distance = HuntingUnit.tileDistance(this.unit, this.lastTarget);
						final int range = this.skillArgs[14].getValue();
						this.updateChannel();
						if (this.skillArgs != null && this.skillArgs[7] != null && this.skillArgs[7].getValue() == 1800 && this.hitIndex < this.hitTotal) {
							return;
						}
						if (distance <= range) {
							if (GameEngine.path != null) {
								GameEngine.path.removeAllElements();
							}
							this.removeAction(8);
							if (this.hasAction(21) || this.hasAction(22) || this.hasAction(19)) {
								this.onGridChanged();
							}
						}
					}
					return;
				}
				// performSkill removes 10 itself.
				case 10: {
					this.savedX = this.unit.col;
					this.savedY = this.unit.row;
					this.performSkill();
					return;
				}
				// Waits until the sprite's frame tick reaches its last part, then drops every 11
				// at the head. An empty queue gets 23 so the unit returns to idle.
				case 11: {
					if (this.unit.sprite.getFrameTick() >= this.unit.sprite.getPartCount() - 1) {
						while (this.actions.size() > 0 && this.actions.elementAt(0) == 11) {
							this.removeAction(11);
						}
						if (this.actions.size() == 0) {
							this.addAction(23);
						}
						if (this.unit instanceof AutoHuntPanel && (this.unit.flags & 0x20) != 0x0) {
							this.sendBattleStart();
							this.actions.removeAllElements();
						}
					}
					return;
				}
				case 12: {
					this.approachAndAct(2);
					break;
				}
				case 14: {
					this.cancelSkill();
					break;
				}
				// playDeathAnim appends 6 and the break removes 15, so 6 runs after whatever was
				// already queued.
				case 15: {
					this.playDeathAnim();
					this.autoMove = false;
					break;
				}
				// Stays at the head with aborting set, which blocks most input while it lasts.
				case 16: {
					this.playFallAnim();
					this.aborting = true;
					this.actionDone = true;
					return;
				}
				// Continuous movement queued by onMoveResult. It stays at the head until cleared.
				case 17: {
					this.stepMove();
					return;
				}
				// Interaction step: resets, replaces itself with idle 0 and, for a hovered object
				// of type 8 or 64, triggers menu entry 0 of window 3.
				case 18: {
					final MainGameScreen mainGameScreen = (MainGameScreen)WindowManager.getInstance().findWnd(3);
					this.resetState();
					this.removeAction(18);
					this.addAction(0);
					if (MapObject.hoverTarget != null && (MapObject.hoverTarget.type == 8 || MapObject.hoverTarget.type == 64)) {
						mainGameScreen.onMenuClick(0, -1);
					}
					return;
				}
				// Charge. It waits until chargeCount is 100, then stamps the cooldown and hands
				// off. Types 1010, 1011, 1801, 1810 and 1803 go to scheduler 22, and 1800 goes to
				// 27, which becomes hit 21 on the next tick; both start with lastHitTime 0 so the
				// first hit fires at once. Type 1802 goes to blink 25, and any other type ends in
				// idle 23.
				case 19: {
					this.inProgress = true;
					if (this.chargeCount == 100) {
						this.cooldowns.put(this.skillArgs[1].getValue(), new Variant(System.currentTimeMillis()));
						final int skillType = this.skillArgs[7].getValue();
						this.removeAction(19);
						if (skillType == 1010 || skillType == 1011 || skillType == 1800 || skillType == 1801 || skillType == 1810 || skillType == 1803) {
							this.queueAction(skillType == 1800 ? 27 : 22, 0);
							this.lastHitTime = 0L;
							this.hitTotal = GameUtil.getStatBonus(this.skillArgs, (short)512);
							return;
						}
						if (skillType == 1802) {
							this.queueAction(25, 0);
							return;
						}
						this.clearActions();
						this.addAction(23);
						this.inProgress = false;
					}
					return;
				}
				// Pause of delay ms after applyPendingEffect.
				case 20: {
					if (System.currentTimeMillis() - this.lastEffectTime > this.delay) {
						this.removeAction(20);
					}
					return;
				}
				// Sends one hit. Type 1804 with a cap in skillArgs[5] picks up to that many random
				// targets and sends one packet per target, grouped with its live neighbours within
				// skillArgs[16] tiles. Other types send one packet for all selected targets; 1802
				// falls back to target when none is selected, and 1803 selects its next targets
				// only after sending.
				case 21: {
					this.inProgress = true;
					if (this.skillArgs == null) {
						this.clearActions();
						return;
					}
					MapManager.getInstance().refreshObjects();
					if (this.skillArgs[7].getValue() == 1804 && this.skillArgs[5].getValue() > 0) {
						this.totalDuration = GameUtil.getStatBonus(this.skillArgs, (short)1024);
						int interval = 0;
						if (this.hitTotal != 0) {
							interval = this.totalDuration / this.hitTotal;
						}
						if (System.currentTimeMillis() - this.lastHitTime <= interval) {
							return;
						}
						GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
						final Vector pool = new Vector();
						byte picked = 0;
						int[] order;
						// When the cap covers every target, all indexes are used in order.
						// Otherwise a pool of indexes 0 to n-1 feeds the random draw; a cap of 2
						// with 5 targets takes two distinct indexes from 0–4.
						if (this.skillArgs[5].getValue() >= GameUtil.targets.size()) {
							order = new int[GameUtil.targets.size()];
							for (int i = 0; i < GameUtil.targets.size(); ++i) {
								order[i] = i;
							}
						}
						else {
							for (byte index = 0; index < GameUtil.targets.size(); ++index) {
								pool.addElement(new Variant(index));
							}
							order = new int[this.skillArgs[5].getValue()];
							// Draw distinct random target indexes until the order is full
							while (picked != order.length) {
								int size = pool.size();
								if (pool.size() - 1 != 0) {
									size = pool.size() - 1;
								}
								final int drawn = GameUtil.randomInt(size);
								final byte slot = picked;
								++picked;
								order[slot] = ((Variant)pool.elementAt(drawn)).getValue();
								pool.removeElementAt(drawn);
							}
						}
						for (int i = 0; i < order.length; ++i) {
							final Vector group = new Vector();
							if (i > GameUtil.targets.size() - 1 || order[i] > GameUtil.targets.size() - 1) {
								break;
							}
							final MapObject primary = (MapObject)GameUtil.targets.elementAt(order[i]);
							for (int j = 0; j < GameUtil.targets.size(); ++j) {
								final MapObject other;
								// The primary target is inserted at index 0 of its group, ahead of
								// neighbours found within skillArgs[16] * 20 pixels.
								if ((other = (MapObject)GameUtil.targets.elementAt(j)) != primary && GameUtil.isWithinDistance(primary, other, this.skillArgs[16].getValue() * 20) && other.getHp() > 0) {
									group.addElement(other);
								}
							}
							group.insertElementAt(primary, 0);
							GameUtil.updateSkillTargets((AutoHuntPanel)this.unit, this.skillArgs, this.hitIndex == this.hitTotal, group);
							this.sendHitPacket(group);
						}
					}
					else {
						if (this.skillArgs[7].getValue() != 1803) {
							GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
							if (this.skillArgs[7].getValue() == 1802 && GameUtil.targets.size() == 0) {
								GameUtil.targets.addElement(this.target);
							}
							GameUtil.updateSkillTargets((AutoHuntPanel)this.unit, this.skillArgs, this.hitIndex == this.hitTotal, null);
						}
						this.sendHitPacket((Vector)null);
						GameUtil.targets.removeAllElements();
						if (this.skillArgs[7].getValue() == 1803) {
							GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
							GameUtil.updateSkillTargets((AutoHuntPanel)this.unit, this.skillArgs, this.hitIndex == this.hitTotal, null);
						}
					}
					// While hits remain, 21 is swapped for 22 at the head so the next hit waits
					// its interval. Otherwise the skill is torn down: the queue is cleared, flags
					// 5 and 2 are dropped and the player's auto attack is re-armed.
					++this.hitIndex;
					if (this.hitIndex < this.hitTotal && this.hitTotal != 0) {
						this.lastHitTime = System.currentTimeMillis();
						this.removeAction(21);
						this.queueAction(22, 0);
					}
					else {
						if (this.hitIndex >= this.hitTotal) {
							this.walkTo();
							if (this.currentSkill == 1802 && this.target != null) {
								this.target.lastTargetSet.removeAllElements();
								this.skillArgs = null;
								this.currentSkill = 0;
							}
						}
						else {
							this.addAction(23);
						}
						this.currentSkill = 0;
						this.busy = false;
						this.pendingClear = true;
						GameUtil.targets.removeAllElements();
						this.resetState();
						this.actions.removeAllElements();
						if (!GameWorld.player.hasFlag(4)) {
							this.cancelSkill();
						}
						if (this.unit instanceof AutoHuntPanel && GameWorld.player.autoAttackOn) {
							GameWorld.player.hasPendingAttack = true;
						}
						this.unit.clearFlag(5);
						this.unit.clearFlag(2);
						if (this.pendingSkill != 0) {
							this.pendingSkill = 0;
							return;
						}
					}
					return;
				}
				// Hit scheduler. If the player's attribute 10 is 0 or less, the queue is replaced
				// by 15 followed by 16 from sendStop. Otherwise, once the interval has passed, it
				// removes itself and queues the step for the skill type.
				case 22: {
					MapManager.getInstance().refreshObjects();
					if (GameWorld.player.readInt(10) <= 0) {
						this.clearAllActions();
						this.queueAction(15, 0);
						this.sendStop();
						return;
					}
					this.inProgress = true;
					this.savedX = this.unit.col;
					this.savedY = this.unit.row;
					int interval = 0;
					if (this.skillArgs == null) {
						return;
					}
					final int skillType;
					// Type 1802 keeps the hitTotal that tryStartSkill derived from energy.
					if ((skillType = this.skillArgs[7].getValue()) != 1802) {
						this.hitTotal = GameUtil.getStatBonus(this.skillArgs, (short)512);
					}
					// The skill stops here only once hitIndex has passed hitTotal and neither is
					// 0.
					if (this.hitIndex > this.hitTotal && this.hitIndex != 0 && this.hitTotal != 0) {
						this.removeAction(22);
						if (this.unit instanceof AutoHuntPanel && GameWorld.player.autoAttackOn) {
							GameWorld.player.hasPendingAttack = true;
						}
						if (skillType == 1802 && this.target != null) {
							this.target.lastTargetSet.removeAllElements();
						}
						this.pendingClear = true;
						return;
					}
					// Types 1010, 1011, 1800, 1810, 1804 and 1803 spread totalDuration over the
					// hits, so 1500 ms over 5 hits waits 300 ms each. Types 1802 and 1801 wait the
					// whole duration, and other types wait 0 ms.
					if (skillType != 1010 && skillType != 1011 && skillType != 1800 && skillType != 1810 && skillType != 1804 && skillType != 1803) {
						if (skillType == 1802 || skillType == 1801) {
							interval = this.totalDuration = GameUtil.getStatBonus(this.skillArgs, (short)1024);
						}
					}
					else {
						this.totalDuration = GameUtil.getStatBonus(this.skillArgs, (short)1024);
						if (this.hitTotal != 0) {
							interval = this.totalDuration / this.hitTotal;
						}
						else {
							interval = this.totalDuration;
						}
					}
					if (System.currentTimeMillis() - this.lastHitTime >= interval) {
						this.lastHitTime = System.currentTimeMillis();
						// A hitTotal of 0 (except for 1810) means a single immediate hit, sent
						// here after the queue is cleared.
						if (this.hitTotal == 0 && skillType != 1810) {
							this.clearActions();
							GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
							if (this.skillArgs[7].getValue() == 1802 && GameUtil.targets.size() == 0) {
								GameUtil.targets.addElement(this.target);
							}
							GameUtil.updateSkillTargets((AutoHuntPanel)this.unit, this.skillArgs, this.hitIndex == this.hitTotal - 1, null);
							final int radius;
							// The radius entry sits at an offset set by the value at
							// skillArgs[18]; a value of 2 puts it at skillArgs[23], and an entry
							// of 3 gives 3 * 20 + 10 = 70 pixels. An entry of 0 gives 10, so only
							// BattleUnits with a non-zero entry are pulled toward targets.
							if ((radius = this.skillArgs[18 + this.skillArgs[18].getValue() + 3].getValue() * 20 + 10) > 10 && this.unit instanceof BattleUnit) {
								GameUtil.moveTowardsTargets(this.unit, this.skillArgs, radius);
							}
							this.sendHitPacket((Vector)null);
							GameUtil.targets.removeAllElements();
							if (this.unit instanceof AutoHuntPanel && GameWorld.player.autoAttackOn) {
								GameWorld.player.hasPendingAttack = true;
							}
							return;
						}
						this.removeAction(22);
						if (skillType == 1800) {
							if ((this.unit.flags & 0x20) == 0x0) {
								this.queueAction(27, 0);
								GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, skillType);
								final int radius;
								if ((radius = this.skillArgs[18 + this.skillArgs[18].getValue() + 3].getValue() * 20 + 10) > 10 && this.unit instanceof BattleUnit && skillType != 1803) {
									GameUtil.moveTowardsTargets(this.unit, this.skillArgs, radius);
								}
							}
						}
						else if (skillType != 1810 && skillType != 1801 && skillType != 1803) {
							this.queueAction(21, 0);
						}
						else {
							if (skillType != 1803) {
								this.useWalkSet();
								this.useBasicAttack();
								// Dash for 1810 and 1801: dx and dy are half the offset to the
								// point, so action 28 covers it in two ticks.
								final short[] targetPoint = GameUtil.computeTargetPoint(this.unit, this.lastTarget, 0);
								this.unit.controller.moveDir = facingToCode(this.unit.facing);
								this.queueAction(28, 0);
								GameUtil.setAnimState(this.unit, targetPoint[0], targetPoint[1], targetPoint[2], (short)((targetPoint[0] - this.unit.x) / 2), (short)((targetPoint[1] - this.unit.y) / 2));
							}
							else {
								// Type 1803 steps toward a point skillArgs[14] tiles ahead in
								// moveDir, a sixth of the distance per tick, with the dash frames.
								// Facing is taken from the step only on the first hit.
								final short[] stepTarget = GameUtil.computeStepPoint(codeToFacing(this.moveDir), this.skillArgs[14].getValue() * 20, this.unit);
								if (this.hitIndex == 0) {
									this.unit.facing = (byte)stepTarget[2];
								}
								applyFacingFrame(this.unit, (byte)3);
								this.queueAction(26, 0);
								GameUtil.setAnimState(this.unit, stepTarget[0], stepTarget[1], stepTarget[2], (short)((stepTarget[0] - this.unit.x) / 6), (short)((stepTarget[1] - this.unit.y) / 6));
							}
							GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, skillType);
							// A 1801 dash is cancelled when the target is more than range + 3
							// tiles away or nothing is selected.
							if (skillType == 1801 && (HuntingUnit.tileDistance(this.unit, this.lastTarget) > this.skillArgs[14].getValue() + 3 || MapObject.selectedTarget == null)) {
								this.cancelSkill();
								return;
							}
							final int radius;
							if ((radius = this.skillArgs[18 + this.skillArgs[18].getValue() + 3].getValue() * 20 + 10) > 10 && this.unit instanceof BattleUnit && skillType != 1803) {
								GameUtil.moveTowardsTargets(this.unit, this.skillArgs, radius);
							}
						}
						this.busy = true;
					}
					return;
				}
				// Movement toward a point: 24 pushes to targetX and targetY, 26 steps to landingX
				// and landingY for 1803, and 28 dashes. Codes 24 and 26 end within tolerance
				// pixels, and 28 ends within one tile.
				case 24:
				case 26:
				case 28: {
					// A 1810 skill sends its hit on the first movement tick and then drops
					// skillArgs.
					if (this.skillArgs != null && this.skillArgs[7].getValue() == 1810) {
						this.sendHitPacket((Vector)null);
						this.skillArgs = null;
					}
					int tolerance = 10;
					if (!(this.unit instanceof AutoHuntPanel) && action == 28) {
						tolerance = 30;
					}
					// When a push ends, remaining hits go back to scheduler 22; otherwise the unit
					// returns to idle.
					if (action == 24 && Math.abs(this.unit.controller.targetX - this.unit.x) <= tolerance && Math.abs(this.unit.controller.targetY - this.unit.y) <= tolerance) {
						if (this.skillArgs != null && this.hitIndex != this.hitTotal) {
							this.unit.controller.queueAction(22, 0);
							return;
						}
						this.unit.controller.resetState();
						this.unit.controller.clearActions();
						this.unit.controller.walkTo();
						return;
					}
					// Arrival puts 11 at the head and 21 behind it, so the motion plays before the
					// hit is sent.
					if (action == 28 && HuntingUnit.tileDistance(this.unit.controller.targetX, this.unit.controller.targetY, this.unit.x, this.unit.y) <= 1) {
						this.unit.controller.removeAction(28);
						this.unit.controller.queueAction(11, 0);
						this.unit.controller.queueAction(21, 1);
						this.unit.controller.lastTargetX = 0;
						this.unit.controller.walkTo();
						return;
					}
					if (action == 26 && Math.abs(this.unit.landingX - this.unit.x) <= tolerance && Math.abs(this.unit.landingY - this.unit.y) <= tolerance) {
						this.unit.controller.removeAction(26);
						applyFacingFrame(this.unit, (byte)0);
						if (!this.unit.hasFlag(6)) {
							this.unit.clearFlag(6);
							this.unit.clearFlag(4);
						}
						this.unit.controller.queueAction(21, 0);
						this.unit.controller.walkTo();
						return;
					}
					// The counter reads 0, then 1, then 2, and the third read passes the check. A
					// dash therefore moves at most two ticks, which at half the offset per tick
					// covers the whole distance.
					if (action == 28 && this.unit.controller.lastTargetX++ > 1) {
						this.unit.controller.removeAction(action);
						this.unit.controller.lastTargetX = 0;
						return;
					}
					GameUtil.moveBy(this.unit, this.unit.controller.dx, this.unit.controller.dy);
					// A zero step would never reach the landing point, so the step ends and the
					// hit is queued.
					if (action == 26 && this.unit.controller.dx == 0 && this.unit.controller.dy == 0) {
						this.unit.controller.removeAction(26);
						this.unit.controller.queueAction(21, 0);
						return;
					}
					// A step onto a cell that isBlocked reports is undone by stepping
					// back one delta, then the action ends.
					if (action != 28 && this.stepBackIfBlocked()) {
						this.unit.controller.removeAction(action);
						// After a blocked step, 1803 hits from where it stopped and 1801 returns
						// to scheduling. Other skills and plain pushes end in idle.
						if (this.skillArgs != null && (this.skillArgs[7].getValue() == 1801 || this.skillArgs[7].getValue() == 1803)) {
							if (this.skillArgs[7].getValue() == 1803) {
								this.unit.controller.queueAction(21, 0);
							}
							else {
								this.unit.controller.clearActions();
								this.unit.controller.addAction(22);
							}
						}
						else {
							this.unit.controller.resetState();
							this.unit.controller.walkTo();
						}
					}
					if (this.unit instanceof AutoHuntPanel) {
						MapManager.getInstance().centerCamera();
					}
					return;
				}
				// Blink: places the unit on the tile computeDirTile gives beside lastTarget and,
				// for the player, sends the position through Messenger. With no targets around,
				// the skill is cancelled; otherwise 27 is queued and becomes hit 21 on the next
				// tick.
				case 25: {
					if (this.lastTarget != null && !(this.lastTarget instanceof AutoHuntPanel)) {
						final int[] tileCoords = GameUtil.computeDirTile(this.unit, this.lastTarget);
						final int tileX = tileCoords[0];
						final int tileY = tileCoords[1];
						this.unit.x = tileX * 20;
						this.unit.y = tileY * 20;
						if (this.unit instanceof AutoHuntPanel) {
							MapManager.getInstance().centerCamera();
							Messenger.getInstance().sendAction(this.unit, tileX, tileY, this.unit.facing);
						}
						if (this.skillArgs != null) {
							GameUtil.selectTargets(this.skillArgs, (AutoHuntPanel)this.unit, this.lastTarget, this.skillArgs[7].getValue());
						}
						if (GameUtil.targets.size() == 0) {
							this.clearActions();
							this.addAction(23);
							this.cancelSkill();
							return;
						}
						this.busy = true;
						this.removeAction(25);
						this.queueAction(27, 0);
						this.lastHitTime = System.currentTimeMillis();
						if (this.skillArgs != null && this.skillArgs[7].getValue() == 1802) {
							this.target = this.lastTarget;
						}
					}
					return;
				}
				case 27: {
					this.removeAction(27);
					this.queueAction(21, 0);
					return;
				}
				// 150 ms pause, queued by applySkillEffect for 1801 and 1810 pushes.
				case 29: {
					if (System.currentTimeMillis() - this.nextActionTime >= 150L) {
						this.removeAction(29);
						this.nextActionTime = System.currentTimeMillis();
					}
					return;
				}
				default: {
					break;
				}
			}
			this.actions.removeElementAt(0);
		}
		// Only reached when the queue was empty or its head was removed above; cases that return
		// skip the idle check.
		this.checkIdle();
	}

	/**
	 * Tests the cell under the pixel position. After one dx/dy step is undone, col and row are
	 * recomputed so they match the restored pixels.
	 */
	private boolean stepBackIfBlocked() {
		if (MapManager.getInstance().isBlocked(this.unit.x / 20, this.unit.y / 20)) {
			this.unit.x -= this.dx;
			this.unit.y -= this.dy;
			this.unit.col = (short)(this.unit.x / 20);
			this.unit.row = (short)(this.unit.y / 20);
			return true;
		}
		return false;
	}

	/**
	 * Does nothing while a 1802 skill is pending or a 1800 channel is current. For the player with
	 * a skill in use, it sends request code 6 toward lastTarget (or the unit itself), forces
	 * chargeCount to 100, leaves only idle 23 queued and removes the pending effect. Past the
	 * first check, inProgress is always cleared and resetState runs.
	 */
	public final void cancelSkill() {
		if (this.pendingSkill == 1802 || this.currentSkill == 1800) {
			return;
		}
		if (this.unit instanceof AutoHuntPanel && (this.skillArgs != null || this.skillParams != null)) {
			GameWorld.player.clearFlag(4);
			GameWorld.player.clearFlag(2);
			MapObject mapObject;
			if (this.lastTarget == null) {
				mapObject = this.unit;
			}
			else {
				mapObject = this.lastTarget;
			}
			Messenger.getInstance();
			Messenger.sendDuelRequest(this.unit, mapObject, 6, 0);
			if (this.unit.controller != null) {
				this.unit.controller.chargeCount = 100;
				this.unit.controller.clearActions();
				this.unit.controller.addAction(23);
				this.skillArgs = null;
			}
			GameWorld.player.target = null;
			this.busy = false;
			this.inProgress = false;
			if (this.pendingEffect != null) {
				this.unit.removeEffect(this.pendingEffect);
				this.pendingEffect = null;
			}
		}
		this.inProgress = false;
		this.resetState();
	}

	public static void sendWarp() {
		final Variant[] array = new Variant[2];
		array[0] = new Variant((short)33);
		array[1] = new Variant((int)AutoHuntPanel.lastMapId);
		Messenger.getInstance();
		Messenger.sendPacket(1006, array);
	}

	public static void sendFollowMode(final byte b) {
		Messenger.getInstance();
		Messenger.sendPacket(1079, new ByteValue(b));
	}

	/**
	 * With b == 0, a player whose head action belongs to a skill (10, 13, 19, 20, 21 or 22) drops
	 * that skill: the charge is released, the hit counters are zeroed, idle 23 is queued and flags
	 * 5 and 2 are cleared. Any b clears a pending 1802 and removes the pending effect.
	 */
	public final void onSkillInterrupt(final byte b) {
		if ((this.isCurrentAction(10) || this.isCurrentAction(13) || this.isCurrentAction(19) || this.isCurrentAction(21) || this.isCurrentAction(22) || this.isCurrentAction(20)) && this.unit instanceof AutoHuntPanel && b == 0) {
			this.unit.controller.chargeCount = 100;
			this.clearActions();
			this.hitIndex = 0;
			this.hitTotal = 0;
			this.addAction(23);
			this.unit.clearFlag(5);
			this.unit.clearFlag(2);
		}
		if (this.pendingSkill == 1802) {
			this.pendingSkill = 0;
		}
		if (this.pendingEffect != null) {
			this.unit.removeEffect(this.pendingEffect);
			this.pendingEffect = null;
		}
	}

	/**
	 * Runs action 10. A skill with skillArgs[13] > 0 plays its cast motion toward lastTarget and
	 * attaches effects of that duration to the caster and the target, unless the player has flag
	 * 8, in which case the queue is cleared instead. The player then sends request code 2 with the
	 * skill id, and some types queue their next step.
	 */
	private void performSkill() {
		final MapObject lastTarget = this.lastTarget;
		if (this.skillArgs == null) {
			return;
		}
		final int skillId = this.skillArgs[1].getValue();
		final int effectId = GameUtil.getStatBonus(this.skillArgs, (short)(-2));
		final int skillType = this.skillArgs[7].getValue();
		if (this.skillArgs[13].getValue() > 0) {
			if ((GameWorld.player.flags & 0x8) == 0x0) {
				this.castTowards(GameUtil.getStatBonus(this.skillArgs, (short)1), lastTarget);
				this.pendingEffect = this.unit.addEffect(effectId, this.skillArgs[13].getValue());
				final int targetEffectId = GameUtil.getStatBonus(this.skillArgs, (short)3);
				if (this.lastTarget != null && this.lastTarget != this.unit) {
					this.lastTarget.controller.pendingEffect = this.lastTarget.addEffect(targetEffectId, this.skillArgs[13].getValue());
				}
			}
			else {
				this.clearActions();
			}
		}
		else if (skillType == 1804) {
			this.unit.controller.queueAction(22, 0);
		}
		this.unit.controller.removeAction(10);
		// Types 1800–1899 without a duration send no request here; their hits go out through
		// sendHitPacket.
		if (this.skillArgs[13].getValue() > 0 || skillType == 1010 || skillType == 1011 || skillType < 1800 || skillType >= 1900) {
			int targetType = this.skillArgs[8].getValue();
			final int castType = this.skillArgs[7].getValue();
			// The target type is stored as a signed byte
			if (targetType < 0) {
				// For example, -100 becomes 156.
				targetType += 256;
			}
			if (this.unit instanceof AutoHuntPanel) {
				// Self-cast types (1020 with target type 103, 104 or 108, and 1065) send the
				// request to the caster and record baseDamage and currentSkill.
				if (castType == 1020 && (targetType == 103 || targetType == 108 || targetType == 104) || castType == 1065) {
					Messenger.getInstance();
					Messenger.sendDuelRequest(this.unit, this.unit, 2, skillId);
					this.baseDamage = GameUtil.getStatBonus(this.skillArgs, (short)512);
					this.inProgress = true;
					this.currentSkill = castType;
				}
				else {
					MapObject receiver = lastTarget;
					// Target type 4 with no lastTarget, and 1040 while the player has flag 4100,
					// are sent to the caster.
					if (targetType == 4 && receiver == null || castType == 1040 && GameWorld.player.hasFlag(4100)) {
						receiver = this.unit;
					}
					Messenger.getInstance();
					Messenger.sendDuelRequest(this.unit, receiver, 2, skillId);
				}
			}
		}
		if (skillType == 1802) {
			this.unit.controller.queueAction(25, 0);
			this.unit.setStatus(5, 0, (short)5);
		}
		else if (skillType == 1803) {
			this.unit.controller.queueAction(22, 0);
			this.unit.resetPath();
			this.unit.setStatus(4, 0, (short)4);
			this.unit.controller.hitIndex = 0;
			this.unit.controller.lastHitTime = 0L;
		}
		else if (skillType == 1810) {
			this.unit.controller.queueAction(25, 0);
		}
		if (skillType >= 1800 && skillType < 1900) {
			this.unit.setStatus(2, 0, (short)2);
		}
		GameWorld.player.skillPhase = 0;
	}

	/**
	 * Queues action (2 for attacks, 10 for skills) with its skill follow-ups, walking first when
	 * lastTarget is out of range. The queue is cleared first; the range is skillArgs[14] tiles, or
	 * 1 without a skill. Self and area target types, and types 1020 and 1803, skip the range test.
	 * In range, CharacterState targets get interaction 18 instead. Out of range, a unit with flag
	 * 3 walks there; otherwise a message is shown. Exceptions are caught and ignored.
	 */
	private void approachAndAct(final int action) {
		try {
			int range = 1;
			int targetType = 0;
			int skillType = 0;
			if (this.skillArgs != null) {
				range = this.skillArgs[14].getValue();
				targetType = this.skillArgs[8].getValue();
				skillType = this.skillArgs[7].getValue();
			}
			this.clearActions();
			if (targetType == 2 && HuntingUnit.tileDistance(this.unit, this.lastTarget) > range) {
				this.clearActions();
				WindowManager.getInstance().openTimedWnd("\u8DDD\u79BB\u592A\u8FDC\u65E0\u6CD5\u653B\u51FB", 1000L);
			}
			else if (action == 10 && (targetType == 4 || targetType == 104 || targetType == 5 || targetType == 105 || targetType == 6 || targetType == 106 || skillType == 1020 || skillType == 1803)) {
				this.addAction(action);
				this.queueSkillAction(action);
				this.addAction(0);
			}
			else {
				if (HuntingUnit.tileDistance(this.unit, this.lastTarget) <= range) {
					if (!(this.lastTarget instanceof CharacterState)) {
						this.addAction(action);
						this.queueSkillAction(action);
						if (skillType != 1802) {
							this.addAction(0);
						}
					}
					else {
						this.addAction(18);
					}
					return;
				}
				if (this.unit.hasFlag(3)) {
					if (!(this.lastTarget instanceof CharacterState)) {
						this.addAction(action);
						this.queueSkillAction(action);
						// Code 8 goes to the head so the path runs first; a charge skill's queue
						// 10, 19 becomes 8, 10, 19.
						this.queueAction(8, 0);
					}
					else {
						this.addAction(18);
					}
					this.moveToTarget();
				}
				else {
					WindowManager.getInstance().openTimedWnd("\u8DDD\u79BB\u592A\u8FDC\u65E0\u6CD5\u653B\u51FB", 2000L);
				}
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Appends the step that follows action n. Skills with a duration, and type 1800, get charge
	 * 19. Other types among 1010, 1011, 1801, 1810, and 1040 when the player lacks flag 4100, get
	 * scheduler 22 with an immediate first hit; the queue is cleared first except for 1801.
	 * Everything else gets motion wait 11.
	 */
	private void queueSkillAction(final int n) {
		if (this.skillArgs == null) {
			return;
		}
		final int value = this.skillArgs[7].getValue();
		if ((n == 10 && this.skillArgs[13].getValue() > 0 && value != 1040) || value == 1010 || value == 1011 || value == 1800 || value == 1801 || value == 1810 || (!GameWorld.player.hasFlag(4100) && value == 1040)) {
			if (this.skillArgs == null) {
				return;
			}
			if (this.skillArgs[13].getValue() > 0 || this.skillArgs[7].getValue() == 1800) {
				this.addAction(19);
				this.lastHitTime = System.currentTimeMillis();
				this.totalDuration = GameUtil.getStatBonus(this.skillArgs, (short)1024);
			}
			else {
				if (this.skillArgs[7].getValue() != 1801) {
					this.clearActions();
				}
				this.addAction(22);
				this.lastHitTime = 0L;
				this.hitTotal = GameUtil.getStatBonus(this.skillArgs, (short)512);
			}
		}
		else {
			if (this.unit instanceof AutoHuntPanel) {
				this.skillArgs[0].toString();
			}
			this.addAction(11);
		}
	}

	/**
	 * Only the player walks. computeDirTile gives a tile beside lastTarget, and scroll is
	 * subtracted because walkToScreen expects screen pixels: tile (12, 8) with scroll (100, 40)
	 * gives (140, 120).
	 */
	private void moveToTarget() {
		if (!(this.unit instanceof AutoHuntPanel)) {
			return;
		}
		this.sendPending = true;
		if (AutoHuntPanel.autoMode) {
			Messenger.getInstance();
			final ShortValue shortValue = new ShortValue((short)18);
			MenuController.getInstance();
			Messenger.sendPacket(1023, shortValue, new IntItem(MenuController.getSlot()));
		}
		final int[] toTileCoords = GameUtil.computeDirTile(this.unit, this.lastTarget);
		this.walkToScreen(toTileCoords[0] * 20 - MapManager.getInstance().tileMap.scrollX, toTileCoords[1] * 20 - MapManager.getInstance().tileMap.scrollY);
	}

	/**
	 * After idleTimeout in mode 1, the unit drops back to mode 0 and replays idle 23, unless it is
	 * dead.
	 */
	private void checkIdle() {
		if (this.lastActiveTime > 0L && System.currentTimeMillis() - this.lastActiveTime > this.idleTimeout && this.unit.hp > 0) {
			this.lastActiveTime = 0L;
			this.mode = 0;
			this.addAction(23);
		}
		if (this.unit instanceof AutoHuntPanel && this.skillArgs != null && this.pendingClear) {
			this.skillArgs = null;
			this.pendingClear = false;
			this.unit.clearFlag(6);
			this.unit.clearFlag(4);
			this.unit.clearFlag(5);
		}
	}

	/**
	 * Turns toward mapObject, plays motion 21 and, for a HuntingUnit without flag 0x1000, sends
	 * request code 1 toward it.
	 */
	public final void startFollow(final MapObject mapObject) {
		this.unit.facing = directionOf(this.unit, mapObject);
		this.moveDir = facingToCode(this.unit.facing);
		this.castSkillRandom(21);
		if (this.unit instanceof HuntingUnit) {
			if ((this.unit.flags & 0x1000) != 0x0) {
				return;
			}
			Messenger.getInstance();
			Messenger.sendDuelRequest(this.unit, mapObject, 1, 0);
		}
	}

	/**
	 * Plays motion 21 toward mapObject for non-player units, or for the player with flag 4. While
	 * a path is being walked (8 at the head), 11 is put in front so the walk resumes after the
	 * motion; otherwise the queue becomes 11, 23.
	 */
	public final void attackTarget(final MapObject mapObject) {
		if (this.unit.hp == 0 && (this.hasAction(15) || this.hasAction(6))) {
			return;
		}
		if (!(this.unit instanceof AutoHuntPanel) || this.unit.hasFlag(4)) {
			this.setTarget(mapObject);
			this.castSkillRandom(21);
		}
		if (this.isCurrentAction(8)) {
			this.queueAction(11, 0);
			return;
		}
		this.clearActions();
		this.addAction(11);
		this.addAction(23);
	}

	public static FloatingEffect buildEffect(final MapObject mapObject, final int n) {
		return mapObject.addEffect(n, -1);
	}

	public final void addAction(final int n) {
		this.actions.addElement(n);
		if (n != 0) {
			this.actionDone = false;
		}
	}

	/**
	 * Refuses while 15 or 16 is queued, so those sequences survive. clearAllActions ignores that
	 * rule.
	 */
	public final void clearActions() {
		if (this.hasAction(15) || this.hasAction(16)) {
			return;
		}
		this.actions.removeAllElements();
	}

	public final void clearAllActions() {
		this.actions.removeAllElements();
	}

	public final void removeAction(final int n) {
		this.actions.removeElement(n);
	}

	/**
	 * Inserts n at index n2. Index 0 makes it the next action update runs; index 1 runs it right
	 * after the current head.
	 */
	public final void queueAction(final int n, final int n2) {
		this.actions.insertElementAt(n, n2);
	}

	public final boolean hasAction(final int n) {
		return this.actions.indexOf(n) != -1;
	}

	public final boolean isCurrentAction(final int n) {
		if (this.actions.count == 0) {
			return false;
		}
		if (this.actions.elementAt(0) == n) {
			return true;
		}
		return false;
	}

	/**
	 * Applies direction key n and queues step action 1. A skill charging at 19 or 13 is cancelled
	 * when its entry at 18 + skillArgs[18] + 2 is 0, and unknown codes stop there. Without player
	 * flag 4 only the facing turns. With it, the facing, gauge frames and mirroring are set and,
	 * unless sendPending is set, 1 is appended after a cleared queue. If 1 is already the head, it
	 * is appended after the queue. If the player has flag 0x20000000, it goes to the head instead.
	 */
	private void setMoveDirection(final int n) {
		if ((this.skillStarted || this.isCurrentAction(19) || this.isCurrentAction(13)) && this.skillArgs != null && (this.isCurrentAction(19) || this.isCurrentAction(13))) {
			final int value = this.skillArgs[18].getValue();
			if (this.skillArgs[value + 18 + 2].getValue() == 0) {
				this.clearActions();
				this.cancelSkill();
			}
		}
		if (this.hasAction(10) && AutoHuntPanel.autoMode) {
			Messenger.getInstance();
			final ShortValue shortValue = new ShortValue((short)18);
			MenuController.getInstance();
			Messenger.sendPacket(1023, shortValue, new IntItem(MenuController.getSlot()));
		}
		int facing;
		// Diagonal codes 10000–10003 count as left or right for the gauge here, while codeToFacing
		// keeps them as 4–7.
		if (n == Config.keyCodes[5]) {
			facing = 0;
		}
		else if (n == Config.keyCodes[4]) {
			facing = 2;
		}
		else if (n == Config.keyCodes[2]) {
			facing = 3;
		}
		else if (n == Config.keyCodes[3]) {
			facing = 1;
		}
		else if (n == 10002) {
			facing = 1;
		}
		else if (n == 10003) {
			facing = 1;
		}
		else if (n == 10000) {
			facing = 3;
		}
		else {
			if (n != 10001) {
				return;
			}
			facing = 3;
		}
		this.moveDir = n;
		if (!GameWorld.player.hasFlag(4)) {
			if (!this.unit.controller.isCurrentAction(26)) {
				this.unit.facing = codeToFacing(this.moveDir);
				applyFacingFrame(this.unit, (byte)0);
			}
			return;
		}
		if (this.unit.facing != facing) {
			this.unit.facing = (byte)facing;
		}
		// Horizontal facings show frame 4, mirrored for 3; facing 2 shows 5 and facing 0 shows 3.
		// An aux gauge uses frames 2 and 0 for the vertical facings.
		if (this.unit.gauge != null || this.unit.auxGauge != null) {
			int frame = 0;
			if (facing == 3) {
				frame = 4;
				if (this.unit.auxGauge != null) {
					this.unit.auxGauge.setFlag(2, true);
				}
				else if (this.unit.gauge != null) {
					this.unit.gauge.setFlag(2, true);
				}
			}
			else if (facing == 1) {
				frame = 4;
				if (this.unit.auxGauge != null) {
					this.unit.auxGauge.setFlag(2, false);
				}
				else if (this.unit.gauge != null) {
					this.unit.gauge.setFlag(2, false);
				}
			}
			else if (facing == 2) {
				frame = 5;
			}
			else if (facing == 0) {
				frame = 3;
			}
			if (this.unit.auxGauge != null && (facing == 2 || facing == 0)) {
				if (facing == 2) {
					frame = 2;
				}
				else if (facing == 0) {
					frame = 0;
				}
				this.unit.auxGauge.setFrame(frame);
			}
			else if (this.unit.gauge != null) {
				this.unit.gauge.setFrame(frame);
			}
		}
		if (this.unit instanceof AutoHuntPanel && GameEngine.getInstance().trackingMove) {
			GameEngine.getInstance().onPlayerMoved();
		}
		if (!this.sendPending) {
			if (!this.isCurrentAction(1) && (GameWorld.player.flags & 0x20000000) == 0x0) {
				this.clearActions();
			}
			if ((GameWorld.player.flags & 0x20000000) != 0x0) {
				this.queueAction(1, 0);
				return;
			}
			this.addAction(1);
		}
	}

	/**
	 * Sets the animation frame to facing + b, drawing facing 3 as 1 mirrored. Facing 3 with b = 3
	 * gives frame 4 with flag 2 set, and facing 2 with b = 0 gives frame 2.
	 */
	private static void applyFacingFrame(final MapObject mapObject, final byte b) {
		byte facing = mapObject.facing;
		if (facing == 3) {
			facing = 1;
		}
		if (mapObject.animation == null) {
			return;
		}
		mapObject.animation.setFrame(facing + b);
		if (mapObject.animation != null) {
			if (mapObject.facing == 3) {
				mapObject.animation.setFlag(2, true);
			}
			else if (mapObject.facing == 1) {
				mapObject.animation.setFlag(2, false);
			}
		}
	}

	/**
	 * Turns to n and replaces the queue with continuous movement 17; clearActions still keeps 15
	 * and 16.
	 */
	public final void onMoveResult(final int n) {
		this.setMoveDirection(n);
		this.clearActions();
		this.addAction(17);
	}

	/**
	 * One movement tick in moveDir at speed 6. Type 4 units move at most once per speedValue ms.
	 * The cell is refreshed from the pixels, and for the player triggers run and the camera
	 * follows.
	 */
	private void stepMove() {
		final int moveDir = this.moveDir;
		if ((this.unit.flags & 0x20000000) == 0x0) {
			this.useWalkSet();
		}
		if (this.moveDir == 0) {
			return;
		}
		this.useBasicAttack();
		boolean isPlayer = false;
		if (this.unit instanceof AutoHuntPanel) {
			isPlayer = true;
		}
		if (moveDir != 0) {
			if (this.unit.type == 4) {
				if (System.currentTimeMillis() - this.nextActionTime >= this.unit.speedValue) {
					this.nextActionTime = System.currentTimeMillis();
					this.unit.playAnim(moveDir, isPlayer, true, this.speed, this.speed);
				}
			}
			else {
				this.unit.playAnim(moveDir, isPlayer, true, this.speed, this.speed);
			}
		}
		this.unit.row = (short)(this.unit.y / 20);
		this.unit.col = (short)(this.unit.x / 20);
		this.syncMapView();
	}

	/**
	 * Path walking for action 8. Like stepMove, it throttles type 4 units, and it always recentres
	 * the camera on the player.
	 */
	private void stepPath() {
		final int moveDir = this.moveDir;
		if (this.moveDir == 0) {
			return;
		}
		if ((this.unit.flags & 0x20000000) == 0x0 || this.unit.type == 4) {
			this.useWalkSet();
		}
		this.useBasicAttack();
		if (this.unit.type == 4) {
			if (System.currentTimeMillis() - this.nextActionTime >= this.unit.speedValue) {
				this.nextActionTime = System.currentTimeMillis();
				this.unit.playAnimMove(moveDir, this.speed, this.speed);
			}
		}
		else {
			this.unit.playAnimMove(moveDir, this.speed, this.speed);
		}
		this.syncMapView();
		if (this.unit instanceof AutoHuntPanel) {
			MapManager.getInstance().centerCamera();
		}
	}

	private void syncMapView() {
		if (this.unit instanceof AutoHuntPanel) {
			MapManager.getInstance().isBlocked(this.unit.col, this.unit.row);
			MapManager.getInstance().checkTriggers(this.unit.col, this.unit.row);
			MapManager.getInstance().centerCamera();
		}
	}

	/**
	 * Handles a key. Direction keys (keyCodes[3] to keyCodes[4], plus 10000–10003) steer the unit,
	 * key 0 is a release, and keyCodes[0] cancels a running skill except a 1800 channel. Input is
	 * ignored while aborting (unless flag 8 or all move flags are set), while 15 is queued, or
	 * while autoMove is off without a skinAnim.
	 */
	public final void onInput(final int key) {
		if ((this.aborting && (this.unit.flags & 0x8) == 0x0 && !this.hasAllMoveFlags()) || this.hasAction(15) || (!this.autoMove && this.unit.skinAnim == null)) {
			return;
		}
		if (GameWorld.player.skillPhase == 99) {
			GameWorld.player.skillPhase = 0;
			return;
		}
		// A press sets lastMoveKey to 0, so the next release calls ensureIdle once and then sets
		// -1.
		if (key != 0 && this.lastMoveKey != 0) {
			this.lastMoveKey = 0;
		}
		if (key <= Config.keyCodes[4] && key >= Config.keyCodes[3] || key >= 10000 && key <= 10003) {
			// In autoMode a direction key only sends packet 1023 with MenuController's slot, as
			// moveToTarget does.
			if (!AutoHuntPanel.autoMode) {
				if (this.hasAction(15) || this.hasAction(16) || !this.unit.hasFlag(3) || (this.unit.flags & 0x1000) != 0x0 || !this.unit.hasFlag(5)) {
					return;
				}
				if (!this.unit.hasFlag(4)) {
					this.unit.controller.moveDir = key;
					this.unit.facing = codeToFacing(this.moveDir);
					return;
				}
				// Clearing sendPending lets setMoveDirection queue a step even during a path walk.
				this.busy = false;
				this.sendPending = false;
				if ((this.unit.flags & 0x20000000) == 0x0) {
					if (this.skillArgs != null && this.skillArgs[7].getValue() < 1800 && this.skillArgs[7].getValue() > 1900) {
						this.clearActions();
					}
					if (this.skillArgs != null && this.hitIndex == this.hitTotal) {
						this.skillArgs = null;
					}
				}
				if (MapObject.selectedTarget != null && MapObject.selectedTarget instanceof CharacterState) {
					MapObject.selectedTarget = null;
				}
				this.setMoveDirection(key);
				if (MapManager.reachableObjects.size() > 0) {
					MapManager.reachableObjects.removeAllElements();
				}
			}
			else {
				Messenger.getInstance();
				final ShortValue shortValue = new ShortValue((short)18);
				MenuController.getInstance();
				Messenger.sendPacket(1023, shortValue, new IntItem(MenuController.getSlot()));
			}
			if (GameWorld.player.autoAttackOn) {
				GameWorld.player.hasPendingAttack = true;
			}
		}
		else if (key == 0 && !this.sendPending && this.lastMoveKey == 0 && this.lastMoveKey == 0) {
			this.ensureIdle();
			this.lastMoveKey = -1;
		}
		if (key == Config.keyCodes[0]) {
			if (this.currentSkill == 1800) {
				return;
			}
			this.cancelChannel();
		}
	}

	/**
	 * Handles a tap at screen point (n, n2). Without flag 4 the player only turns toward the
	 * tapped tile. Otherwise the tap cancels an auto walk or picks something: a tap within 20
	 * pixels of hoverTarget picks it, another object is first only selected and needs a second
	 * tap, and empty ground is walked to. A picked object goes to selectAndAttack when targetable,
	 * otherwise to interactOrWalk.
	 */
	public final void onTapMap(final int n, final int n2) {
		if (this.aborting) {
			return;
		}
		MapManager.reachableObjects.removeAllElements();
		if (this.hasAction(15) || (this.hasAction(16) && !this.hasAllMoveFlags()) || (GameWorld.player.flags & 0x1000) != 0x0 || (!this.autoMove && this.unit.skinAnim == null)) {
			return;
		}
		if (GameWorld.player.skillPhase == 99) {
			GameWorld.player.skillPhase = 0;
			return;
		}
		if (!this.unit.hasFlag(4)) {
			if (!this.unit.controller.isCurrentAction(26)) {
				final ActionController controller = this.unit.controller;
				final MapObject player = GameWorld.player;
				int facing = 0;
				final GridNode tile = MapManager.getInstance().pixelToTile(n, n2);
				// Example: a player at (100, 60) tapping column 3, row 2 gives offsets 40 and 20,
				// so facing 3. Equal offsets match no branch and leave facing 0.
				final int offsetX = player.x - tile.column * 20;
				final int offsetY = player.y - tile.row * 20;
				if (Math.abs(offsetX) < Math.abs(offsetY) && offsetY > 0) {
					facing = 2;
				}
				else if (Math.abs(offsetX) < Math.abs(offsetY) && offsetY < 0) {
					facing = 0;
				}
				else if (offsetX > 0 && Math.abs(offsetX) > Math.abs(offsetY)) {
					facing = 3;
				}
				else if (offsetX < 0 && Math.abs(offsetX) > Math.abs(offsetY)) {
					facing = 1;
				}
				controller.moveDir = facingToCode(facing);
				this.unit.facing = codeToFacing(this.moveDir);
				applyFacingFrame(this.unit, (byte)0);
			}
			return;
		}
		this.removeAction(17);
		final AutoHuntPanel autoHuntPanel = (AutoHuntPanel)this.unit;
		if (autoHuntPanel.autoWalking) {
			GameEngine.getInstance();
			GameEngine.cancelPath();
			return;
		}
		MapObject picked = null;
		if (MapObject.hoverTarget != null) {
			// Adding scroll to the screen point gives world pixels, which are tested against a box
			// reaching 20 pixels each way from the hovered object.
			final int worldX = n + MapManager.getInstance().tileMap.scrollX;
			final int worldY = n2 + MapManager.getInstance().tileMap.scrollY;
			MapManager.getInstance();
			if (GameUtil.isInRect(worldX, worldY, MapObject.hoverTarget.x - 20, MapObject.hoverTarget.x + 20, MapObject.hoverTarget.y - 20, MapObject.hoverTarget.y + 20)) {
				picked = MapObject.hoverTarget;
			}
		}
		if (picked == null) {
			// While the player's faction tier differs from loginTier, the player and HuntingUnits
			// cannot be picked.
			if ((picked = MapManager.getObjectAt(n + MapManager.getInstance().tileMap.scrollX, n2 + MapManager.getInstance().tileMap.scrollY)) == GameWorld.player && GameWorld.player.getFactionTier() != GameWorld.player.loginTier || picked instanceof HuntingUnit && GameWorld.player.getFactionTier() != GameWorld.player.loginTier) {
				picked = null;
			}
			if (picked != null && MapObject.hoverTarget != null && picked.type != 4) {
				MapObject.hoverTarget = picked;
				MapObject.selectedTarget = picked;
				return;
			}
		}
		if (picked != null && picked.type == 64 && this.unit.hasFlag(4100) && (picked.flags & 0x8) != 0x0 || picked != null && picked.type == 0) {
			picked = null;
		}
		if (picked == null) {
			if (!this.unit.hasFlag(3) || (GameWorld.player.flags & 0x1000) != 0x0) {
				return;
			}
			// A finished skill, or hitTotal 0, is dropped before walking.
			if ((this.skillArgs != null && this.hitIndex >= this.hitTotal) || this.hitTotal == 0) {
				this.unit.clearFlag(2);
				this.unit.clearFlag(4);
				this.skillArgs = null;
			}
			MapManager.audio.reset();
			MapManager.cursorX = MapManager.getInstance().tileMap.scrollX + n;
			MapManager.cursorY = MapManager.getInstance().tileMap.scrollY + n2;
			if (this.skillArgs != null && this.skillArgs[7].getValue() != 1800) {
				this.cancelChannel();
				this.clearActions();
			}
			this.walkToScreen(n, n2);
			this.addAction(0);
			if (AutoHuntPanel.autoMode) {
				Messenger.getInstance();
				final ShortValue shortValue = new ShortValue((short)18);
				MenuController.getInstance();
				Messenger.sendPacket(1023, shortValue, new IntItem(MenuController.getSlot()));
			}
			return;
		}
		// Objects are not acted on mid-skill without flag 2, nor during a 1800 channel.
		if (!this.unit.hasFlag(2) && this.hitIndex != this.hitTotal || this.skillArgs != null && this.currentSkill == 1800) {
			return;
		}
		if (GameWorld.player.autoAttackOn) {
			GameWorld.player.vibrationEnabled = false;
			GameWorld.player.vibrationEnabled = true;
		}
		MapObject.hoverTarget = picked;
		MapObject.lastClicked = picked;
		// Targetable objects go to selectAndAttack when the flag checks pass, or whenever
		// teamVisible or autoMoveEnabled is set. CharacterState objects always go to
		// interactOrWalk.
		if (GameEngine.getInstance().canTarget(picked) && ((this.unit.flags & 0x8) == 0x0 && ((picked.flags & 0x8) == 0x0 && (this.unit.flags & 0x20000000) == 0x0 || !this.unit.hasFlag(4100) && (picked.flags & 0x8) != 0x0) || GameWorld.player.teamVisible || GameWorld.player.autoMoveEnabled) && !(picked instanceof CharacterState)) {
			this.selectAndAttack(MapObject.hoverTarget, (byte)1);
			return;
		}
		this.interactOrWalk(picked, n, n2);
	}

	private void interactOrWalk(final MapObject mapObject, final int n, final int n2) {
		// Beside the object, action 18 (queued below) acts on it at once (MainGameScreen.onMenuClick).
		if (!MapManager.isWithinDistance(mapObject, this.unit, 1)) {
			this.walkToScreen(n, n2);
			this.addAction(0);
		}
		if (mapObject.type == 4) {
			MapObject.selectedTarget = MapObject.hoverTarget;
		}
		// When a walk was started, 18 comes after its 8 and 0, so it runs once case 8 finishes the
		// path.
		this.addAction(18);
	}

	/**
	 * Cancels when a charge or hit action is queued, for type 1020, or whenever the player lacks
	 * flag 4; cancelSkill applies its own exceptions.
	 */
	private void cancelChannel() {
		if (this.hasAction(19) || this.hasAction(21) || this.hasAction(22) || this.currentSkill == 1020 || !GameWorld.player.hasFlag(4)) {
			this.cancelSkill();
		}
	}

	/**
	 * Replaces the shared GameEngine.path with a route from the unit's cell to the tile under
	 * screen point (n, n2), passing 1000 to findPath. A tap on the unit's own cell does nothing.
	 */
	public final void walkToScreen(final int n, final int n2) {
		final GridNode pixelToTile;
		if ((pixelToTile = MapManager.getInstance().pixelToTile(n, n2)).column == this.unit.col && pixelToTile.row == this.unit.row) {
			return;
		}
		if (GameEngine.path != null) {
			GameEngine.path.removeAllElements();
			GameEngine.path = null;
		}
		GameEngine.path = Pathfinder.getInstance().findPath(new GridNode(this.unit.col, this.unit.row), pixelToTile, 1000);
		// stepPath walks only with a direction; the path turns it the right way at each step.
		this.moveDir = facingToCode(this.unit.facing);
		// Code 8 goes to the head so walking starts next tick. sendPending then holds off key
		// steps until resetState clears it.
		if (!this.hasAction(8) && GameEngine.path != null) {
			this.queueAction(8, 0);
		}
		this.sendPending = true;
	}

	/**
	 * True when tileDistance is strictly below n. With n = 20, a target 19 tiles away is in range
	 * and one 20 tiles away is not.
	 */
	public static boolean isInRange(final MapObject mapObject, final MapObject mapObject2, final int n) {
		if (HuntingUnit.tileDistance(mapObject, mapObject2) < n) {
			return true;
		}
		return false;
	}

	public final void resetToIdle() {
		this.actions.removeAllElements();
		this.actions.addElement(0);
	}

	/**
	 * Uses the same axis rule as faceTowards but returns the facing instead of setting it. A null
	 * second object returns the current facing. Ties go horizontal because only a strictly larger
	 * y difference picks 0 or 2.
	 */
	public static byte directionOf(final MapObject mapObject, final MapObject mapObject2) {
		if (mapObject2 == null) {
			return mapObject.facing;
		}
		byte b;
		if (Math.abs(mapObject.x - mapObject2.x) < Math.abs(mapObject.y - mapObject2.y)) {
			if (mapObject.y > mapObject2.y) {
				b = 2;
			}
			else {
				b = 0;
			}
		}
		else if (mapObject.x > mapObject2.x) {
			b = 3;
		}
		else {
			b = 1;
		}
		return b;
	}

	/**
	 * Picks a direction key toward cell (n, n2), applies it through setMoveDirection and returns
	 * it. Equal axis distances give a diagonal code, so from (5, 5) toward (8, 2) the result is
	 * 10002. Otherwise the larger axis wins: keyCodes[5] for a larger row, keyCodes[4] for a
	 * smaller one, and keyCodes[3] or keyCodes[2] for columns. At the unit's own cell no branch
	 * matches and 0 is returned.
	 */
	public final int chooseDirection(final int n, final int n2) {
		final short gridX = this.unit.col;
		final short gridY = this.unit.row;
		final int abs = Math.abs(gridX - n);
		final int abs2 = Math.abs(gridY - n2);
		short n3 = 0;
		if (abs == abs2) {
			if (gridX < n && gridY > n2) {
				n3 = 10002;
			}
			else if (gridX < n && gridY < n2) {
				n3 = 10003;
			}
			else if (gridX > n && gridY > n2) {
				n3 = 10000;
			}
			else if (gridX > n && gridY < n2) {
				n3 = 10001;
			}
		}
		else if (abs < abs2) {
			if (n2 > this.unit.row) {
				n3 = Config.keyCodes[5];
			}
			else {
				n3 = Config.keyCodes[4];
			}
		}
		else if (n > this.unit.col) {
			n3 = Config.keyCodes[3];
		}
		else {
			n3 = Config.keyCodes[2];
		}
		this.setMoveDirection(n3);
		return n3;
	}

	/**
	 * Plays a skill with this unit as caster and mapObject as target. Bits of paramMask choose the
	 * parts: 0x1 a target motion, 0x2 and 0x4 target effects, 0x8 and 0x80 caster motions, 0x10,
	 * 0x20, 0x40 and 0x100 caster effects, 0x200 the target's hit count, and 0x400 its duration.
	 * Target controller fields are written only when the target is not the player or is the
	 * caster. The target then faces the caster and usually becomes lastTarget.
	 */
	public final void startSkillSequence(final MapObject mapObject, final byte b, final int paramMask, final int[] skillParams, final int n, final int n2) {
		if (n == 1802) {
			mapObject.setStatus(5, 0, (short)5);
		}
		this.skillParams = skillParams;
		this.paramMask = paramMask;
		this.busy = true;
		if (n == 1020) {
			this.chargingSkill = true;
		}
		sequence: {
			if (mapObject != null) {
				if (mapObject instanceof AutoHuntPanel) {
					this.busy = true;
				}
				// Each set bit of the mask consumes the next entry of skillParams
				int index = 0;
				// Example: mask 0x0B reads skillParams[0] as the target motion, [1] as a target
				// effect and [2] as the caster motion. The 0x1 bit advances the index even when
				// the motion is skipped, keeping the later entries aligned.
				if ((this.paramMask & 0x1) != 0x0) {
					if (mapObject.hp > 0 && (!this.hasAction(15) || !this.hasAction(16) || !this.hasAction(6) || !this.hasAction(19) || !this.hasAction(22)) && mapObject.hasFlag(4) && (!(mapObject instanceof AutoHuntPanel) || (mapObject.flags & 0x1000) == 0x0)) {
						if (mapObject == null || this.skillParams == null) {
							break sequence;
						}
						mapObject.controller.castSkillRandom(this.skillParams[0]);
						mapObject.controller.setTarget(this.unit);
						// A target already moving (28 or 24 at the head) gets 11 behind that move
						// instead of in front of it.
						if (!mapObject.controller.isCurrentAction(28) && !mapObject.controller.isCurrentAction(24)) {
							mapObject.controller.queueAction(11, 0);
						}
						else {
							mapObject.controller.queueAction(11, 1);
						}
						mapObject.controller.addAction(23);
					}
					++index;
				}
				else if (this.paramMask == 0 && n2 > 0) {
					mapObject.controller.castSkillRandom(21);
					mapObject.controller.setTarget(this.unit);
					if (!mapObject.controller.isCurrentAction(28) && !mapObject.controller.isCurrentAction(24)) {
						mapObject.controller.queueAction(11, 0);
					}
					else {
						mapObject.controller.queueAction(11, 1);
					}
					mapObject.controller.addAction(23);
				}
				if ((this.paramMask & 0x2) != 0x0) {
					mapObject.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x4) != 0x0) {
					mapObject.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x8) != 0x0) {
					this.castSkill(this.skillParams[index]);
					++index;
				}
				else if (this.paramMask == 0) {
					this.castSkill(31);
				}
				if ((this.paramMask & 0x10) != 0x0) {
					this.unit.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x20) != 0x0) {
					this.unit.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x40) != 0x0) {
					this.unit.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x80) != 0x0) {
					final int motion = this.skillParams[index];
					if (!this.isCurrentAction(19)) {
						this.castSkill(motion);
					}
					++index;
				}
				if ((this.paramMask & 0x100) != 0x0) {
					this.unit.addEffect(this.skillParams[index], -1);
					++index;
				}
				if ((this.paramMask & 0x200) != 0x0) {
					if (!(mapObject instanceof AutoHuntPanel) || mapObject == this.unit) {
						mapObject.controller.hitTotal = this.skillParams[index];
						mapObject.controller.busy = true;
						mapObject.controller.inProgress = true;
					}
					++index;
				}
				else if ((!(mapObject instanceof AutoHuntPanel) || mapObject == this.unit) && mapObject.hasFlag(4)) {
					mapObject.controller.hitTotal = this.baseDamage;
				}
				if ((this.paramMask & 0x400) != 0x0 && (!(mapObject instanceof AutoHuntPanel) || mapObject == this.unit)) {
					mapObject.controller.totalDuration = this.skillParams[index];
					mapObject.controller.lastHitTime = System.currentTimeMillis();
					mapObject.controller.busy = true;
				}
				// A non-negative n2 sets the target's knockback to baseDamage - n2, and flag 5 is
				// cleared once the target's hits are complete.
				if (n2 >= 0) {
					if ((!(mapObject instanceof AutoHuntPanel) || mapObject == this.unit) && mapObject.hasFlag(4)) {
						mapObject.controller.knockback = this.baseDamage - n2;
					}
					if (mapObject.controller.hitIndex == mapObject.controller.hitTotal) {
						mapObject.clearFlag(5);
					}
				}
			}
		}
		if (mapObject != null && (mapObject.flags & 0x1000) != 0x0) {
			return;
		}
		if (mapObject != null && !mapObject.hasFlag(4)) {
			return;
		}
		if (this.unit != mapObject) {
			faceTowards(mapObject, this.unit);
			// lastTarget is kept while the player has flag 0x1000 or 0x20000000, or while this
			// unit has 19, 21 or 22 queued.
			if ((GameWorld.player.flags & 0x1000) == 0x0 && (GameWorld.player.flags & 0x20000000) == 0x0 && !this.unit.controller.hasAction(21) && !this.unit.controller.hasAction(22) && !this.unit.controller.hasAction(19)) {
				this.lastTarget = mapObject;
			}
			if (!(mapObject instanceof CharacterState)) {
				this.mode = 1;
				this.lastActiveTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Plays cast motion n toward mapObject unless n is -1, replaces the pending effect with n2
	 * lasting delay ms (0 passes -1 to addEffect), and starts the timer that action 20 waits on.
	 */
	public final void applyPendingEffect(final int n, final int n2, final MapObject mapObject, final int delay) {
		if (n != -1) {
			this.castTowards(n, mapObject);
		}
		if (this.pendingEffect != null) {
			this.unit.removeEffect(this.pendingEffect);
		}
		this.pendingEffect = this.unit.addEffect(n2, (delay == 0) ? -1 : delay);
		this.lastEffectTime = System.currentTimeMillis();
		this.delay = delay;
	}

	/**
	 * Reads the unit's flag word from attribute 2 for type 64, or from the player's flags for type
	 * 1. With bit 0x8 set and the revive menu not yet shown, a dead unit of either type runs
	 * onDeath and loses its queue and skill. The player also starts the revive cooldown and the
	 * dialog. Otherwise the unit refreshes and the menu and waitingReply flags are cleared.
	 */
	public final void handleDeath() {
		int flags = 0;
		if (this.unit.type == 64) {
			flags = ((Variant)this.unit.attributes.elementAt(2)).getValue();
		}
		else if (this.unit.type == 1) {
			flags = ((AutoHuntPanel)this.unit).flags;
		}
		if ((flags & 0x8) != 0x0 && !MainGameScreen.reviveMenuShown) {
			if (MapObject.hoverTarget == this.unit) {
				MapObject.hoverTarget = null;
				MapObject.selectedTarget = null;
			}
			if ((this.unit.type == 1 || this.unit.type == 64) && this.unit.getHp() == 0) {
				this.unit.onDeath();
				this.actions.removeAllElements();
				this.skillArgs = null;
			}
			MapManager.getInstance().refreshObject(this.unit, false);
			this.aborting = false;
			if (this.unit instanceof AutoHuntPanel) {
				final MainGameScreen mainGameScreen = (MainGameScreen)WindowManager.getInstance().findWnd(3);
				MainGameScreen.reviveCooldownStart = System.currentTimeMillis();
				if (mainGameScreen != null) {
					mainGameScreen.showReviveDialog();
				}
			}
		}
		else {
			this.unit.refresh();
			MainGameScreen.reviveMenuShown = false;
			this.waitingReply = false;
		}
	}

	/**
	 * Appends 16; clearActions cannot remove it afterwards.
	 */
	public final void sendStop() {
		this.addAction(16);
	}

	/**
	 * Resets the unit and queues 15, 11, 16. The death motion appends 6, 11 waits for it to
	 * finish, and 16 then holds the fall motion at the head with aborting set. For the player it
	 * also turns auto attack off, restores autoMove and stance 0, and closes every window except
	 * 3.
	 */
	public final void onLogin() {
		if (this.unit instanceof AutoHuntPanel) {
			GameWorld.player.lastReviveRequest = System.currentTimeMillis();
			if (GameWorld.player.autoAttackOn) {
				GameWorld.player.autoAttackOn = false;
			}
			this.autoMove = true;
			((BattleUnit)this.unit).stance = 0;
			WindowManager.getInstance().closeWndsExcept(3);
		}
		this.cancelSkill();
		this.clearActions();
		this.resetState();
		this.unit.clearFlag(4);
		this.addAction(15);
		this.addAction(11);
		this.addAction(16);
		if (this.unit.type == 4) {
			this.unit.addEffect(762200, -1);
		}
		if (GameEngine.getInstance().trackingMove && this.unit instanceof AutoHuntPanel) {
			GameEngine.getInstance().onPlayerMoved();
		}
	}

	/**
	 * Sends packet 1010 ending in 154 for the player and sets waitingReply, then removes the head
	 * action.
	 */
	private void sendBattleStart() {
		if (this.unit instanceof AutoHuntPanel) {
			Messenger.getInstance();
			Messenger.sendPacket(1010, new IntItem(0), new IntItem(GameWorld.player.getId()), new ShortValue(0), new ShortValue((short)0), new ShortValue((short)0), new IntItem(0), new ShortValue((short)154));
			this.waitingReply = true;
		}
		this.actions.removeElementAt(0);
	}

	/**
	 * Builds packet 1022 for one hit. Six header entries (1022, 7, caster id, target id or the
	 * caster for 1803, skill id, count) are followed by three per target (id, targetX, targetY),
	 * then a point and hitIndex. The point is the last target's cell in pixels, or the player's
	 * landing point for 1803. Targets come from vector or GameUtil.targets, capped at 40, so two
	 * targets give 9 + 2 * 3 = 15 entries.
	 */
	private void sendHitPacket(final Vector vector) {
		int size;
		if (vector != null) {
			size = vector.size();
		}
		else {
			size = GameUtil.targets.size();
		}
		if (size > 40) {
			size = 40;
		}
		final Variant[] packet = new Variant[9 + size * 3];
		packet[0] = new Variant((short)1022);
		packet[1] = new Variant((short)7);
		packet[2] = new Variant(this.unit.getId());
		final int targetId = this.lastTarget == null ? 0 : this.lastTarget.getId();
		packet[3] = new Variant(targetId);
		if (this.skillArgs != null && this.skillArgs[7].getValue() == 1803) {
			packet[3] = new Variant(this.unit.getId());
		}
		// A 1801 hit with no lastTarget is cancelled instead of sent.
		if (targetId == 0 && this.skillArgs[7].getValue() == 1801) {
			this.cancelSkill();
			return;
		}
		if (!(this.lastTarget instanceof AutoHuntPanel)) {
			MapObject.selectedTarget = this.lastTarget;
		}
		packet[4] = new Variant(this.skillArgs[1].getValue());
		packet[5] = new Variant((byte)size);
		int pos = 6;
		short hitX = 0;
		short hitY = 0;
		for (int i = 0; i < size; ++i) {
			MapObject hit;
			if (vector != null) {
				hit = (MapObject)vector.elementAt(i);
			}
			else {
				hit = (MapObject)GameUtil.targets.elementAt(i);
			}
			packet[pos] = new Variant(hit.getId());
			++pos;
			packet[pos] = new Variant(hit.controller.targetX);
			++pos;
			packet[pos] = new Variant(hit.controller.targetY);
			++pos;
			if (this.skillArgs[7].getValue() != 1803) {
				hitX = (short)(hit.col * 20);
				hitY = (short)(hit.row * 20);
			}
		}
		if (this.skillArgs[7].getValue() == 1803) {
			hitX = GameWorld.player.landingX;
			hitY = GameWorld.player.landingY;
		}
		packet[pos] = new Variant(hitX);
		++pos;
		packet[pos] = new Variant(hitY);
		++pos;
		packet[pos] = new Variant((byte)this.hitIndex);
		// currentSkill records the type just sent, which cancelSkill and input handlers check for
		// 1800.
		this.currentSkill = this.skillArgs[7].getValue();
		Messenger.getInstance();
		Messenger.sendPacket(packet);
		GameWorld.player.skillPhase = 0;
	}

	/**
	 * Sends packet 1010 carrying n and 148 for the player, then plays the fall motion and marks
	 * actionDone.
	 */
	public final void sendLeave(final int n) {
		if (this.unit instanceof AutoHuntPanel) {
			Messenger.getInstance();
			Messenger.sendPacket(1010, new IntItem(0), new IntItem(GameWorld.player.getId()), new ShortValue(0), new ShortValue((short)0), new ShortValue((short)0), new IntItem(n), new ShortValue((short)148));
		}
		this.playFallAnim();
		this.actionDone = true;
	}

	/**
	 * Unwinds skill and movement state after an action. A 1800 or 1803 skill with hits left is
	 * resumed instead, with 22 at the head and nothing reset, unless the player has flag 0x20.
	 * Otherwise the hit counters are zeroed (a 1800 channel keeps them until it completes),
	 * skillParams, pendingTargets and the player's shared path are dropped, and sendPending is
	 * cleared.
	 */
	public final void resetState() {
		if (this.skillArgs != null && this.hitIndex != this.hitTotal && (GameWorld.player.flags & 0x20) == 0x0 && (this.skillArgs[7].getValue() == 1800 || this.skillArgs[7].getValue() == 1803)) {
			this.queueAction(22, 0);
			return;
		}
		if (this.skillArgs != null && this.skillArgs[7].getValue() >= 1800 && this.skillArgs[7].getValue() < 1900) {
			GameWorld.player.clearFlag(2);
		}
		if (!this.hasAction(10) && !this.hasAction(19)) {
			this.isCurrentAction(19);
		}
		this.skillParams = null;
		this.paramMask = 0;
		this.skillStarted = false;
		if (this.currentSkill != 1800 || (this.currentSkill == 1800 && this.hitIndex >= this.hitTotal)) {
			this.hitIndex = 0;
			this.hitTotal = 0;
			if (this.currentSkill == 1800 && this.hitIndex >= this.hitTotal) {
				this.skillArgs = null;
			}
		}
		if (this.unit.pendingTargets != null) {
			this.unit.pendingTargets.removeAllElements();
			this.unit.pendingTargets = null;
		}
		if (this.unit instanceof AutoHuntPanel && GameEngine.path != null) {
			GameEngine.path.removeAllElements();
			GameEngine.path = null;
		}
		this.sendPending = false;
	}

	public final int getQueueSize() {
		return this.actions.count;
	}

	/**
	 * Clamps hp to maxHp and writes it to the attribute slot for this kind of unit: 10 for the
	 * player and plain type 2 units, 22 for type 64, 6 for type 4, and 0 otherwise. It then
	 * refreshes the unit and its map object. Reaching full HP resets the queue to idle 0.
	 */
	public final void setHp(final int hp) {
		this.unit.hp = hp;
		int index = 0;
		if (this.unit.maxHp < this.unit.hp) {
			this.unit.hp = this.unit.maxHp;
		}
		if (this.unit instanceof AutoHuntPanel) {
			index = 10;
		}
		else if (this.unit.type == 64) {
			index = 22;
		}
		else if (this.unit.type == 4) {
			index = 6;
		}
		else if (!(this.unit instanceof HuntingUnit) && this.unit.type == 2) {
			index = 10;
		}
		((Variant)this.unit.attributes.elementAt(index)).setIntHook(this.unit.hp);
		this.unit.refresh();
		if (this.unit.hp == this.unit.maxHp) {
			this.actions.removeAllElements();
			this.addAction(0);
		}
		MapManager.getInstance().refreshObject(this.unit, false);
	}

	/**
	 * Maps keyCodes[5], [3], [4] and [2] to facings 0–3, and the diagonals 10002, 10003, 10000 and
	 * 10001 to 4–7. Any other code gives -1.
	 */
	private static byte codeToFacing(final int n) {
		byte b;
		if (n == Config.keyCodes[5]) {
			b = 0;
		}
		else if (n == Config.keyCodes[4]) {
			b = 2;
		}
		else if (n == Config.keyCodes[2]) {
			b = 3;
		}
		else if (n == Config.keyCodes[3]) {
			b = 1;
		}
		else if (n == 10002) {
			b = 4;
		}
		else if (n == 10003) {
			b = 5;
		}
		else if (n == 10000) {
			b = 6;
		}
		else if (n == 10001) {
			b = 7;
		}
		else {
			b = -1;
		}
		return b;
	}

	/**
	 * Inverse of codeToFacing for 0–7. Any other facing gives 0, which movement code treats as no
	 * direction.
	 */
	public static int facingToCode(final int n) {
		if (n == 0) {
			return Config.keyCodes[5];
		}
		if (n == 2) {
			return Config.keyCodes[4];
		}
		if (n == 3) {
			return Config.keyCodes[2];
		}
		if (n == 1) {
			return Config.keyCodes[3];
		}
		if (n == 4) {
			return 10002;
		}
		if (n == 5) {
			return 10003;
		}
		if (n == 6) {
			return 10000;
		}
		if (n == 7) {
			return 10001;
		}
		return 0;
	}

	/**
	 * Applies a displacement to mapObject. n packs the destination as x * 10000 + y, so 1230456
	 * gives (123, 456), and dx and dy become a quarter of the offset to it. Kind n3 10 is a push
	 * through action 24, with a 150 ms pause 29 also queued for skills 1801 and 1810. Kind 11 is a
	 * step 26 for skill 1803, or a dash 28 otherwise.
	 */
	public final void applySkillEffect(final int n, final int n2, final MapObject mapObject, final int n3, final int n4, final int[] array) {
		mapObject.controller.targetX = (short)(n / 10000);
		mapObject.controller.targetY = (short)(n % 10000);
		if (n3 == 11) {
			mapObject.landingX = mapObject.controller.targetX;
			mapObject.landingY = mapObject.controller.targetY;
		}
		final short[] computeOffset = GameUtil.relativeOffset(mapObject, (int)mapObject.controller.targetX, (int)mapObject.controller.targetY);
		mapObject.controller.dx = (short)(computeOffset[0] / 4);
		mapObject.controller.dy = (short)(computeOffset[1] / 4);
		mapObject.controller.aimDir = computeOffset[2];
		if (n3 == 10) {
			mapObject.controller.removeAction(8);
			mapObject.controller.savedX = mapObject.col;
			mapObject.controller.savedY = mapObject.row;
			if (n2 == 1801 || n2 == 1810) {
				mapObject.controller.nextActionTime = System.currentTimeMillis();
				mapObject.controller.queueAction(29, 0);
			}
			if (mapObject instanceof AutoHuntPanel) {
				// The player's push runs right after its current head, which is the 29 pause when
				// one was queued. Other units push first.
				mapObject.controller.queueAction(24, 1);
				return;
			}
			mapObject.controller.queueAction(24, 0);
		}
		else if (n3 == 11) {
			if (n2 == 1803) {
				// Facing follows the step sign: negative dx gives 3 and positive dx gives 1; with
				// dx 0, positive dy gives 0 and negative dy gives 2.
				if (mapObject.controller.dx < 0) {
					mapObject.facing = 3;
				}
				else if (mapObject.controller.dx > 0) {
					mapObject.facing = 1;
				}
				else if (mapObject.controller.dy > 0) {
					mapObject.facing = 0;
				}
				else if (mapObject.controller.dy < 0) {
					mapObject.facing = 2;
				}
				if (!(mapObject instanceof AutoHuntPanel)) {
					mapObject.resetPath();
				}
				applyFacingFrame(mapObject, (byte)3);
				mapObject.controller.queueAction(26, 0);
				// Index of bit 2048 among the set bits of n4, or -1 when it is not set
				int setBits = -1;
				int slot = -1;
				for (int bit = 1; bit <= 2048; bit <<= 1) {
					if ((n4 & bit) != 0x0) {
						++setBits;
					}
					if (2048 == bit) {
						slot = ((n4 & bit) != 0x0) ? setBits : -1;
						break;
					}
				}
				// Example: n4 = 0x805 has bits 1, 4 and 2048 set, so slot is 2, and array[2] == 0
				// sets status 6.
				if (slot != -1 && slot < array.length && array[slot] == 0) {
					mapObject.setStatus(6, 0, (short)6);
				}
				return;
			}
			if (mapObject instanceof AutoHuntPanel) {
				mapObject.controller.addAction(28);
				return;
			}
			if (!mapObject.controller.isCurrentAction(28)) {
				mapObject.controller.queueAction(28, 0);
			}
		}
	}

	/**
	 * When this holds, onInput and onTapMap accept input during aborting or action 16.
	 */
	public final boolean hasAllMoveFlags() {
		final boolean hasFlag = this.unit.hasFlag(4091);
		final boolean hasFlag2 = this.unit.hasFlag(4092);
		final boolean hasFlag3 = this.unit.hasFlag(4094);
		final boolean hasFlag4 = this.unit.hasFlag(4093);
		if (hasFlag && hasFlag2 && hasFlag3 && hasFlag4) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps GameView's slow-frame check from lowering the detail level.
	 */
	public static boolean skipPerfCheck = false;

	static {
		ActionController.timeBase = 0L;
	}
}
