/*
 * Checks drops and level-ups in the running game through Emu's reflection calls. Each test starts
 * on sub-stage 1 of level 3 with every enemy slot cleared except one placed far away. It kills a
 * one-hit enemy in front of the player with fire presses, then checks goods slots, gold, the orb
 * effect, stats or the save. Random rolls are pinned by swapping GfxUtil.random for a stub or a
 * seeded Random. Emu.start returns early once its loader is set, so all tests share one emulator,
 * and initGame and load reset the game between them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Drops, pickups, money, experience and level-ups. */
public class DropTest {
    Object player;

    /**
     * Runs 60 frames after the load, then sets spawnReady and marks slots 0 to 11 with lifeState
     * -1. This leaves only the enemies the tests place themselves.
     */
    @Before
    public void loadLevelThreeSubStageOne() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.load(3, 1);
        player = Emu.player();
        Emu.frames(60);
        Emu.set("Game", "spawnReady", Boolean.TRUE);
        for (int i = 0; i < 12; i++) {
            Emu.set(Emu.enemy(i), "lifeState", Integer.valueOf(-1));
        }
        // one enemy far ahead keeps the sub-stage from clearing
        Emu.call(Emu.enemy(11), "reset", Integer.valueOf(11), Integer.valueOf(4), Integer.valueOf(0), Integer.valueOf(3000),
                Integer.valueOf(0), Integer.valueOf(250), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(-1));
    }

    /** Enemy 0 with 1 hp in front of her; her combo ends it. */
    Object killEnemyInFront() throws Exception {
        // The arguments go in the same order as in the setup: slot, kind 4, then her x + 30 and
        // her depth z, with hp 1 in eighth place.
        Object e = Emu.enemy(0);
        Emu.call(e, "reset", Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(0), Integer.valueOf(Emu.getInt(player, "x") + 30),
                Integer.valueOf(0), Integer.valueOf(Emu.getInt(player, "z")), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(-1));
        // Each press runs one frame, and the loop stops as soon as isLive turns false. If 300
        // presses are not enough, the assert after the loop fails.
        for (int i = 0; i < 300 && Emu.isTrue(e, "isLive"); i++) {
            Emu.press('5');
        }
        assertFalse(Emu.isTrue(e, "isLive"));
        return e;
    }

    /**
     * Counts the active entries among the first ten slots of Game.goods.
     */
    int activeGoods() throws Exception {
        int n = 0;
        for (int i = 0; i < 10; i++) {
            n += Emu.isTrue(Emu.element("Game", "goods", i), "isActive") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aKilledEnemyDropsSilverThatArcsLandsAndPaysItsPriceOnce() throws Exception {
        // every roll high: the drop roll passes and the table's first entry (silver, kind 10) drops
        Emu.set("GfxUtil", "random", new Random() {
            // Only nextInt() is overridden. Other Random methods such as nextInt(int) still run on
            // an unseeded Random, because java.util.Random builds them on next(bits).
            public int nextInt() {
                return 99;
            }
        });
        killEnemyInFront();
        // A seeded Random goes back in right after the kill, so later rolls do not all return 99.
        Emu.set("GfxUtil", "random", new Random(3));
        assertEquals(1, activeGoods());
        Object item = null;
        for (int i = 0; i < 10; i++) {
            if (Emu.isTrue(Emu.element("Game", "goods", i), "isActive")) {
                item = Emu.element("Game", "goods", i);
            }
        }
        assertEquals(10, Emu.getInt(item, "kind"));
        // The expected pay is read from GoodsItem.prices at the item's kind, 10, so a changed
        // price table does not break the test.
        int price = ((int[]) Emu.get("GoodsItem", "prices"))[10];
        int money = Emu.getInt(player, "gold");
        // it rises, then lands, while she comes down from her combo away from it
        Emu.set(player, "z", Integer.valueOf(Emu.getInt(item, "posY") - 40));
        Emu.frames(1);
        // A negative height one frame later shows the item first goes up. After 50 more frames its
        // height is back to 0.
        assertTrue(Emu.getInt(item, "height") < 0);
        Emu.frames(50);
        assertEquals(0, Emu.getInt(item, "height"));
        assertEquals(0, Emu.getInt(player, "y"));
        assertEquals(money, Emu.getInt(player, "gold"));
        // walking over it
        Emu.set(player, "x", Integer.valueOf(Emu.getInt(item, "posX")));
        Emu.set(player, "z", Integer.valueOf(Emu.getInt(item, "posY")));
        Emu.frames(3);
        assertEquals(money + price, Emu.getInt(player, "gold"));
        assertTrue(Emu.isTrue(Emu.get(item, "effect"), "isAlive"));
        assertTrue(((String) Emu.get(Emu.get(item, "effect"), "text")).startsWith("获得银两"));
        // Twenty more frames standing on the same spot must leave gold at money + price, which
        // shows it was paid once.
        Emu.frames(20);
        assertEquals(money + price, Emu.getInt(player, "gold"));
    }

    @Test
    public void aKillAtTheExpThresholdRaisesTheLevelAndHerStatsButNotTheStage() throws Exception {
        int level = Emu.getInt(player, "level");
        int maxHp = Emu.getInt(player, "maxHp");
        int power = Emu.getInt(player, "power");
        int next = Emu.getInt(player, "expNext");
        // Exp is set one below expNext, so the single kill crosses the threshold.
        Emu.set(player, "exp", Integer.valueOf(Emu.getInt(player, "expNext") - 1));
        killEnemyInFront();
        assertEquals(level + 1, Emu.getInt(player, "level"));
        // the score orb flies to the HudFigure widget and stops there
        boolean orb = false;
        for (int i = 0; i < 16; i++) {
            Object fx = Emu.element("Game", "effectSlots", i);
            orb |= Emu.getInt(fx, "type") == 5 && Emu.isTrue(fx, "isAlive");
        }
        assertTrue(orb);
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(player, "state") == 22;
            }
        }, 100));
        assertEquals(maxHp + 10, Emu.getInt(player, "maxHp"));
        assertEquals(power + 1, Emu.getInt(player, "power"));
        assertTrue(Emu.getInt(player, "expNext") > next);
        // A type 5 VisualEffect steps toward cameraX + 103, cameraY + 53 and goes inactive once
        // within 10 of that point on both axes. These 80 frames give it time to get there.
        Emu.frames(80);
        for (int i = 0; i < 16; i++) {
            Object fx = Emu.element("Game", "effectSlots", i);
            assertFalse(Emu.getInt(fx, "type") == 5 && Emu.isTrue(fx, "isAlive"));
        }
        assertEquals(3, Emu.getInt("Game", "stage"));
        assertEquals(0, Emu.getInt("Game", "state"));
    }

    @Test
    public void aLevelUpByTheSubStagesLastKillIsInTheSaveThatContinueLoads() throws Exception {
        int maxHp = Emu.getInt(player, "maxHp");
        // Clearing enemy 11 as well leaves no enemy, so this kill ends the sub-stage. The test
        // then waits up to 600 frames for Loader.running.
        Emu.set(Emu.enemy(11), "lifeState", Integer.valueOf(-1));
        Emu.set(player, "exp", Integer.valueOf(Emu.getInt(player, "expNext") - 1));
        killEnemyInFront();
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) Emu.get("Loader", "running")).booleanValue();
            }
        }, 600));
        Emu.untilLoaded();
        // a fresh game from the menu, where no boss scene runs
        Emu.set("GameControl", "running", Boolean.FALSE);
        Emu.call("Game", "initGame");
        // After a fresh initGame, continueGame loads from the save, so the raised maxHp must come
        // back from it.
        Emu.call("Game", "continueGame");
        Emu.untilLoaded();
        assertEquals(maxHp + 10, Emu.getInt(Emu.player(), "maxHp"));
    }

    @Test
    public void aBossScattersSeveralItemsOfItsDropRowAndNothingForItsEmptyEntries() throws Exception {
        // Four -1 entries must spawn nothing. The row 10, 11, 1, 6 must leave exactly two goods
        // active.
        Emu.call("GoodsItem", "scatter", Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(250), new int[] {-1, -1, -1, -1});
        assertEquals(0, activeGoods());
        Emu.call("GoodsItem", "scatter", Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(250), new int[] {10, 11, 1, 6});
        assertEquals(2, activeGoods());
    }
}
