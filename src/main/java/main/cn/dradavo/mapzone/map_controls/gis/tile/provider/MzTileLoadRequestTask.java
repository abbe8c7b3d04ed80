/*
 * Holds a task ID and a count; newTask starts the count at zero, and setCount overwrites it later.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

public class MzTileLoadRequestTask {

    int taskID;
    int count;

    public MzTileLoadRequestTask(int taskID, int count) {
        this.taskID = taskID;
        this.count = count;
    }

    public static MzTileLoadRequestTask newTask(int taskID) {
        return new MzTileLoadRequestTask(taskID, 0);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getID() {
        return taskID;
    }

}
