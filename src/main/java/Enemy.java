/*
 * Runs one pooled non-player fighter on top of Actor. reset revives a slot. update applies any
 * pending hit and then the per-state behaviour each tick. draw renders the sprite, advances its
 * animation and, once an animation ends with the actor ready, asks decideAction for a next move
 * based on the kind's aiTypes entry. After construction every state change goes through setState,
 * which picks the sprite action and runs side effects such as paying rewards on removal or
 * launching into Game.bullets. Kinds 3, 7 and 8 follow waypoint routes through pathSteps and
 * pathPoints, sharing pathIndex, pathForward, stateTimer and idleTimer across standGuard, flyPath
 * and dropAttack; kind 6 wanders through pickNextState, and kind 9 runs fireBurst. loadIndex reads
 * an offset table and then fills infoData through loadInfoData, which depends on that table.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fields used here but not declared here, such as x, y, z, hp, hitInfo, frames and frameIndex,
 * come from Actor or its ancestors, so their meaning is fixed there.
 */
public final class Enemy extends Actor {
    
    // constants
    
    private static final byte STATE_IDLE = 0;				
    private static final byte STATE_MOVE = 1;				
    private static final byte STATE_REMOVE = 2;			
    private static final byte STATE_RECOVER = 3;			
    private static final byte STATE_FLY_KNOCKBACK = 4;		
    private static final byte STATE_KNOCKDOWN = 5;			
    private static final byte STATE_DASH = 6;               
    private static final byte STATE_SLASH = 7;               
    private static final byte STATE_MAGIC_ATTACK = 8;	    
    private static final byte STATE_FLY_STRIKE = 9;			
    private static final byte STATE_GRAB = 10;				
    private static final byte STATE_LONG_ATTACK = 11;				
    private static final byte STATE_ASCEND = 12;			
    private static final byte STATE_CHARGE_PIKE = 13;		
    private static final byte STATE_SUMMON = 18;			
    private static final byte STATE_ENTRANCE = 20;			
    private static final byte STATE_BACK_FALL = 24;			
    private static final byte STATE_PATROL = 28;			
    
    /**
     * subState value at which updateEntrance walks in depth until z reaches 200.
     */
    private static final byte SUB_IDLE = 0;
    
    // member fields
    
    int subState = -1;
    private int[][][] dropTable;
    /**
     * Score popped up as floating text on removal, indexed by kind. It has 13 entries, so kind
     * must stay below 13 here. For example, kind 9 shows "200" and kind 4 shows "10".
     */
    private int[] scoreValues;
    
    /**
     * Record count, read as the first int of enemyInfoSkip by loadIndex.
     */
    static int infoCount;
    /**
     * Shorts of the record chosen by the last loadIndex call. loadInfoData replaces the array on
     * each load.
     */
    static short[] infoData;
    /**
     * Byte offsets into enemyInfo, one per record. loadInfoData skips that many bytes before
     * reading, so the index it gets must be below this array's length.
     */
    private static int[] infoOffsets;
    
    /**
     * Compared only against kind, so it stands for kind 3, which pathGroup maps to route group 0.
     */
    private static final int WEAPON_SPEAR = 3;
    
    /**
     * True when reset got a side of 0 or more, which marks a boss. It switches drops, guard time
     * and the boss scripts.
     */
    private boolean boss;
    
    /**
     * Distance budget used by GRAB and FLY_STRIKE: each step subtracts |vx|, and at 0 or below the
     * state ends with ready set. If it already holds 0, the first check ends the state.
     */
    private int dashLeft;
    /**
     * Counts throwWave calls for kinds other than 6. The charge lasts until the count reaches
     * frames.length, then the counter goes back to 0.
     */
    private int waveCounter;
    
    /**
     * Set when a boss passes through STATE_REMOVE. Other code can read it to learn the boss fight
     * ended.
     */
    static boolean bossDefeated;
    static boolean sceneReady;
    
    // static data
    
    private static final short[][] fireBurstPoints = {
        {37, 56, 92, 103, 142, 54, 215, 103}, {42, 77, 120, 105, 205, 77}, {0, 0, 0, 0, 0, 0}
    };
    
    /**
     * fireStage picks the row of fireBurstPoints (0, 1 or 2, cycling), fireIndex counts shots
     * within that row, fireDelay counts ticks between shots, and fireActive opens the burst.
     * fireBurst sets fireActive every 50 calls and clears it when a stage ends.
     */
    private byte fireStage, fireIndex, fireDelay;
    private boolean fireActive;
    
    // target x for the drop attack
    private int targetX;
    /**
     * Shared counter that means different things to different methods. fireBurst uses it as a
     * 50-tick period, kind 6 uses it as idle or chase ticks, standGuard counts it down as the cast
     * window, and flyPath, dropAttack and chooseAction preload it. Changing one use affects the
     * others.
     */
    private int idleTimer;
    
    // AI decision thresholds — set per enemy type in chooseAction()
    private int[] aiThresholds;
    
    /**
     * Ticks spent on the current route step in standGuard, compared with waitFrames or the
     * waypoint's wait value, then zeroed.
     */
    private int stateTimer;
    /**
     * Angle in degrees from AngleMath.angleBetween. It is converted with degreesToAngle before
     * every cos or sin call.
     */
    private int aimAngle;
    
    // patrol path index
    private int pathIndex;
    /**
     * While false, standGuard and dropAttack landings do not move pathIndex forward from a wait
     * step. dropAttack and flyPath set it to true, and reset clears it.
     */
    private boolean pathForward;
    
    // path group lookup per enemy type, -1 = no patrol route
    private static int[] pathGroup = {-1, -1, -1, 0, -1, -1, 3, 1, 2, -1, -1, -1, -1, -1, -1, -1};
    
    // patrol route waypoint data, 6 values per waypoint: x, y, facing, wait, fire window, fire interval
    private static int[][] pathPoints = {
        {38, -90, 1, 50, 25, 5, 88, -130, 1, 50, 25, 5, 161, -130, 0, 50, 25, 5, 181, -90, 0, 50, 25, 5},
        {48, -90, 1, 40, 35, 10, 181, -90, 0, 50, 35, 10},
        {161, -111, 1, 50, 45, 45, 58, -111, 0, 50, 45, 45},
        {50, 205, 0, 50, 35, 10, 180, 300, 1, 50, 35, 10},
    };
    
    /**
     * Per route group, the order of steps: a number n is waypoint n, whose six values start at
     * pathPoints[group][n * 6], and -1 is a wait step. For example, group 0 step 2 is waypoint 1,
     * read from index 6 as x 88 and y -130.
     */
    private static int[][] pathSteps = {
        {0, -1, 1, -1, 2, -1, 3, -1},
        {0, -1, 1, -1},
        {0, -1, 1, -1},
        {0, 1},
    };
    
    /**
     * Ticks since the last summon shot. A shot is tried once the count passes 5, so at most one
     * every 6 ticks.
     */
    private int summonDelay;
    /**
     * Shots fired in the current volley; the volley stops at 3.
     */
    private int summonCount;
    private boolean summoning;
    /**
     * Wait-step length in ticks, indexed by route group. Only groups 0 to 2 exist here, and those
     * are the groups standGuard reaches.
     */
    private static int[] waitFrames = {50, 50, 50};
    /**
     * Row selector for volleys. In update it cycles 0, 1, 2 and moves a volley 40 depth units per
     * row. Kind 7's magic also steps it, wrapping after 3.
     */
    private byte summonSlot;
    /**
     * Last roll made by chooseAction, kept after the choice.
     */
    private int aiRoll;
    
    /**
     * Pairs of (forward step, upward step) for kind 12's slash. Index 0/1 covers frames 0 to 2,
     * and each later pair covers one frame, 3 to 6.
     */
    private static final byte[] swingOffsets = {0, 0, 25, 0, 25, 23, 13, -14, 18, -9};
    // spread offsets for the triple shot
    private static byte[] spreadOffsets = {0, 0, 50, -30, 50, 30};
    /**
     * Sign flips on each flyPath call for kinds without a route, so vy gains +5 and -5 in turn.
     */
    private int swayStep;
    /**
     * Mode picked by pickNextState for kind 6: 0 idle, 1 follow route group 3, 2 attack, 3 chase
     * the player. steerTowardTarget reads modes 1 and 3.
     */
    private byte moveMode;
    /**
     * Limits used by kind 6: [0] idle ticks before a new pick, [2] combo repeats before a new
     * pick, [3] the chase counter bound in steerTowardTarget.
     */
    private static final byte[] stepLimits = {15, -1, 3, 10};
    
    /**
     * Number of times kind 6 has restarted its current attack animation in checkCombo.
     */
    private byte comboCount;
    
    /**
     * Builds an inactive slot: all counters start at zero, and the object waits in a pool until
     * reset fills it.
     */
    public Enemy() {
        // Drop table by [Game.stage][Game.subStage]. Each row lists item types, and -1 means
        // nothing drops. The first index must stay below 5 and the second below 3.
        dropTable = new int[][][]{
            {{-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}},
            {{11, 1, 6, -1}, {11, 1, 6, -1}, {11, 1, 6, 11}},
            {{10, 1, 6, -1}, {10, 1, 6, -1}, {10, 2, 7, 10}},
            {{10, 2, 7, -1}, {10, 2, 7, -1}, {10, 3, 8, 10}},
            {{10, 3, 8, -1}, {10, 3, 8, -1}, {10, 4, 9, 10}},
        };
        scoreValues = new int[]{0, 0, 0, 100, 10, 10, 100, 100, 100, 200, 20, 20, 20};
        waveCounter = 0;
        fireStage = 0;
        fireIndex = 0;
        fireDelay = 0;
        fireActive = false;
        targetX = 0;
        idleTimer = 0;
        aiThresholds = new int[5];
        stateTimer = 0;
        aimAngle = 0;
        pathIndex = 0;
        pathForward = false;
        summonDelay = 0;
        summonCount = 0;
        summoning = false;
        summonSlot = 0;
        aiRoll = 0;
        swayStep = 5;
        moveMode = 0;
        comboCount = 0;
        // Assigned directly rather than through setState, so building the object pays no exp or
        // score and drops nothing. lifeState -1 marks the slot as free until reset sets it to 0.
        state = STATE_REMOVE;
        lifeState = -1;
    }
    
    // methods
    
