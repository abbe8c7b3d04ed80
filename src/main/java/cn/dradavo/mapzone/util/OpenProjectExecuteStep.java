/*
 * Holds one process-wide object, created on the first getInstance call, with an integer step value
 * and a close-project flag. Callers share this state through its getters and setters.
 */
package cn.dradavo.mapzone.util;

public class OpenProjectExecuteStep {
    private static OpenProjectExecuteStep instance;

    /**
     * Starts at 0 and changes only through setExecuteStep.
     */
    private int executeStep = 0;
    boolean isCloseProject = false;

    private OpenProjectExecuteStep() {
    }

    public static OpenProjectExecuteStep getInstance() {
        if (instance == null) {
            instance = new OpenProjectExecuteStep();
        }
        return instance;
    }

    public int getExecuteStep() {
        return executeStep;
    }

    public void setExecuteStep(int i) {
        this.executeStep = i;
    }

    public boolean isCloseProject() {
        return this.isCloseProject;
    }

    public void setCloseProject(boolean state) {
        this.isCloseProject = state;
    }
}
