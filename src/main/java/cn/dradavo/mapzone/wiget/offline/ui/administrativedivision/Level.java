package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

/**
 * A zoom level offered for an offline download, and whether it is chosen.
 */
public class Level {
    private final int level;
    private boolean select;

    public Level(int level, boolean select) {
        this.level = level;
        this.select = select;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