    public final void reset(int enemyId, int enemyKind, int startState, int posX, int posY, int posZ,
                            int dir, int hpMax, int side) {
        // lifeState 0 marks the slot as live again. The fields below overwrite whatever the
        // previous occupant left behind.
        lifeState = 0;
        id = enemyId;
        kind = enemyKind;
        frameIndex = 0;
        // Kinds 7 and 8 take the opposite facing to dir: dir 0 gives facing 1, and any other dir
        // gives facing 0. Other kinds use dir as given.
        if (kind == 7 || kind == 8) {
            if (dir == 0) {
                setFacing(1, true);
            } else {
                setFacing(0, true);
            }
        } else {
            setFacing(dir, true);
        }
        x = posX;
        y = posY;
        z = posZ;
        // sizes stores width and height pairs per kind. Kind 3 reads sizes[6] for width and
        // sizes[7] for height.
        width = sizes[kind << 1];
        height = sizes[(kind << 1) + 1];
        maxHp = hpMax;
        setHp(hpMax);
        setMp(0);
        visible = true;
        // Any side value of 0 or more marks a boss, a negative one a regular enemy.
        boss = side >= 0;
    
        if (boss) {
            Game.bossSpawned = true;
        } else {
            Game.enemySpawned = true;
        }
        
        guardTime = 5;
        if (boss) {
            guardTime = 10;
        }
        
        recoverTimer = 0;
        ready = true;
        blinkTimer = 20;
        // setState runs its side effects right away. STATE_ENTRANCE shows a boss bar, and
        // STATE_REMOVE would pay rewards at once. The route and AI counters below are cleared
        // after the state is set.
        setState(startState);
        
        // Clearing the route and AI counters makes a reused slot start at step 0 of its route with
        // no combo or summon in progress.
        stateTimer = 0;
        aimAngle = 0;
        pathIndex = 0;
        pathForward = false;
        comboCount = 0;
        moveMode = 0;
        idleTimer = 0;
        summonDelay = 0;
        summonCount = 0;
        summoning = false;
    }
    
    /**
     * Restarts the animation at frame 0 and applies the kind's action for the new state before any
     * per-state setup. The states that break out of the switch fall through to the attacking flag,
     * and the rest return early.
     */
    public final void setState(int newState) {
        frameIndex = 0;
        state = newState;
        
        // actionIds must hold a valid action for this kind and state, or the lookup fails before
        // the switch runs.
        setAction(spriteIds[kind], actionIds[kind][state]);
        
        switch (state) {
            case STATE_IDLE:
                recoverTimer = 0;
                ready = true;
                setVelocity(0, 0, 0);
                return;
            // STATE_REMOVE is the removal step. It pays out exp and score, hides the actor,
            // sets lifeState to -1 and may drop items.
            case STATE_REMOVE:
                // add kill bonus to the player
                Game.player.exp += Game.killPoints[kind];
                // A level-up sets exp to 0 without carrying over the surplus. For example, exp 95
                // plus 10 with expNext 100 gives one level and exp 0.
                if (Game.player.exp >= Game.player.expNext) {
                    Game.player.level += 1;
                    Game.player.exp = 0;
                    Game.player.leveledUp = true;
                }
                // The floating score uses the next free effect slot, and only while
                // GameControl.isRunning() is false. With no free slot the popup is skipped.
                if (Game.effectSlots != null && !GameControl.isRunning()) {
                    int nextSlot = Game.freeSlot(Game.effectSlots);
                    if (nextSlot != -1) {
                        Game.effectSlots[nextSlot].configureText(nextSlot, 5, x, y, z, y, "" + scoreValues[kind], kind);
                    }
                }
                if (boss) {
                    Game.setStageClear(true);
                    Game.clearBoss();
                }
                // The quest log hears about every removal, with the kind and position, before the
                // actor is hidden.
                Game.questLog.onEvent(kind, x, y, z);
                visible = false;
                lifeState = -1;
                // Bosses hand their whole drop row to GoodsItem and return before the
                // random drop below.
                if (boss) {
                    bossDefeated = true;
                    GoodsItem.scatter(x, y, z, dropTable[Game.stage][Game.subStage]);
                    return;
                }
                if (Game.goods != null) {
                    int nextSlot = Game.freeSlot(Game.goods);
                    if (nextSlot != -1) {
                        // The row index comes from randomBelow(row length - 1). With the 4-entry
                        // rows that call gets 3 as its bound. Entries of -1 in a row stand for no
                        // drop.
                        int spawnType = dropTable[Game.stage][Game.subStage][GfxUtil.randomBelow(dropTable[Game.stage][Game.subStage].length - 1)];
                        // The item spawns only when this roll is above 75 and the picked entry is
                        // not -1. Otherwise the enemy drops nothing even when a slot is free.
                        int dropRoll = GfxUtil.randomBelow(100);
                        // An item spawns only on a roll above 75 and a non -1 table entry. Upgrade
                        // 1 at level 2 also fills the next free slot, if there is one.
                        if (dropRoll > 75 && spawnType != -1) {
                            Game.goods[nextSlot].spawn(nextSlot, spawnType, x, y, z);
                            if (Game.upgrades[1] == 2 && (nextSlot = Game.freeSlot(Game.goods)) != -1) {
                                Game.goods[nextSlot].spawn(nextSlot, spawnType, x, y, z);
                            }
                        }
                    }
                }
                return;
            // Both states clear motion on entry. update calls setState before setVelocity in its
            // hit reactions, so the knockback speed set afterwards survives.
            case STATE_RECOVER:
            case STATE_FLY_KNOCKBACK:
                clearMotion();
                return;
            case STATE_KNOCKDOWN:
                setVelocity(0, 0, 0);
                return;
            // A kind 9 dash launches one bullet of type 8 at the fixed spot 350, -250, depth z +
            // 40, but only while GameControl.isRunning() is true and a bullet slot is free.
            case STATE_DASH:
                if (kind == 9 && GameControl.isRunning()) {
                    int effectSlot = Game.freeSlot(Game.bullets);
                    if (effectSlot >= 0) {
                        Game.bullets[effectSlot].launch(effectSlot, 8, 0, 350, -250, z + 40, 5, 0, 0, facing, 1);
                    }
                }
                // break, not return, so the attacking flag below is set.
                break;
            case STATE_SLASH:
            case STATE_MAGIC_ATTACK:
            case STATE_FLY_STRIKE:
            case STATE_LONG_ATTACK:
            case STATE_CHARGE_PIKE:
                break;
            // GRAB returns here, so it does not set the attacking flag.
            case STATE_GRAB:
                return;
            // A boss entering this state shows the boss bar; boss kinds 3, 6, 7 and 9
            // also start their quest step and are handed to the script. The rest is motion setup.
            case STATE_ENTRANCE:
                if (boss) {
                    Game.bossBarShown = true;
                    Game.bossMaxHp = maxHp;
                    switch (kind) {
                        case 3:
                            Game.questLog.onStepChanged(1, 1);
                            GameControl.setBossIndex(id);
                            break;
                        case 6:
                            Game.questLog.onStepChanged(5, 6);
                            GameControl.setBossIndex(id);
                            break;
                        case 7:
                            Game.questLog.onStepChanged(3, 7);
                            GameControl.setBossIndex(id);
                            break;
                        case 9:
                            Game.questLog.onStepChanged(7, 9);
                            GameControl.setBossIndex(id);
                            break;
                    }
                }
                // Entrance motion starts with gravity 2 and an initial y speed of 4. Clearing
                // ready keeps draw from picking a new state until updateEntrance sets ready again.
                gravity = 2;
                setVelocity(0, 4, 0);
                ready = false;
                return;
            default:
                return;
        }
        // Only the states that break out of the switch mark the actor as attacking: DASH, SLASH,
        // MAGIC_ATTACK, FLY_STRIKE, LONG_ATTACK and CHARGE_PIKE.
        attacking = true;
    }
    
