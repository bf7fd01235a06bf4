/*
 * Tracks eight quest tasks, each held in taskState as 0 (not started), 1 (active) or 2 (done),
 * with one counter array per task kept in the progress Hashtable under the task number as a
 * string. onStepChanged starts a task once the current step meets its start rule, and startTask
 * shows the start hint or effect and creates the counters. onEvent bumps counters according to the
 * mode of the task's progress row and calls checkCompletion. That method marks finished tasks done
 * and hands them to completeTask, which shows the finish hint or effect, counts the completion and
 * drops the counters. Column 1 of taskTable picks a row in both stepRules and stepParams, column 2
 * a row in stepParams.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class QuestLog {

    /**
     * Step last reported by onStepChanged or onEvent; checkCompletion compares it with each task's
     * target step.
     */
    private int currentStep;
    private int selectedTask = 0;
    public Hashtable progress = new Hashtable();
    public int[] taskState = new int[8];
    public int completedCount = 0;
    public boolean needsRefresh = false;
    // 每行: {编号, 开始规则, 进度规则, 开始效果, -, 完成效果, 开始提示, 完成提示}
    private int[][] taskTable = {
        {0, 0, 0, -1, 1, -1, 4, 5}, {1, 1, 1, -1, -1, -1, 6, -1},
        {2, 2, 2, -1, -1, -1, 2, 11}, {3, 3, 3, -1, -1, -1, 3, -1},
        {4, 4, 4, -1, -1, -1, 7, -1}, {5, 5, 5, -1, -1, -1, 8, -1},
        {6, 6, 6, -1, -1, -1, 9, -1}, {7, 7, 7, -1, -1, -1, 10, -1}
    };
    static int questTarget = 0;
    /**
     * Latest counter value seen by onEvent in modes 0 and 1; reset to 0 when a task completes or
     * its counters restart.
     */
    static int progressValue = 0;
    // 每行: {条件类型, 参数A, 参数B}
    private int[][] stepRules = {
        {0, 1, 4}, {1, 1, 1}, {0, 1, 3}, {1, 1, 7},
        {0, 1, 4}, {1, 1, 6}, {0, 1, 3}, {1, 1, 9},
        {0, 1, 3}, {1, 1, 9}, new int[0], new int[0]
    };
    // 每行: {评估模式, 需求数量, 目标}
    private int[][] stepParams = {
        {0, 30, 4}, {5, 0, -1}, {1, 10, 11}, {5, 0, -1},
        {3, 14, 11}, {5, 0, -1}, {3, 29, 11}, {5, 0, -1},
        new int[0], new int[0]
    };
    public static String currentText = "";
    // 每行: {开始文本, 完成文本}
    private String[][] taskNames = {
        {"\u6740\u6b7b\u5c71\u8d3c", "\u5bfb\u627e\u51e4\u51f0"}, {"\u5bfb\u627e\u51e4\u51f0", "\u5bfb\u627e\u51e4\u51f0"},
        {"\u6536\u96c610\u9897\u83e9\u63d0\u79cd\u5b50", "\u5bfb\u627e\u98ce\u96f7\u4e8c\u795e"}, {"\u5bfb\u627e\u98ce\u96f7\u4e8c\u795e", "\u5bfb\u627e\u98ce\u96f7\u4e8c\u795e"},
        {"\u5347\u7ea7", "\u5bfb\u627e\u56db\u81c2\u795e\u517d"}, {"\u5bfb\u627e\u56db\u81c2\u795e\u517d", "\u5bfb\u627e\u56db\u81c2\u795e\u517d"},
        {"\u5347\u7ea7", "\u5bfb\u627e\u674e\u9756 "}, {"\u5bfb\u627e\u674e\u9756", "\u5bfb\u627e\u674e\u9756"}
    };
    public String[] labels = null;

    public final void onStepChanged(int task, int step) {
        currentStep = step;

        // Only a task that has not started can start here; an active or done one keeps its state.
        if (taskState[task] != 2) {
            if (taskState[task] == 0) {
                boolean startFlag = false;

                if (taskTable[task][1] != -1) {
                    int rule = taskTable[task][1];
                    // Modes 0, 1 and 3 publish the row's required count as questTarget, and other
                    // modes leave the old value. Example: task 0 uses row {0, 30, 4}, so
                    // questTarget becomes 30.
                    switch (stepParams[rule][0]) {
                        case 0:
                            questTarget = stepParams[rule][1];
                            break;
                        case 1:
                            questTarget = stepParams[rule][1];
                            break;
                        case 3:
                            questTarget = stepParams[rule][1];
                            break;
                    }

                    // The start step is column 2 of the stepRules row, so task 0's rule {0, 1, 4}
                    // starts it at step 4. Types 0 and 1 need only that match, type 2 also needs
                    // the task named in column 1 to be done, and any other type never starts.
                    if (currentStep == stepRules[rule][2]) {
                        switch (stepRules[rule][0]) {
                            case 0:
                            case 1:
                                startFlag = true;
                                break;
                            case 2:
                                if (taskState[stepRules[rule][1]] == 2) {
                                    startFlag = true;
                                }
                                break;
                        }
                    }

                    if (startFlag) {
                        taskState[task] = 1;
                        startTask(task);
                    }
                } else {
                    // A start rule of -1 starts the task on whatever step is reported.
                    taskState[task] = 1;
                    startTask(task);
                }
            }
        }
    }

    public final boolean hasActiveTask() {
        for (int i = 0; i < taskState.length; i++) {
            if (taskState[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A target step below 0 matches any step. Modes 0 and 1 need counter k to reach column k*3+1.
     * Mode 3 compares the player's level instead. Modes 4 and 5 always pass, and mode 2 never
     * completes here.
     */
    public final void checkCompletion() {
        Enumeration en = progress.keys();

        while (en.hasMoreElements()) {
            // Keys are task numbers stored as strings, so they are parsed back to ints to index
            // taskState.
            int t = Integer.parseInt(en.nextElement().toString());
            if (taskState[t] == 1) {
                if (taskTable[t][2] != -1) {
                    boolean complete = false;
                    int paramRow = taskTable[t][2];
                    // Example: task 2 uses row {1, 10, 11} and completes only while the step is 11
                    // and its counter is at least 10; task 1 uses {5, 0, -1}, which matches any
                    // step and passes at once.
                    if (stepParams[paramRow][2] < 0 || currentStep == stepParams[paramRow][2]) {
                        int[] data = (int[]) progress.get(String.valueOf(t));
                        // A task without a counter array leaves complete false.
                        if (data != null) {
                            complete = true;

                            for (int k = 0; k < data.length; k++) {
                                switch (stepParams[paramRow][0]) {
                                    case 0:
                                        if (data[k] >= stepParams[paramRow][k * 3 + 1]) {
                                            // needsRefresh is set whenever one counter meets its
                                            // requirement, even if another counter keeps the task
                                            // open.
                                            needsRefresh = true;
                                        } else {
                                            complete = false;
                                        }
                                        break;
                                    case 1:
                                        if (data[k] >= stepParams[paramRow][k * 3 + 1]) {
                                            needsRefresh = true;
                                        } else {
                                            complete = false;
                                        }
                                        break;
                                    case 2:
                                        complete = false;
                                        break;
                                    case 3:
                                        if (Game.player.level < stepParams[paramRow][k * 3 + 1]) {
                                            complete = false;
                                        }
                                        break;
                                    case 4:
                                        break;
                                    case 5:
                                        break;
                                    default:
                                        complete = false;
                                        break;
                                }
                            }
                        }
                    }

                    if (complete) {
                        taskState[t] = 2;
                        Game.refresh();
                        progressValue = 0;
                        completeTask(t);
                    }
                } else {
                    // A task whose progress rule is -1 completes as soon as it is found active in
                    // progress.
                    taskState[t] = 2;
                    completeTask(t);
                }
            }
        }
    }

    public final void startSelected() {
        // Only an active task is restarted; its counters become a fresh zeroed array with one
        // entry for each three columns of its progress row, so one for {0, 30, 4}.
        if (taskState[selectedTask] == 1) {
            progress.remove(String.valueOf(selectedTask));
            progressValue = 0;
            int[] data = new int[stepParams[taskTable[selectedTask][2]].length / 3];
            progress.put(String.valueOf(selectedTask), data);
            Game.refresh();
        }
    }

    private void startTask(int t) {
        currentText = taskNames[t][0];
        // A start hint takes precedence: when column 6 is set, the effect in column 3 is not
        // applied.
        if (taskTable[t][6] != -1) {
            Game.showHint(taskTable[t][6]);
        } else if (taskTable[t][3] != -1) {
            Game.applyEffect(taskTable[t][3], null);
        }

        // A counter array that already exists is kept as it is.
        if (!progress.containsKey(String.valueOf(t))) {
            // selectedTask moves to t only when a new counter array is made.
            selectedTask = t;
            int[] data = new int[stepParams[taskTable[t][2]].length / 3];
            progress.put(String.valueOf(t), data);
        }
    }

    private void completeTask(int t) {
        currentText = taskNames[t][1];
        // Same precedence as in startTask: a finish hint in column 7 wins over the effect in
        // column 5.
        if (taskTable[t][7] != -1) {
            Game.showHint(taskTable[t][7]);
        } else if (taskTable[t][5] != -1) {
            Game.applyEffect(taskTable[t][5], null);
        }

        // completedCount goes up by one on every completion.
        completedCount++;

        if (progress.containsKey(String.valueOf(t))) {
            // With its counters gone, onEvent stops counting for this task and checkCompletion no
            // longer visits it.
            progress.remove(String.valueOf(t));
        }

        Game.refresh();
    }

    public final void onEvent(int step, int x, int y, int z) {
        currentStep = step;
        // A Hashtable's keys() and elements() walk the same order, so each task number lines up
        // with its own counter array.
        Enumeration taskIds = progress.keys();
        Enumeration counters = progress.elements();

        while (taskIds.hasMoreElements()) {
            int t = Integer.parseInt(taskIds.nextElement().toString());
            int[] data = (int[]) counters.nextElement();

            for (int i = 0; i < data.length; i++) {
                switch (stepParams[taskTable[t][2]][0]) {
                    case 0:
                        // Mode 0 counts events whose step equals column i*3+2, the column
                        // checkCompletion uses as the target step. Example: task 0's row {0, 30,
                        // 4} completes on the 30th event with step 4.
                        if (stepParams[taskTable[t][2]][i * 3 + 2] == step) {
                            data[i]++;
                            // The array was already changed in place; put stores the same object
                            // again.
                            progress.put(String.valueOf(t), data);
                            progressValue = data[i];
                            checkCompletion();
                        }
                        break;
                    case 1:
                        if (stepParams[taskTable[t][2]][i * 3 + 2] == step) {
                            data[i]++;
                            progress.put(String.valueOf(t), data);
                            progressValue = data[i];
                            // Mode 1 also shows a floating text at the event position in the first
                            // free effect slot, when freeSlot finds one.
                            int idx = Game.freeSlot(Game.effectSlots);
                            if (idx != -1) {
                                Game.effectSlots[idx].configureText(idx, 16, x, y, z, y, "\u5f97\u5230\u7269\u54c1", 0);
                            }
                            checkCompletion();
                        }
                        break;
                    case 2:
                        // Mode 2 counts matching steps without calling checkCompletion.
                        if (stepParams[taskTable[t][2]][i * 3 + 2] == step) {
                            data[i]++;
                            progress.put(String.valueOf(t), data);
                        }
                        break;
                    case 3:
                        // Modes 3 and 5 count every event whatever its step and recheck; mode 3
                        // then completes by the player's level, mode 5 as soon as the target step
                        // matches.
                        data[i]++;
                        progress.put(String.valueOf(t), data);
                        checkCompletion();
                        break;
                    case 5:
                        data[i]++;
                        progress.put(String.valueOf(t), data);
                        checkCompletion();
                        break;
                }
            }
        }
    }

    public final int getSelectedTask() {
        return selectedTask;
    }

    public final void setSelectedTask(int task) {
        // Chooses the task that startSelected restarts.
        selectedTask = task;
    }

}
