package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

/**
 * 绘制结果类型
 */
public enum SketchResultType {
    /**
     * 成功
     */
    SketchSuccessfull(0),
    /**
     * 线不合格
     */
    SketchLineInvalid(1),
    /**
     * 超出边界
     */
    SketchBeyondBoundary(2),
    /**
     * 未知原因
     */
    SketchUnKnownError(3),
    /**
     * 业务检查不通过
     */
    SketchBusinessCheckError(4),
    /**
     * 拓扑检查不通过
     */
    SketchTOPOLOGYError(5),;

    private int value;

    private SketchResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a stored code back to its constant. Code 3, and any unlisted value, yield
     * SketchUnKnownError. This is separate from the String-based valueOf every enum has.
     */
    public static SketchResultType valueOf(int value) {

        switch (value) {
            case 0:
                return SketchResultType.SketchSuccessfull;
            case 1:
                return SketchResultType.SketchLineInvalid;
            case 2:
                return SketchResultType.SketchBeyondBoundary;
            case 4:
                return SketchResultType.SketchBusinessCheckError;
            case 5:
                return SketchResultType.SketchTOPOLOGYError;
            default:
                return SketchResultType.SketchUnKnownError;
        }
    }
}