    // apply velocity; type 6 also steers along its route or toward the player
    private void steerTowardTarget() {
        // Kind 6 steers only in STATE_MOVE, with moveMode 1 (route) or 3 (chase). Every other
        // state or kind just integrates the current velocity.
        if (kind == 6) {
            // Each break steering skips the rest of the block but still reaches the integration
            // below, so every branch moves by the current velocity.
            steering:
            {
                // In route mode, kind 6 follows route group 3 only while it is more than 70 px
                // from the player in x or y, or more than 40 in depth. Closer than that, it asks
                // pickNextState for a new mode.
                if (state == STATE_MOVE && moveMode == 1) {
                    if (Math.abs(x - Game.player.x) > 70 ||
                        Math.abs(y - Game.player.y) > 70 ||
                        Math.abs(z - Game.player.z) > 40) {
                        int routeIdx = pathGroup[kind];
                        // Waypoint x is relative to cameraX, but the second waypoint value is
                        // matched against depth z, not height.
                        aimAngle = AngleMath.angleBetween(Game.cameraX + pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6], pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6 + 1], x, z);
                        boolean nearX = Math.abs(Game.cameraX + pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6] - x) <= 20;
                        // The depth test compares absolute values, so a target of 205 accepts z
                        // anywhere from 185 to 225.
                        boolean nearZ = Math.abs(Math.abs(pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6 + 1]) - Math.abs(z)) <= 20;
                        // 10 serves as the speed magnitude before it is split into x and z parts
                        // along aimAngle.
                        vx = 10;
                        if (nearX && nearZ) {
                            pickNextState();
                            // When the waypoint is reached, the step index moves forward and wraps
                            // to 0 after the last entry. For group 3's two steps it alternates 0,
                            // 1, 0.
                            if (pathIndex < pathSteps[routeIdx].length - 1) {
                                pathIndex++;
                                break steering;
                            }
                            pathIndex = 0;
                        } else {
                            // Both parts are magnitudes: cos and sin are multiplied by 10, treated
                            // as 4096-scaled and made positive, and their signs come from the
                            // position tests below. A component keeps its old value when the actor
                            // is exactly level with the target on that axis.
                            int moveX = Math.abs(vx * AngleMath.cos(AngleMath.degreesToAngle(aimAngle))) / 4096;
                            int moveZ = Math.abs(vx * AngleMath.sin(AngleMath.degreesToAngle(aimAngle))) / 4096;
                            if (x < Game.cameraX + pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6]) {
                                vx = moveX;
                            } else if (x > Game.cameraX + pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6]) {
                                vx = -moveX;
                            }
                            if (z < pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6 + 1]) {
                                vz = moveZ;
                            } else if (z > pathPoints[routeIdx][pathSteps[routeIdx][pathIndex] * 6 + 1]) {
                                vz = -moveZ;
                            }
                        }
                        break steering;
                    }
                    pickNextState();
                    break steering;
                }
                // Only chase mode (moveMode 3) goes past this point.
                if (state != STATE_MOVE || moveMode != 3) {
                    break steering;
                }
                // The counter is zeroed whenever it stays below stepLimits[3] (10), so the chase
                // direction is recomputed on every call unless another use left idleTimer at 9 or
                // more.
                idleTimer++;
                if (idleTimer >= stepLimits[3]) {
                    break steering;
                }
                idleTimer = 0;
                aimAngle = AngleMath.angleBetween(Game.player.x, Game.player.z, x, z);
                boolean nearX = Math.abs(Game.player.x - x) <= 20;
                boolean nearZ = Math.abs(Game.player.z - z) <= 20;
                vx = 10;
                if (nearX && nearZ) {
                    pickNextState();
                    break steering;
                }
                int moveX = Math.abs(vx * AngleMath.cos(AngleMath.degreesToAngle(aimAngle))) / 4096;
                int moveZ = Math.abs(vx * AngleMath.sin(AngleMath.degreesToAngle(aimAngle))) / 4096;
                if (x < Game.player.x) {
                    vx = moveX;
                } else if (x > Game.player.x) {
                    vx = -moveX;
                }
                if (z < Game.player.z) {
                    vz = moveZ;
                } else if (z > Game.player.z) {
                    vz = -moveZ;
                }
            }
            // x and y always take their velocity. Depth moves only when Game.isValidDepth accepts
            // the new value, so at a bound z stays put rather than being clamped.
            y += vy;
            x += vx;
            if (Game.isValidDepth(z + vz)) {
                z += vz;
            }
        } else if (kind != 9 || GameControl.isRunning() || state == STATE_ENTRANCE) {
            y += vy;
            x += vx;
            if (Game.isValidDepth(z + vz)) {
                z += vz;
            }
        }
    }
    
    /**
     * Kind 9 burst cycle, called from update while ready and GameControl.isRunning() is false.
     * Every 50 calls it arms a stage. Stage 0 fires one shot per 11 ticks at the four fixed points
     * of row 0. Stage 1 fires row 1's three points at once. Stage 2 fires three shots at the
     * player, one per 6 ticks, and then returns to stage 0.
     */
    private void fireBurst() {
        // Only labels the printed message, to show how far a failing call got.
        int stage = 0; // debug marker
        try {
            idleTimer++;
            // idleTimer keeps counting during a stage, so the arm signal can repeat while a stage
            // is still running; that only sets fireActive again.
            if (idleTimer >= 50) {
                idleTimer = 0;
                fireActive = true;
            }
            if (!fireActive) {
                return;
            }
            if (fireStage == 0) {
                fireDelay++;
                if (fireDelay <= 10) {
                    return;
                }
                setState(STATE_MAGIC_ATTACK);
                // Point x is relative to cameraX, and depth is 320 minus the stored value. For
                // example, point (37, 56) gives x cameraX + 37 and z 264. Each bullet starts at
                // height -320.
                int spawnX = Game.cameraX + fireBurstPoints[fireStage][fireIndex << 1];
                int spawnZ = 320 - fireBurstPoints[fireStage][(fireIndex << 1) + 1];
                int nextSlot = Game.freeSlot(Game.bullets);
                // fireDelay and fireIndex move forward only when a bullet slot is free. With the
                // pool full, the same point is tried again on the next call.
                if (nextSlot >= 0) {
                    stage = 1; // spawning effect
                    fireDelay = 0;
                    fireIndex++;
                    Game.bullets[nextSlot].launch(nextSlot, 6, 0, spawnX, -320, spawnZ, 0, 1, 0, 1, 1);
                }
                // Row 0 holds 8 values, so the stage ends after 4 shots. It then moves to stage 1
                // and waits for the next arm signal.
                if (fireIndex >= (fireBurstPoints[fireStage].length / 2)) {
                    stage = 2;
                    fireStage++;
                    fireIndex = 0;
                    fireActive = false;
                    setState(STATE_IDLE);
                }
            } else if (fireStage == 1) {
                // all fixed points of this stage at once
                setState(STATE_MAGIC_ATTACK);
                // All points are launched in one call. A point that finds no free slot is skipped,
                // not retried.
                for (int i = 0; i < (fireBurstPoints[fireStage].length / 2); i++) {
                    int spawnX = Game.cameraX + fireBurstPoints[fireStage][i << 1];
                    int spawnZ = 320 - fireBurstPoints[fireStage][(i << 1) + 1];
                    stage = 3;
                    int nextSlot = Game.freeSlot(Game.bullets);
                    if (nextSlot >= 0) {
                        stage = 4;
                        Game.bullets[nextSlot].launch(nextSlot, 8, 0, spawnX, -320, spawnZ, 5, 2, 0, 1, 1);
                    }
                }
                fireActive = false;
                setState(STATE_IDLE);
                fireStage = 2;
            } else if (fireStage == 2) {
                // one shot at a time at the player position
                fireDelay++;
                if (fireDelay <= 5) {
                    return;
                }
                setState(STATE_MAGIC_ATTACK);
                // Each shot targets where the player stands right now. The count comes from row
                // 2's length, 6 values or 3 shots, even though row 2's values are not used.
                int spawnX = Game.player.x;
                int spawnZ = Game.player.z;
                int nextSlot = Game.freeSlot(Game.bullets);
                if (nextSlot >= 0) {
                    stage = 1; // spawning effect
                    fireDelay = 0;
                    fireIndex++;
                    Game.bullets[nextSlot].launch(nextSlot, 8, 0, spawnX, -320, spawnZ, 0, 1, 0, 1, 1);
                }
                if (fireIndex >= (fireBurstPoints[fireStage].length / 2)) {
                    stage = 2;
                    fireStage = 0;
                    fireIndex = 0;
                    fireActive = false;
                    setState(STATE_IDLE);
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Enemy.fireLiJing()   bug " + stage + "  " + e);
        }
    }
    
    /**
     * During a shake only the sway runs, and the hit, timers and state logic wait. The hit and
     * damage effects update on every call either way.
     */
    public final void update() {
        if (shakeTimer > 0) {
            int swayX = 0;
            // Sway alternates by parity, with opposite signs per facing. A 2-tick shake with
            // facing 1 moves x by -1 and then +1, ending where it began.
            switch (facing) {
                case 1:
                    if (shakeTimer % 2 == 0) {
                        swayX = -1;
                    } else {
                        swayX = 1;
                    }
                    break;
                case 0:
                    if (shakeTimer % 2 == 0) {
                        swayX = 1;
                    } else {
                        swayX = -1;
                    }
                    break;
            }
            x += swayX;
            shakeTimer--;
            // Undo the frameIndex advance done in draw so the pose freezes for the shake.
            frameIndex--;
        } else {
            shakeTimer = 0;
            if (hitPending) {
                // react to the pending hit
                int attackerX = hitInfo[0];
                int damage = hitInfo[4];
                int reaction = hitInfo[5];
                int dizzyFlag = hitInfo[8];
                dizzy = dizzyFlag != 0;
                // Kind 9 never turns on being hit.
                if (kind != 9) {
                    if (x < attackerX) {
                        setFacing(0, false);
                    } else if (x > attackerX) {
                        setFacing(1, false);
                    }
                }
                int sparkDir = facing;
                int sparkAngle = -30;
                // Starts a 2-tick freeze that begins on the next update.
                shakeTimer = 2;
                takeDamage(damage);
                // Boss damage adds up into Game totals, and kind 7's goes into allyDamage instead
                // of enemyDamage.
                if (boss) {
                    if (kind == 7) {
                        Game.allyDamage += damage;
                    } else {
                        Game.enemyDamage += damage;
                    }
                }
                damageEffect.configure(6, x, y, z - 80, 1, -60);
                damageEffect.setValue(damage);
                // MP gained is 5 * upgrades[3] * upgrades[5]. For example, levels 1 and 2 give 10
                // per hit, and either level at 0 gives none.
                Game.player.setMp(Game.player.getMp() + (5 * Game.upgrades[3]) * Game.upgrades[5]);
                // Each reaction code calls setState first and then sets gravity and velocity,
                // because entering FLY_KNOCKBACK clears motion.
                switch (reaction) {
                    case 0:
                        // A light hit only staggers a grounded survivor: 10 frames, or 1 for
                        // a boss. A killing blow or a hit in the air launches it instead.
                        if (hp > 0 && y >= 0) {
                            setState(STATE_RECOVER);
                            recoverTimer = boss ? 1 : 10;
                            ready = false;
                        } else {
                            setState(STATE_FLY_KNOCKBACK);
                            gravity = 1;
                            setVelocity(2, jumpSpeed(gravity, 5), 0);
                            ready = false;
                        }
                        break;
                    case 1:
                        setState(STATE_FLY_KNOCKBACK);
                        gravity = 2;
                        setVelocity(3, jumpSpeed(gravity, 10), 0);
                        ready = false;
                        break;
                    case 2:
                        setState(STATE_FLY_KNOCKBACK);
                        gravity = 2;
                        setVelocity(1, jumpSpeed(gravity, 50), 0);
                        ready = false;
                        break;
                    case 3:
                        setState(STATE_FLY_KNOCKBACK);
                        sparkDir = 0;
                        if (GfxUtil.randomBelow(100) < 50) {
                            sparkDir = 1;
                        }
                        sparkAngle = -25;
                        if (y < 0) {
                            gravity = 1;
                            setVelocity(1, jumpSpeed(gravity, 20), 0);
                        } else {
                            setGravity(2);
                            setVelocity(1, jumpSpeed(gravity, 30), 0);
                        }
                        ready = false;
                        break;
                    // Off screen, code 4 only rewrites hitInfo[5] to 1 and leaves the state as it
                    // was.
                    case 4:
                        if (isInView()) {
                            sparkAngle = -20;
                            setState(STATE_FLY_KNOCKBACK);
                            setVelocity(50, 0, 0);
                            ready = false;
                        } else {
                            hitInfo[5] = 1;
                        }
                        ready = false;
                        break;
                    case 5:
                        setState(STATE_FLY_KNOCKBACK);
                        setVelocity(15, 30, 0);
                        ready = false;
                        break;
                    // Code 6 reverses the facing chosen at the top of the hit handling before
                    // pushing at speed 50.
                    case 6:
                        setState(STATE_FLY_KNOCKBACK);
                        if (x < attackerX) {
                            setFacing(1, false);
                        } else {
                            setFacing(0, false);
                        }
                        // On the ground the push lifts slightly with -2. In the air it adds no
                        // vertical speed.
                        int pushY = -2;
                        if (y < 0) {
                            pushY = 0;
                        }
                        setVelocity(50, pushY, 0);
                        ready = false;
                        break;
                }

                // A spark that is still alive is left running instead of restarting, so rapid hits
                // show a single spark.
                if (!hitEffect.isAlive()) {
                    hitEffect.configure(9, x, y, z, sparkDir, sparkAngle);
                }
                // Clearing the flag lets the next hit be registered.
                setHitPending(false);
            }
            // Counts down the post-knockdown guard that isHittable checks.
            if (guardTimer > 0) {
                guardTimer--;
                if (guardTimer <= 0) {guardTimer = 0;}
            }
            // Dizziness lasts 20 ticks. dizzyTimer also raises the dizzy icons in draw as it
            // grows.
            if (dizzy) {
                dizzyTimer++;
                if (dizzyTimer >= 20) {
                    dizzyTimer = 0;
                    dizzy = false;
                }
            }
            // Volley in progress, started by kind 8's magic. Shot n of row r lands at x cameraX +
            // 240 - 60n and z 300 - 40r, so row 0 gives cameraX + 180, 120 and 60 at depth 300.
            if (summoning) {
                summonDelay++;
                if (summonDelay > 5) {
                    summonDelay = 0;
                    int nextSlot = Game.freeSlot(Game.bullets);
                    if (nextSlot >= 0) {
                        summonCount++;
                        int spawnX = Game.cameraX + 240 - summonCount * 60;
                        int spawnZ = 300 - summonSlot * 40;
                        Game.bullets[nextSlot].launch(nextSlot, 2, 0, spawnX, 0, spawnZ, 0, 1, 0, 1, 1);
                    }
                }
                // After 3 shots the volley ends and the next volley moves to the following row,
                // with rows cycling 0, 1, 2.
                if (summonCount >= 3) {
                    summoning = false;
                    summonCount = 0;
                    summonSlot++;
                    if (summonSlot >= 3) {
                        summonSlot = 0;
                    }
                }
            }
            // Kind 9's burst runs in every state, alongside the state switch below.
            if (kind == 9 && ready && !GameControl.isRunning()) {
                fireBurst();
            }
            
            switch (state) {
                case STATE_IDLE:
                    // Route kinds (3, 7, 8) hand their idle time to standGuard unless dizzy. Kind
                    // 6 idles for exactly stepLimits[0] ticks (15) before picking again, and other
                    // kinds wait for draw.
                    if (kind == WEAPON_SPEAR || kind == 7 || kind == 8) {
                        if (dizzy) {
                            break;
                        }
                        standGuard();
                        break;
                    }
                    if (kind != 6) {
                        break;
                    }
                    idleTimer++;
                    if (idleTimer != stepLimits[0]) {
                        break;
                    }
                    pickNextState();
                    idleTimer = 0;
                    break;
                case STATE_MOVE:
                    steerTowardTarget();
                    break;
                case STATE_RECOVER:
                    // When the recovery ends, ready lets draw choose the next state once the
                    // animation finishes.
                    recoverTimer--;
                    if (recoverTimer <= 0) {
                        recoverTimer = 0;
                        ready = true;
                    }
                    break;
                case STATE_FLY_KNOCKBACK:
                    updateFlight();
                    break;
                case STATE_KNOCKDOWN:
                    // y below 0 is airborne, so the actor sinks 1 per tick until it reaches the
                    // ground.
                    y++;
                    if (y >= 0) {
                        // A dead actor blinks for blinkTimer frames (20 from reset), toggling
                        // visible. It then enters STATE_REMOVE, which removes it.
                        if (hp <= 0) {
                            blinkTimer--;
                            setVisible(true);
                            if (blinkTimer % 2 == 0) {
                                setVisible(false);
                            }
                            if (blinkTimer <= 0) {
                                blinkTimer = 0;
                                setState(STATE_REMOVE);
                            }
                        } else {
                            // A surviving boss queues the last entry of its
                            // attackStates as an answer to being knocked down.
                            if (isBoss()) {
                                setFacing(facing, true);
                                setNextState(attackStates[kind][attackStates[kind].length - 1]);
                            }
                            // After getting up, guardTimer blocks isHittable for guardTime frames: 5,
                            // or 10 for a boss.
                            guardTimer = guardTime;
                            ready = true;
                        }
                        y = 0;
                    }
                    break;
                case STATE_DASH:
                    // On the last frame, dash type 0 slides at speed 5 every tick. Type 1 fires
                    // one bullet of type 9, 40 px ahead and 30 up, at the player's depth, then
                    // idles.
                    if (frameIndex >= frames.length - 1) {
                        switch (dashTypes[kind]) {
                            case 0:
                                setVelocity(5, 0, 0);
                                steerTowardTarget();
                                break;
                            case 1:
                                int nextSlot = Game.freeSlot(Game.bullets);
                                if (nextSlot >= 0) {
                                    if (facing == 1) {
                                        Game.bullets[nextSlot].launch(nextSlot, 9, 0, x + 40, y - 30, Game.player.z, 0, 1, 0, facing, 1);
                                    } else {
                                        Game.bullets[nextSlot].launch(nextSlot, 9, 0, x - 40, y - 30, Game.player.z, 0, 1, 0, facing, 1);
                                    }
                                }
                                setState(STATE_IDLE);
                                break;
                        }
                    }
                    break;
                case STATE_SLASH:
                    swingArc();
                    // Route kinds begin their drop attack on the slash's last frame. dropAttack
                    // then runs every tick until they land.
                    if (frameIndex >= frames.length - 1) {
                        if (kind == 3 || kind == 7 || kind == 8) {
                            dropAttack();
                        }
                        switch (dashTypes[kind]) {
                            case 1:
                                setVelocity(5, 0, 0);
                                steerTowardTarget();
                                break;
                        }
                    }
                    break;
                case STATE_MAGIC_ATTACK:
                    fireEffects();
                    break;
                case STATE_FLY_STRIKE:
                    emitProjectile();
                    break;
                // GRAB uses up dashLeft by |vx| per tick and then jumps straight into a random
                // entry of the kind's attackStates.
                case STATE_GRAB:
                    steerTowardTarget();
                    dashLeft -= Math.abs(vx);
                    if (dashLeft <= 0) {
                        dashLeft = 0;
                        ready = true;
                        setState(attackStates[kind][GfxUtil.randomBelow(attackStates[kind].length)]);
                    }
                    break;
                case STATE_ASCEND:
                    descend();
                    break;
                case STATE_PATROL:
                    flyPath();
                    break;
                case STATE_SUMMON:
                case STATE_BACK_FALL:
                    updateFlight();
                    break;
                case STATE_ENTRANCE:
                    updateEntrance();
                    break;
                case STATE_CHARGE_PIKE: // charge pike / wave throw
                    throwWave();
                    break;
            }
            checkCombo();
        }
        // The hit spark follows the actor even during a shake.
        hitEffect.setPosition(x, y, z);
        hitEffect.update();
        damageEffect.update();
    }
    
    /**
     * Draw clips to the full 240x320 screen. Everything is placed at world x minus cameraX and at
     * y + z minus cameraY, so depth folds into screen height.
     */
    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Kind 6 always faces the player while drawn: facing 1 when more than 10 px to the
        // player's left, 0 otherwise.
        if (kind == 6) {
            if (x < Game.player.x - 10) {
                facing = 1;
            } else {
                facing = 0;
            }
        }
        if (attackBox() != null) {
            g.setColor(0xFFF000);
        }
        if (getBodyBox() != null) {
            g.setColor(0xFFF000);
        }
        // Nothing is painted off view or while invisible. The effects below are still drawn.
        if (isInView()) {
            if (visible) {
                if (kind == 1) {
                    drawShadow(g, 60);
                } else {
                    drawShadow(g, 30);
                }
                // Flame offsets for kinds 7 and 8 depend on state and facing. For example, kind 7
                // at x 100, width 40, cameraX 0, facing 1 in STATE_PATROL draws at 100 + 20 - 20 -
                // 5 = 95.
                if (kind == 7) {
                    if (state == STATE_PATROL || state == STATE_LONG_ATTACK) {
                        if (facing == 1) {
                            Game.drawFlame(g, x + 20 - (width >> 1) - Game.cameraX - 5, y + z - 30 + 20 - Game.cameraY);
                        } else {
                            Game.drawFlame(g, x - 10 - (width >> 1) - Game.cameraX, y + z - 30 + 20 - Game.cameraY);
                        }
                    } else if (state == STATE_IDLE || state == STATE_ENTRANCE) {
                        Game.drawFlame(g, x - (width >> 1) - Game.cameraX + 5, y + z - 30 + 20 - Game.cameraY);
                    } else {
                        Game.drawFlame(g, x - (width >> 1) - Game.cameraX + 10, y + z - 30 + 20 - Game.cameraY);
                    }
                }
                if (kind == 8) {
                    if (state == STATE_PATROL || state == STATE_LONG_ATTACK) {
                        if (facing == 1) {
                            Game.drawFlame(g, x + 20 - (width >> 1) - Game.cameraX, y + z - 30 + 22 - Game.cameraY);
                        } else {
                            Game.drawFlame(g, x - 10 - (width >> 1) - Game.cameraX, y + z - 30 + 22 - Game.cameraY);
                        }
                    } else {
                        Game.drawFlame(g, x - (width >> 1) - Game.cameraX, y + z - 30 + 22 - Game.cameraY);
                    }
                }
                drawBody(g, boss);
                if (dizzy) {
                    g.setClip(0, 0, 240, 320);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER. Subtracting dizzyTimer makes
                    // the two icons rise as the dizzy spell goes on.
                    g.drawImage(Game.dizzyImages[0], x - Game.cameraX + 50, y + z - height - dizzyTimer - Game.cameraY - 50, 17);
                    g.drawImage(Game.dizzyImages[1], x - Game.cameraX, y + z - height - dizzyTimer - Game.cameraY - 50, 17);
                }
            }
        }
        hitEffect.draw(g);
        damageEffect.draw(g);
        // The animation advances during drawing. That is why update backs frameIndex off by one
        // during a hit shake, to hold the pose.
        updateFrame();
        // Kind 9's close layer is drawn after the enemy, so it appears in front of it.
        if (kind == 9) {
            StageMap.drawCloseLayer(g);
        }
        
        // Decisions are made here, not in update: only when no shake is running and the current
        // animation has finished.
        if (shakeTimer <= 0 && animationFinished()) {
            // Living AI types 8 and 10 only return from RECOVER or KNOCKDOWN to IDLE here, and
            // never fall through to decideAction in this branch.
            if ((aiTypes[kind] == 8 || aiTypes[kind] == 10) && hp > 0) {
                if (state == STATE_RECOVER || state == STATE_KNOCKDOWN) {
                    setState(STATE_IDLE);
                    visible = true;
                    return;
                }
            } else if (GameControl.aiLevel != 0 && ready) {
                // A nextState of 0 means nothing is queued, which is harmless because 0 is
                // STATE_IDLE.
                if (nextState != 0) {
                	setState(nextState);
                    nextState = 0;
                } else {
                    setState(STATE_IDLE);
                }
                // No new decision while knocked down, while Game.aiFrozen is set or while
                // GameControl.isRunning() is true. The actor then stays in the state chosen above.
                if (state != STATE_KNOCKDOWN && !Game.aiFrozen && !GameControl.isRunning()) {
                	decideAction(aiTypes[kind]);
                }
            }
        }
        return;
    }
    
    /**
     * Faces toward the player's x (facing 1 when left of the player) and walks at speed 3.
     */
    private void walkToward(int playerX) {
        setState(STATE_MOVE);
        if (x < playerX) {
            setFacing(1, true);
        } else {
            setFacing(0, true);
        }
        setVelocity(3, 0, 0);
    }
    
    /**
     * index is not read. The bounding box must overlap the min/max bounds shrunk by 20 px on every
     * side; with width 40 and leftLimit 0, x must be at least 0.
     */
    private boolean inRange(int index) {
        if (x + (width >> 1) >= leftLimit + 20 && x - (width >> 1) <= rightLimit - 20 && y + z + height >= minY + 20 && y + z - height <= maxY - 20) {
            return true;
        }
        return false;
    }
    
    /**
     * Idle behaviour of route kinds. On a wait step the actor idles for waitFrames ticks and then
     * switches to PATROL, which flyPath follows. On a waypoint step it casts magic during the
     * countdown, and once the waypoint's wait is over it starts a slash toward a random ground
     * point.
     */
    private void standGuard() {
        // Only labels the printed message, to show where a failure happened.
        int part = 0;
        try {
            part = 1;
            stateTimer++;
            // pathGroup[kind] is -1 for non-route kinds, so only kinds 3, 7 and 8 may reach here.
            int waypoint = pathSteps[pathGroup[kind]][pathIndex];
            part = 22;
            // Wait steps move forward only once pathForward is set, so before the first landing
            // the route keeps its starting step.
            if (waypoint == -1) {
                if (stateTimer > waitFrames[pathGroup[kind]]) {
                    part = 23;
                    stateTimer = 0;
                    if (pathForward) {
                        pathIndex++;
                    }
                    part = 100;
                    if (pathIndex >= pathSteps[pathGroup[kind]].length) {
                        part = 24;
                        pathIndex = 0;
                    }
                    part = 5;
                    if (state != STATE_PATROL) {
                        setState(STATE_PATROL);
                    }
                } else {
                    part = 6;
                    if (state != STATE_IDLE) {
                        setState(STATE_IDLE);
                    }
                }
                part = 1000;
                return;
            }
            part = 666;
            // Waypoint value 3 is the wait length. stateTimer must exceed it before the slash
            // begins.
            if (stateTimer > pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 3]) {
                stateTimer = 0;
                // In groups 0 to 2 every waypoint step is followed by a -1 step, so the lookup at
                // pathIndex + 1 stays in bounds for those groups.
                if (pathSteps[pathGroup[kind]][pathIndex + 1] == -1) {
                    part = 2;
                    setState(STATE_SLASH);
                    // The target is cameraX + 60 + randomBelow(130). aimAngle runs from that point
                    // at ground level (cameraY + z) to the actor's screen point (y + z), and
                    // dropAttack uses it.
                    targetX = GfxUtil.randomBelow(130) + 60 + Game.cameraX;
                    aimAngle = AngleMath.angleBetween(targetX, Game.cameraY + z, x, y + z);
                    return;
                }
                // Same step logic as the wait branch: move forward only after the first landing,
                // and wrap at the end of the step list.
                if (pathForward) {
                    pathIndex++;
                }
                part = 100;
                if (pathIndex >= pathSteps[pathGroup[kind]].length) {
                    pathIndex = 0;
                }
                part = 5;
                if (state != STATE_PATROL) {
                    setState(STATE_PATROL);
                    return;
                }
            } else {
                // idleTimer counts down from the value preloaded by flyPath or dropAttack. A cast
                // is allowed when it is at or below the waypoint's fire window and divisible by
                // the interval.
                idleTimer--;
                int interval = pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 5];
                // Below half health the interval drops to 3. For example, maxHp 100 and hp 49
                // allow casts at 24, 21, 18 and so on, instead of the waypoint's own interval.
                if (hp < maxHp / 2) {
                    interval = 3;
                }
                // Java's % keeps the sign, so negative multiples such as -5 with interval 5 also
                // pass the check.
                if (idleTimer > pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 4] || idleTimer % interval != 0) {
                    return;
                }
                part = 3;
                setState(STATE_MAGIC_ATTACK);
                part = 4;
                return;
            }
        } catch (Exception e) {
            System.out.println("standHuang " + e + " bug " + part + " type " + kind);
            return;
        }
    }
    
    /**
     * Each call adds 20 to vx and moves the actor along aimAngle toward targetX and downward.
     * Depth moves 8 per call toward the player. On landing it sets the cast window, moves the
     * route forward, faces the player, and dashes if the player is 60 or more px away.
     */
    private void dropAttack() {
        try {
            // The speed grows every tick of the fall: 20, 40, 60 and so on, so the dive speeds up.
            vx += 20;
            int moveX = Math.abs(vx * AngleMath.cos(AngleMath.degreesToAngle(aimAngle))) / 4096;
            int moveY = Math.abs(vx * AngleMath.sin(AngleMath.degreesToAngle(aimAngle))) / 4096;
            if (y < 0) {
                y += moveY;
                if (x < targetX) {
                    x += moveX;
                } else if (x > targetX) {
                    x -= moveX;
                }
                if (z < Game.player.z) {
                    z += 8;
                } else {
                    z -= 8;
                }
            }
            // Landing sets y to exactly 0. pathIndex moves onto the -1 wait step that follows the
            // waypoint, and wraps at the end.
            if (y >= 0) {
                y = 0;
                // Preloads the cast countdown with the fire window of the waypoint it just left.
                idleTimer = pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 4];
                pathForward = true;
                pathIndex++;
                if (pathIndex >= pathSteps[pathGroup[kind]].length) {
                    pathIndex = 0;
                }
                if (Game.player.x - x > 0) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                if (Math.abs(Game.player.x - x) >= 60) {
                    setState(STATE_DASH);
                } else if (state != STATE_IDLE) {
                    setState(STATE_IDLE);
                }
            } else {
                // Cleared on every airborne tick of the dive.
                Game.focusIndex = -1;
            }
        } catch (Exception e) {
            System.out.println("凤凰俯冲 " + e);
        }
    }
    
    /**
     * Decision for AI type 8. Kind 7 casts on rolls above 60, and others above 70. From there down
     * to the second threshold (25 or 20), and only when over 40 px from the player, it uses
     * STATE_LONG_ATTACK. Other rolls above 0 patrol, and a roll of 0 does nothing.
     */
    private void chooseAction() {
        try {
            if (kind == 7) {
                aiThresholds[0] = 60;
                aiThresholds[1] = 25;
                aiThresholds[2] = 0;
                aiThresholds[3] = 3;
                aiThresholds[4] = 30;
            } else {
                aiThresholds[0] = 70;
                aiThresholds[1] = 20;
                aiThresholds[2] = 0;
                aiThresholds[3] = 2;
                aiThresholds[4] = 40;
            }
            // Preloads idleTimer with 30 for kind 7 or 40 otherwise.
            idleTimer = aiThresholds[4];
            aiRoll = GfxUtil.randomBelow(100);
            if (aiRoll > aiThresholds[0]) {
                setState(STATE_MAGIC_ATTACK);
            } else if (aiRoll > aiThresholds[1] && Math.abs(Game.player.x - x) > 40) {
                targetX = 0;
                setState(STATE_LONG_ATTACK);
            } else if (aiRoll > aiThresholds[2]) {
                setState(STATE_PATROL);
            }
            // ready is cleared after every choice, so draw makes no new choice until something
            // sets ready again.
            ready = false;
        } catch (Exception e) {
            System.out.println("AI_FENGSHEN " + e);
        }
    }
    
    /**
     * Turns the kind's aiTypes value into a move. setNextState and nextState only queue a state,
     * which draw applies at the next animation end, while setState acts at once.
     */
    private void decideAction(int type) {
        int playerX = Game.player.x;
        int playerZ = Game.player.z;
        int threshold = 0;
        
        // Bosses lower the roll cut-offs by 30. The "close in" test becomes roll >= 50
        // instead of >= 80, so they approach and attack much more often.
        if (boss) {
            threshold = 30;
        }
        
        int roll, choice, zRoll;
        
        switch (type) {
            case 0:
                // Out of range, the enemy walks straight toward the player at speed 3 instead of
                // rolling.
                if (inRange(-20)) {
                	// Even ids strafe diagonally on this roll, while odd ids do nothing this turn.
                	if (GfxUtil.randomBelow(100) < 20) {
                        if (id % 2 == 0) {
                            nextState = STATE_MOVE;
                            if (x < playerX) {
                                setVelocity(5, 0, -5);
                            } else {
                                setVelocity(-5, 0, 5);
                            }
                        }
                        break;
                	}
                    roll = GfxUtil.randomBelow(100);
                    // The ladder checks the largest gap first: x over 100, then depth over 30, x
                    // over 40, depth over 10. An enemy lined up on both axes faces the player and
                    // may attack. For example, a boss rolling 65 attacks, since 65 >= 90 - 30.
                    if (Math.abs(x - playerX) > 100) {
                        if (roll >= 10) {
                            nextState = STATE_MOVE;
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setVelocity(5, 0, 0);
                        }
                    } else if (Math.abs(z - playerZ) > 30) {
                        if (roll >= 10) {
                            nextState = STATE_MOVE;
                            if (z < playerZ) {
                                setVelocity(0, 0, 3);
                            } else {
                                setVelocity(0, 0, -3);
                            }
                        }
                    } else if (Math.abs(x - playerX) > 40) {
                        if (roll >= 80 - threshold) {
                            nextState = STATE_MOVE;
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setVelocity(3, 0, 0);
                        }
                    } else if (Math.abs(z - playerZ) > 10) {
                        if (roll >= 80 - threshold) {
                            nextState = STATE_MOVE;
                            if (z < playerZ) {
                                setVelocity(0, 0, 2);
                            } else {
                                setVelocity(0, 0, -2);
                            }
                        }
                    } else {
                        if (x < playerX) {
                            setFacing(1, true);
                        } else {
                            setFacing(0, true);
                        }
                        if (roll >= 90 - threshold) {
                            setState(attackStates[kind][GfxUtil.randomBelow(attackStates[kind].length)]);
                        }
                    }
                    return;
                }
                walkToward(playerX);
                return;
            case 1:
                // Ranged type. When far in x it walks on rolls of 10 or more, or else casts if
                // within 200. When close in x it first lines up in depth, and once aligned it
                // attacks only on rolls of 95 or more.
                roll = GfxUtil.randomBelow(100);
                if (Math.abs(x - playerX) > 40) {
                    if (roll >= 10) {
                        setNextState(STATE_MOVE);
                        if (x < playerX) {
                            setFacing(1, true);
                        } else {
                            setFacing(0, true);
                        }
                        setVelocity(3, 0, 0);
                        return;
                    }
                    if (Math.abs(x - playerX) < 200) {
                        setState(STATE_MAGIC_ATTACK);
                    }
                    return;
                }
                if (Math.abs(z - playerZ) > 10) {
                    if (roll >= 10) {
                        setNextState(STATE_MOVE);
                        if (z < playerZ) {
                            setVelocity(0, 0, 2);
                        } else {
                            setVelocity(0, 0, -2);
                        }
                    }
                    return;
                }
                if (roll >= 95) {
                    if (x < playerX) {
                        setFacing(1, true);
                    } else {
                        setFacing(0, true);
                    }
                    setState(attackStates[kind][GfxUtil.randomBelow(attackStates[kind].length)]);
                    return;
                }
                return;
            case 2:
                if (inRange(-20)) {
                    roll = GfxUtil.randomBelow(100);
                    // Keeps its distance: beyond 150 it closes in, out of depth line it lines up,
                    // within 50 it backs away.
                    if (Math.abs(x - playerX) > 150) {
                        if (roll >= 10) {
                            setNextState(STATE_MOVE);
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setVelocity(4, 0, 0);
                        }
                    } else if (Math.abs(z - playerZ) > 10) {
                        if (roll >= 10) {
                            setNextState(STATE_MOVE);
                            if (z < playerZ) {
                                setVelocity(0, 0, 2);
                            } else {
                                setVelocity(0, 0, -2);
                            }
                        }
                    } else if (Math.abs(x - playerX) < 50) {
                        // Faces away from the player, the reverse of the approach branches, and
                        // moves at 4 to open the gap.
                        setNextState(STATE_MOVE);
                        if (x < playerX) {
                            setFacing(0, true);
                        } else {
                            setFacing(1, true);
                        }
                        setVelocity(4, 0, 0);
                    } else {
                        if (x < playerX) {
                            setFacing(1, true);
                        } else {
                            setFacing(0, true);
                        }
                        if (roll >= 90) {
                            setState(attackStates[kind][GfxUtil.randomBelow(attackStates[kind].length)]);
                        }
                    }
                    return;
                }
                walkToward(playerX);
                return;
            case 3:
                // While patternDone is false, every decision continues the current pattern through
                // runPatternStep. No other choice is made until the pattern ends.
                if (patternDone) {
                    if (inRange(-20)) {
                        // Roll bands: 50 or more patrols, turning toward the player and lining up
                        // in depth on separate rolls of 20 or more. 47 to 49 starts a pattern. 25
                        // to 46 dashes and 15 to 24 slashes, both only within 60 px and 15 depth.
                        // Below 15 it casts only from 60 or more px away.
                        roll = GfxUtil.randomBelow(100);
                        if (roll >= 50) {
                            setState(STATE_PATROL);
                            choice = GfxUtil.randomBelow(100);
                            if (choice >= 20) {
                                if (x < playerX) {
                                    setFacing(1, true);
                                } else {
                                    setFacing(0, true);
                                }
                            }
                            zRoll = GfxUtil.randomBelow(100);
                            if (zRoll >= 20) {
                                if (z < playerZ) {
                                    setVelocity(0, 0, 3);
                                } else {
                                    setVelocity(0, 0, -3);
                                }
                            }
                        } else if (roll >= 47) {
                            // A pattern is a random entry of patternActions for this kind's
                            // pattern id, with its matching repeat count. Later decisions go to
                            // runPatternStep until patternDone is set.
                            int patternId = patternIds[kind];
                            choice = GfxUtil.randomBelow(patternActions[patternId].length);
                            patternAction = patternActions[patternId][choice];
                            patternCount = patternCounts[patternId][choice];
                            patternStep = 0;
                            patternDone = false;
                        } else if (roll >= 25) {
                            if (Math.abs(x - playerX) <= 60 && Math.abs(z - playerZ) <= 15) {
                                if (x < playerX) {
                                    setFacing(1, true);
                                } else {
                                    setFacing(0, true);
                                }
                                setState(STATE_DASH);
                            }
                        } else if (roll >= 15) {
                            if (Math.abs(x - playerX) <= 60 && Math.abs(z - playerZ) <= 15) {
                                if (x < playerX) {
                                    setFacing(1, true);
                                } else {
                                    setFacing(0, true);
                                }
                                setState(STATE_SLASH);
                            }
                        } else if (Math.abs(x - playerX) >= 60 && Math.abs(z - playerZ) <= 15) {
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setState(STATE_MAGIC_ATTACK);
                        }
                    } else {
                        walkToward(playerX);
                    }
                } else {
                    runPatternStep(patternAction);
                }
                return;
            case 4:
                // Same bands as type 3 but without patterns. STATE_MOVE replaces PATROL, and 15 to
                // 24 throws a CHARGE_PIKE when within 150 px.
                if (patternDone) {
                    if (inRange(-20)) {
                        roll = GfxUtil.randomBelow(100);
                        if (roll >= 50) {
                            setState(STATE_MOVE);
                            choice = GfxUtil.randomBelow(100);
                            if (choice >= 20) {
                                if (x < playerX) {
                                    setFacing(1, true);
                                } else {
                                    setFacing(0, true);
                                }
                            }
                            zRoll = GfxUtil.randomBelow(100);
                            if (zRoll >= 20) {
                                if (z < playerZ) {
                                    setVelocity(0, 0, 3);
                                } else {
                                    setVelocity(0, 0, -3);
                                }
                            }
                        } else if (roll >= 25) {
                            if (Math.abs(x - playerX) <= 60 && Math.abs(z - playerZ) <= 15) {
                                if (x < playerX) {
                                    setFacing(1, true);
                                } else {
                                    setFacing(0, true);
                                }
                                setState(STATE_DASH);
                            }
                        } else if (roll >= 15) {
                            // Unlike the dash and slash, this branch does not turn toward the
                            // player first.
                            if (Math.abs(x - playerX) < 150) {
                                setState(STATE_CHARGE_PIKE);
                            }
                        } else if (Math.abs(x - playerX) >= 60 && Math.abs(z - playerZ) <= 15) {
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setState(STATE_MAGIC_ATTACK);
                        }
                    } else {
                        walkToward(playerX);
                    }
                } else {
                    runPatternStep(patternAction);
                }
                return;
                
            case 5:
            case 7:
            default:
                return;
            // These labels are aiTypes values, not states.
            case 6:
                // Same distance ladder as type 0 without the strafe. When far in x, a roll below
                // 10 slashes if the gap is under 150, so only between 101 and 149 px.
                if (inRange(-20)) {
                    roll = GfxUtil.randomBelow(100);
                    if (Math.abs(x - playerX) > 100) {
                        if (roll >= 10) {
                            setNextState(STATE_MOVE);
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setVelocity(3, 0, 0);
                        } else if (Math.abs(x - playerX) < 150) {
                            setState(STATE_SLASH);
                        }
                    } else if (Math.abs(z - playerZ) > 30) {
                        if (roll >= 10) {
                            setNextState(STATE_MOVE);
                            if (z < playerZ) {
                                setVelocity(0, 0, 2);
                            } else {
                                setVelocity(0, 0, -2);
                            }
                        }
                    } else if (Math.abs(x - playerX) > 40) {
                        if (roll >= 80 - threshold) {
                            setNextState(STATE_MOVE);
                            if (x < playerX) {
                                setFacing(1, true);
                            } else {
                                setFacing(0, true);
                            }
                            setVelocity(3, 0, 0);
                        }
                    } else if (Math.abs(z - playerZ) > 10) {
                        if (roll >= 80 - threshold) {
                            setNextState(STATE_MOVE);
                            if (z < playerZ) {
                                setVelocity(0, 0, 2);
                            } else {
                                setVelocity(0, 0, -2);
                            }
                        }
                    } else {
                        if (x < playerX) {
                            setFacing(1, true);
                        } else {
                            setFacing(0, true);
                        }
                        if (roll >= 90 - threshold) {
                            setState(attackStates[kind][GfxUtil.randomBelow(attackStates[kind].length)]);
                        }
                    }
                    return;
                }
                walkToward(playerX);
                return;
            // Types 8 and 10 hand the choice to their own routines.
            case 8:
                chooseAction();
                return;
            case 10:
                pickNextState();
        }
    }
    
    /**
     * Advances one step of the running pattern each time draw makes a decision. Most steps clear
     * ready and enter ASCEND, and descend sets ready again on landing, so the next step waits for
     * the ground.
     */
    private void runPatternStep(int type) {
        int playerX = Game.player.x;
        int playerZ = Game.player.z;
        int stepX = 0;
        int jumpY = 0;
        int stepZ = 0;
        
        switch (type) {
            case 0:
                // Type 0 trace with patternCount 2: step 0 leaps with depth speed 8, step 1 casts,
                // step 2 drops the count to 1 and hops, step 3 casts, step 4 drops the count to 0
                // and ends.
                if (patternStep == 0) {
                    setState(STATE_ASCEND);
                    if (x < playerX) {
                        setFacing(1, true);
                    } else {
                        setFacing(0, true);
                    }
                    gravity = 3;
                    jumpY = jumpSpeed(gravity, 50);
                    ready = false;
                     setVelocity(0, jumpY, 8);
                } else if (patternStep % 2 == 0) {
                    // The count goes down only on even steps after 0, so each unit is one hop plus
                    // one cast.
                    patternCount--;
                    if (patternCount <= 0) {
                        patternCount = 0;
                        patternDone = true;
                        return;
                    }
                    setState(STATE_ASCEND);
                    gravity = 6;
                    jumpY = jumpSpeed(gravity, 20);
                    ready = false;
                     setVelocity(0, jumpY, -3);
                } else {
                    setState(STATE_MAGIC_ATTACK);
                }
                patternStep++;
                return;
            // Type 1 casts patternCount times and turns to the player only on the first cast. With
            // a count of 3, the third call sets patternDone and still casts.
            case 1:
                patternCount--;
                if (patternCount <= 0) {
                    patternCount = 0;
                    patternDone = true;
                }
                setState(STATE_MAGIC_ATTACK);
                if (patternStep == 0) {
                    if (x < playerX) {
                        setFacing(1, true);
                    } else {
                        setFacing(0, true);
                    }
                }
                patternStep++;
                return;
            case 2:
                setState(STATE_ASCEND);
                if (x < playerX) {
                    setFacing(1, true);
                } else {
                    setFacing(0, true);
                }
                gravity = 3;
                jumpY = jumpSpeed(gravity, 50);
                // Leaps toward the room edge it faces in moveSteps frames: rightLimit 400, x 100
                // and moveSteps 30 give 10 px per frame. moveSteps must not be 0.
                if (facing == 1) {
                    stepX = (rightLimit - x) / moveSteps;
                } else {
                    stepX = (x - leftLimit) / moveSteps;
                }
                if (z < playerZ) {
                    stepZ = 2;
                } else {
                    stepZ = -2;
                }
                ready = false;
                 setVelocity(stepX, jumpY, stepZ);
                patternCount--;
                if (patternCount <= 0) {
                    patternCount = 0;
                    patternDone = true;
                }
        }
    }
    
    /**
     * Shared airborne update for knockback, SUMMON and BACK_FALL: move, apply gravity while above
     * ground, then handle landing according to the stored reaction code.
     */
    private void updateFlight() {
        // Read before moving, so the reaction 4 drift below compares against the depth the hit
        // came from.
        int hitZ = hitInfo[2];
        steerTowardTarget();
        // Gravity is added only while y is below 0, so a grounded actor keeps its vertical speed
        // until landing is handled below.
        if (y < 0) {
            vy += gravity;
        }
         setVelocity(vx, vy, vz);
        // A defeated boss is kept inside the 240 px camera view and sent back inward
        // at speed 7.
        if (boss && hp <= 0) {
            if (x > Game.cameraX + 240) {
                setFacing(0, false);
                setVelocity(7, vy, vz);
                x = Game.cameraX + 240;
            } else if (x < Game.cameraX) {
                setFacing(1, false);
                setVelocity(7, vy, vz);
                x = Game.cameraX;
            }
        }
        
        // Codes 0 to 3 and 6 simply land into KNOCKDOWN. Code 4 bounces off the room limits first,
        // and code 5 shakes the screen on landing.
        switch (hitInfo[5]) {
            case 0:
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 1:
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 2:
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 3:
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 4:
                // Drift is randomBelow(2), made negative when z is less than the hit depth.
                int driftZ = GfxUtil.randomBelow(2);
                if (z < hitZ) {
                    driftZ = -driftZ;
                }
                // Hitting a limit turns the actor back with speed 10, pins x to the limit and
                // rewrites the code to 1, so only one bounce happens.
                if (x > rightLimit) {
                    gravity = 1;
                    setFacing(0, false);
                    setVelocity(-10, jumpSpeed(gravity, 5), driftZ);
                    x = rightLimit;
                    hitInfo[5] = 1;
                } else if (x < leftLimit) {
                    gravity = 1;
                    setFacing(1, false);
                    setVelocity(10, jumpSpeed(gravity, 5), driftZ);
                    x = leftLimit;
                    hitInfo[5] = 1;
                }
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 5:
                if (y >= 0) {
                    y = 0;
                    Game.shakeScreen(2, 6);
                    setState(STATE_KNOCKDOWN);
                    return;
                }
                break;
            case 6:
                if (y >= 0) {
                    y = 0;
                    setState(STATE_KNOCKDOWN);
                    return;
                    
                }
        }
        
    }
    
    /**
     * Kind 12's slash moves the actor by swingOffsets on every update at a given frame, not once
     * per frame change. Frames 5 and 6 have negative up values, which push y down.
     */
    private void swingArc() {
        if (kind == 12 && state == STATE_SLASH) {
            if (frameIndex <= 2) {
                if (facing == 0) {
                    x -= swingOffsets[0];
                } else {
                    x += swingOffsets[0];
                }
                y -= swingOffsets[1];
            } else if (frameIndex == 3) {
                if (facing == 0) {
                    x -= swingOffsets[2];
                } else {
                    x += swingOffsets[2];
                }
                y -= swingOffsets[3];
            } else if (frameIndex == 4) {
                if (facing == 0) {
                    x -= swingOffsets[4];
                } else {
                    x += swingOffsets[4];
                }
                y -= swingOffsets[5];
            } else if (frameIndex == 5) {
                if (facing == 0) {
                    x -= swingOffsets[6];
                } else {
                    x += swingOffsets[6];
                }
                y -= swingOffsets[7];
            } else if (frameIndex == 6) {
                if (facing == 0) {
                    x -= swingOffsets[8];
                } else {
                    x += swingOffsets[8];
                }
                y -= swingOffsets[9];
            }
        }
    }
    
    /**
     * Runs on every update while MAGIC_ATTACK sits on its last frame, and spawns according to
     * magicTypes[kind]. Only types 0, 4 and 5 return to IDLE here, while the others wait for draw
     * to choose a state.
     */
    private void fireEffects() {
        int spawned = 0;
        if (frameIndex >= frames.length - 1) {
            switch (magicTypes[kind]) {
                case 0:
                case 4:
                case 5:
                    // Kind 3 drops three bullets over the player at heights -211, -221 and -231,
                    // each shifted in x by randomBelow(30).
                    if (kind == WEAPON_SPEAR) {
                        for (int i = 0; i < 3; i++) {
                            spawned = Game.freeSlot(Game.bullets);
                            if (spawned >= 0) {
                                // nextInt() can be negative, so nextInt() % 2 is -1, 0 or 1, and
                                // the depth offset is -10, 0 or +10.
                                Game.bullets[spawned].launch(spawned, 0, 0, Game.player.x + GfxUtil.randomBelow(30), -211 - i * 10, Game.player.z + GfxUtil.random.nextInt() % 2 * 10, 0, 1, 0, 1, 1);
                            }
                        }
                    } else if (kind == 7) {
                        // Kind 7 sends one bullet along the row at depth 230 + summonSlot * 30,
                        // starting from cameraX.
                        spawned = Game.freeSlot(Game.bullets);
                        if (spawned >= 0) {
                            Game.bullets[spawned].launch(spawned, 3, 0, Game.cameraX, 0, 230 + summonSlot * 30, 0, 1, 0, 1, 1);
                        }
                        summonSlot++;
                        if (summonSlot > 3) {
                            summonSlot = 0;
                        }
                        
                    } else if (kind == 8) {
                        // Kind 8 only starts the volley. update fires its three shots over the
                        // next ticks.
                        summoning = true;
                    }
                    setState(STATE_IDLE);
                    break;
                case 1:
                    // Triple spread from spreadOffsets pairs (0, 0), (50, -30) and (50, 30).
                    // Facing 1 at x 100 gives x 100, 150, 150 at depth offsets 0, -30 and +30.
                    for (int i = 0; i < 3; i++) {
                        spawned = Game.freeSlot(Game.bullets);
                        if (spawned >= 0) {
                            if (facing == 0) {
                                Game.bullets[spawned].launch(spawned, 1, 0, x - spreadOffsets[i << 1], y - 30, z + spreadOffsets[(i << 1) + 1], 5, 0, 0, 0, 1);
                            } else if (facing == 1) {
                                Game.bullets[spawned].launch(spawned, 1, 0, x + spreadOffsets[i << 1], y - 30, z + spreadOffsets[(i << 1) + 1], 5, 0, 0, 1, 1);
                            }
                        }
                    }
                    break;
                case 2:
                    Game.freeSlot(Game.bullets);
                    // Type 2 always uses bullet slots 1 and 2 directly. The second starts 40 px to
                    // the right with variant 1.
                    Game.bullets[1].launch(1, 2, 0, x, y, z, 13, 0, 0, facing, 1);
                    Game.bullets[2].launch(2, 2, 1, x + 40, y, z, 13, 0, 0, facing, 1);
                    break;
                case 3:
                    // Type 3 launches one bullet a single depth unit in front, so it sorts ahead
                    // of the caster.
                    spawned = Game.freeSlot(Game.bullets);
                    if (spawned >= 0) {
                        Game.bullets[spawned].launch(spawned, 4, 0, x, y, z + 1, 4, 2, 0, facing, 1);
                    }
                    break;
            }
        }
    }
    
    /**
     * FLY_STRIKE: on the last frame the actor moves and spends dashLeft, then fires according to
     * magicTypes. Types 0 and 1 take a free slot, type 0 with variant 2.
     */
    private void emitProjectile() {
        int index = 0;
        // The movement and the firing share the last-frame condition, so both happen on every tick
        // the animation stays there.
        if (frameIndex >= frames.length - 1) {
            steerTowardTarget();
            dashLeft -= Math.abs(vx);
            if (dashLeft <= 0) {
                dashLeft = 0;
                ready = true;
            }
        }
        if (frameIndex >= frames.length - 1) {
            switch (magicTypes[kind]) {
                case 0:
                    index = Game.freeSlot(Game.bullets);
                    if (index >= 0) {
                        Game.bullets[index].launch(index, 0, 2, x, y, z, 5, 0, 0, facing, 1);
                        return;
                    }
                    break;
                case 1:
                    index = Game.freeSlot(Game.bullets);
                    if (index >= 0) {
                        Game.bullets[index].launch(index, 1, 0, x, y, z, 5, 0, 0, facing, 1);
                        return;
                    }
                    break;
                case 2:
                    Game.freeSlot(Game.bullets);
                    Game.bullets[1].launch(1, 2, 0, x, y, z, 13, 0, 0, facing, 1);
                    Game.bullets[2].launch(2, 2, 1, x + 40, y, z, 13, 0, 0, facing, 1);
                    break;
            }
        }
    }
    
    /**
     * Ends an ASCEND: gravity is applied each tick, and touching the ground sets y and vy to 0,
     * returns to IDLE and sets ready for the next pattern step.
     */
    private void descend() {
        steerTowardTarget();
        setVelocity(vx, vy + gravity, vz);
        if (y >= 0) {
            y = 0;
            vy = 0;
            setState(STATE_IDLE);
            ready = true;
        }
    }
    
    /**
     * Route kinds fly toward their current waypoint at speed 10 and arrive within 10 px in x and
     * height. Other kinds run a small vertical sway that ends with ready set at height -60.
     */
    private void flyPath() {
        if (kind == WEAPON_SPEAR || kind == 7 || kind == 8) {
            try {
                // On a wait step there is no waypoint to fly to, so nothing moves.
                if (pathSteps[pathGroup[kind]][pathIndex] == -1) {
                    return;
                }
                // Waypoint y is a height relative to cameraY. For example, group 0 waypoint 0 is
                // the point (cameraX + 38, cameraY - 90).
                aimAngle = AngleMath.angleBetween(Game.cameraX + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6], Game.cameraY + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 1] + z, x, y + z);
                boolean nearX = Math.abs(Game.cameraX + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6] - x) <= 10;
                boolean nearY = Math.abs(Math.abs(Game.cameraY + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 1]) - Math.abs(y)) <= 10;
                vx = 10;
                // Facing comes from the waypoint's third value, not from the direction of travel.
                facing = pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 2];
                // Arrival preloads idleTimer with the waypoint's wait value and returns to IDLE,
                // so standGuard takes over at this step.
                if (nearX && nearY) {
                    idleTimer = pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 3];
                    setState(STATE_IDLE);
                    pathForward = true;
                    if (pathIndex < pathSteps[pathGroup[kind]].length) {
                        return;
                    }
                    pathIndex = 0;
                    return;
                }
                int moveX = Math.abs(vx * AngleMath.cos(AngleMath.degreesToAngle(aimAngle))) / 4096;
                int moveY = Math.abs(vx * AngleMath.sin(AngleMath.degreesToAngle(aimAngle))) / 4096;
                if (x < Game.cameraX + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6]) {
                    x += moveX;
                } else if (x > Game.cameraX + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6]) {
                    x -= moveX;
                }
                if (y < Game.cameraY + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 1]) {
                    y += moveY;
                } else if (y > Game.cameraY + pathPoints[pathGroup[kind]][pathSteps[pathGroup[kind]][pathIndex] * 6 + 1]) {
                    y -= moveY;
                }
            } catch (Exception e) {
                System.out.println("flyFengHuang " + e);
            }
        } else {
            // vy changes by +5 or -5 in turn, then is overwritten with 3 unless y has reached -60,
            // where it is pinned and ready is set.
            swayStep = -swayStep;
            vy += swayStep;
            if (y <= -60) {
                y = -60;
                vy = 0;
                ready = true;
            } else {
                vy = 3;
            }
        }
    }
    
    /**
     * Kind 6 throws one bullet of type 7, 48 px ahead and 2 depth units in front, on every tick of
     * its last frame while a slot is free. Other kinds charge at speed 5 for frames.length calls.
     */
    private void throwWave() {
        int index = 0;
        if (kind == 6) {
            // The throw happens only at the end of the animation.
            if (frameIndex >= frames.length - 1) {
                index = Game.freeSlot(Game.bullets);
                if (index >= 0) {
                    if (facing == 0) {
                        Game.bullets[index].launch(index, 7, 0, x - 48, y, z + 2, 5, 0, 0, 0, 1);
                    } else if (facing == 1) {
                        Game.bullets[index].launch(index, 7, 0, x + 48, y, z + 2, 5, 0, 0, 1, 1);
                    }
                }
            }
        } else {
            // For kind 8 a count of 10 ends the charge at once by jumping to frames.length.
            if (kind == 8 && waveCounter == 10) {
                waveCounter = frames.length;
            }
            if (waveCounter < frames.length) {
                setVelocity(5, 0, 0);
                steerTowardTarget();
                waveCounter++;
            } else {
                waveCounter = 0;
            }
        }
    }
    
    /**
     * Entrance motion chosen by subState, which starts at -1 and is set from outside. Any value
     * other than 0 or 2 falls under gravity until landing.
     */
    private void updateEntrance() {
        // Kind 9 does not move during the entrance. For others, velocity set in a branch below
        // takes effect on the next call.
        if (kind != 9) {
            y += vy;
            x += vx;
            z += vz;
        }
        
        // subState 0 walks in depth at 4 per tick until z reaches 200, then sets STATE_MOVE and
        // ready.
        switch (subState) {
            case SUB_IDLE:
                if (kind != 9) {
                     setVelocity(0, 0, 4);
                    if (z >= 200) {
                        z = 200;
                        vz = 0;
                        setState(STATE_MOVE);
                        ready = true;
                    }
                }
                break;
            case 2:
                // Any height above -60 snaps straight to -60 on the first call, then sets PATROL
                // and ready.
                if (y > -60) {
                    y = -60;
                    vy = 0;
                    setState(STATE_PATROL);
                    ready = true;
                }
                break;
            // Falls with gravity until y reaches 0, then sets state 19 and ready.
            default:
                setVelocity(vx, vy + gravity, vz);
                if (y >= 0) {
                    y = 0;
                    vy = 0;
                    setState(19);
                    ready = true;
                }
        }
        
        // Once an entrance branch sets ready, the actor ends the update in STATE_IDLE, and kind 6
        // also drops its move mode.
        if (ready) {
            if (kind == 6) {
                moveMode = 0;
            }
            setState(STATE_IDLE);
        }
    }
    
    /**
     * Kind 6 replays DASH, MAGIC_ATTACK and CHARGE_PIKE. The fourth time an attack reaches its
     * last frame, comboCount passes stepLimits[2] (3) and pickNextState is asked to choose. If
     * ready is false at that point, the repeat simply goes on.
     */
    private void checkCombo() {
        if (kind == 6) {
            switch (state) {
                case STATE_DASH:
                case STATE_MAGIC_ATTACK:
                case STATE_CHARGE_PIKE:
                    if (frameIndex >= frames.length - 1) {
                        // Setting the same state again resets frameIndex to 0 and reapplies the
                        // action, which restarts the animation.
                        setState(state);
                        comboCount++;
                        if (comboCount > stepLimits[2]) {
                            comboCount = 0;
                            pickNextState();
                        }
                    }
                    break;
            }
        }
        
    }
    
    /**
     * Chooses nothing unless ready. Roll bands for the mode: 85 or more idle, 55 to 84 route, 30
     * to 54 attack, below 30 chase.
     */
    private void pickNextState() {
        if (ready) {
            int roll = GfxUtil.randomBelow(100);
            if (roll >= 85) {
                moveMode = 0;
            } else if (roll >= 55) {
                moveMode = 1;
            } else if (roll >= 30) {
                moveMode = 2;
            } else {
                moveMode = 3;
            }

            switch (moveMode) {
                case 0:
                    setState(STATE_IDLE);
                    break;
                case 1:
                    setState(STATE_MOVE);
                    break;
                case 2:
                    // Attack sub-roll: 65 or more dashes, 30 to 64 casts, below 30 throws
                    // CHARGE_PIKE.
                    roll = GfxUtil.randomBelow(100);
                    if (roll >= 65) {
                        setState(STATE_DASH);
                    } else if (roll >= 30) {
                        setState(STATE_MAGIC_ATTACK);
                    } else {
                        setState(STATE_CHARGE_PIKE);
                    }
                    break;
                case 3:
                    setState(STATE_MOVE);
                    break;
            }
        }
    }
    
    private boolean isBoss() {
        return boss;
    }
    
    /**
     * Route kinds are blocked whenever they are on a waypoint step rather than a wait step, by
     * keeping guardTimer at 1. Bosses are also blocked during FLY_STRIKE.
     */
    public final boolean isHittable() {
        if (kind == WEAPON_SPEAR || kind == 7 || kind == 8) {
            if (pathSteps[pathGroup[kind]][pathIndex] != -1) {
                guardTimer = 1;
            }
        }

        // For example, a boss in FLY_STRIKE with guardTimer 0 still returns false. A non-boss in
        // the same state is hittable.
        if (guardTimer <= 0 && state != STATE_KNOCKDOWN && (!boss || state != STATE_FLY_STRIKE)) {
            return true;
        }
        return false;
    }

    /**
     * enemyInfoSkip holds an int record count, an int table length and that many int offsets.
     * Reading through index then loads one record from enemyInfo.
     */
    public static void loadIndex(int index) throws IOException {
        // getResourceAsStream returns null for a missing resource, and the first read then throws
        // instead of an IOException.
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().
                getResourceAsStream("/res/data/enemyInfoSkip"));
        infoCount = stream.readInt();
        infoOffsets = new int[stream.readInt()];

        for (int i = 0; i < infoOffsets.length; ++i) {
            infoOffsets[i] = stream.readInt();
        }

        stream.close();
        loadInfoData(index);
    }

    /**
     * Reads one record: it skips to the record's offset, reads an int length, then reads that many
     * shorts.
     */
    private static void loadInfoData(int index) throws IOException {
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().
            getResourceAsStream("/res/data/enemyInfo"));
        // index must be a valid position in infoOffsets, which loadIndex fills just before this
        // call.
        stream.skipBytes(infoOffsets[index]);
        infoData = new short[stream.readInt()];

        for (int i = 0; i < infoData.length; ++i) {
            infoData[i] = stream.readShort();
        }

        stream.close();
    }
}
