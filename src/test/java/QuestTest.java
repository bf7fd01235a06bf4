import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** The quest rules the story rests on: each task completes on its own counters and targets. */
public class QuestTest {
    Object quests;

    @Before
    public void freshQuestLog() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.load(3, 1);
        quests = Emu.get("Game", "battle");
    }

    int state(int task) throws Exception {
        return ((int[]) Emu.get(quests, "taskState"))[task];
    }

    void event(int step) throws Exception {
        Emu.call(quests, "onEvent", Integer.valueOf(step), Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(250));
    }

    @Test
    public void withTwoTasksOpenEachCompletesOnItsOwnCounters() throws Exception {
        Emu.call(quests, "onStepChanged", Integer.valueOf(0), Integer.valueOf(4));
        Emu.call(quests, "onStepChanged", Integer.valueOf(2), Integer.valueOf(3));
        assertEquals(1, state(0));
        assertEquals(1, state(2));
        for (int i = 0; i < 29; i++) {
            event(4);
        }
        for (int i = 0; i < 9; i++) {
            event(11);
        }
        assertEquals(1, state(0));
        assertEquals(1, state(2));
        event(11);
        assertEquals(2, state(2));
        assertEquals(1, state(0));
        assertEquals(29, ((int[]) ((Hashtable) Emu.get(quests, "progress")).get("0"))[0]);
        event(4);
        assertEquals(2, state(0));
    }

    @Test
    public void theLevelUpTaskCountsLevelsNotMoney() throws Exception {
        Emu.call(quests, "onStepChanged", Integer.valueOf(4), Integer.valueOf(4));
        assertEquals(1, state(4));
        Object p = Emu.player();
        Emu.set(p, "gold", Integer.valueOf(5000));
        Emu.set(p, "level", Integer.valueOf(13));
        event(11);
        assertEquals(1, state(4));
        Emu.set(p, "gold", Integer.valueOf(0));
        Emu.set(p, "level", Integer.valueOf(14));
        event(11);
        assertEquals(2, state(4));
    }
}
