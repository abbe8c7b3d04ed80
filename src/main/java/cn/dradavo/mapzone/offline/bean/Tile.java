package cn.dradavo.mapzone.offline.bean;

/**
 * A tile waiting in an offline download (a row of TASK_DOWNLOAD_TITLE): its row id, level and
 * column/row numbers.
 */
public class Tile {
    private final int id;
    private final int z;
    private final int x;
    private final int y;

    public Tile(int id, int z, int x, int y) {
        this.id = id;
        this.z = z;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public int getZ() {
        return z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
