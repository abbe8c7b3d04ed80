/*
 * Holds the settings of one coordinate transformation between a source and a target coordinate
 * system, and converts them to and from a colon-separated storage string. The offset values come
 * either from the canshu array or from the dx, dy and dz fields. The array is filled for the 五参数
 * type or by the array setData overload. The source type records where the parameters came from,
 * is written as the last token, and decides isPublicable.
 */
package cn.dradavo.mapzone.bean;

public class GPSCoordinateParameterBean {
    /**
     * 数据来源
     */
    private ParameterSourceType sourceType = ParameterSourceType.ParameterFromUser;
    /**
     * 投影方式
     */
    private String type;
    /**
     * 目标坐标系
     */
    private String targetSrid;
    /**
     * 源坐标系
     */
    private String sourceSrid;
    /**
     * 目标坐标系名字
     */
    private String targetCoordinateName;
    /**
     * 源坐标系名字
     */
    private String sourceCoordinateName;
    /**
     * 自定义时分割符
     */
    private String splite = ":";
    /**
     * 七参
     */
    private double da;
    private double db;
    private double dc;
    private double dd;
    private double dx;
    private double dy;
    private double dz;

    private String gpsSettingName;

    /**
     * 五参
     */
    private double[] canshu = null;


    public GPSCoordinateParameterBean() {
    }

    public GPSCoordinateParameterBean(ParameterSourceType pst) {
        sourceType = pst;
    }

    /**
     * 从字符串读取
     */
    public GPSCoordinateParameterBean(String text) {
        // Token layout: 0 is the source srid, 1 the target srid, 2 the source name, 3 the target
        // name and 4 the type. For 五参数, tokens 5 to 7 are the three values and token 8 is the
        // setting name. Token 9, if present, is the source type code. Fewer than five tokens make
        // the indexing throw.
        String[] ss = text.split(splite);
        sourceSrid = ss[0];
        targetSrid = ss[1];
        sourceCoordinateName = ss[2];
        targetCoordinateName = ss[3];
        type = ss[4];

        // Any other type leaves canshu null and gpsSettingName unset, so the getters fall back to
        // the dx, dy and dz fields, which are still 0 here.
        if (type.equals("五参数")) {
            canshu = new double[3];
            canshu[0] = Double.parseDouble(ss[5]);
            canshu[1] = Double.parseDouble(ss[6]);
            canshu[2] = Double.parseDouble(ss[7]);
            gpsSettingName = ss[8];


        }
        // A string of at most nine tokens, such as a:b:c:d:五参数:1.0:2.0:3.0:n, gets
        // ParameterFromOldData. A tenth token of 2 gives ParameterFromRegistration, and a
        // non-numeric tenth token makes Integer.valueOf throw.
        if (ss.length > 9)
            sourceType = ParameterSourceType.valueOf(Integer.valueOf(ss[9]));
        else
            sourceType = ParameterSourceType.ParameterFromOldData;

    }


    /**
     * 七参
     */
    public void setData(String newSourceSrid, String newTargetSrid, String newInputCoordinateNmae, String newTargetCoordinateNmae, String newType, double newDx, double newDy, double newDz, String gpsSettingName) {
        // This overload sets the dx, dy and dz fields and clears canshu, so getDx, getDy and getDz
        // read the fields.
        sourceSrid = newSourceSrid;
        targetSrid = newTargetSrid;
        sourceCoordinateName = newInputCoordinateNmae;
        type = newType;
        this.dz = newDz;
        this.dy = newDy;
        this.dx = newDx;
        canshu = null;
        targetCoordinateName = newTargetCoordinateNmae;
        this.gpsSettingName = gpsSettingName;

    }

    /**
     * 五参
     */
    public void setData(String newSourceSrid, String newTargetSrid, String newInputCoordinateNmae, String newTargetCoordinateNmae, String newType, double[] newCanshu, String gpsSettingName) {
        // The array is stored as given, not copied, so setDx, setDy and setDz later write into the
        // caller's array. The dx, dy and dz fields keep their old values.
        sourceSrid = newSourceSrid;
        targetSrid = newTargetSrid;
        sourceCoordinateName = newInputCoordinateNmae;
        type = newType;
        canshu = newCanshu;
        targetCoordinateName = newTargetCoordinateNmae;
        this.gpsSettingName = gpsSettingName;
    }

    public ParameterSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ParameterSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceSrid() {
        return sourceSrid;
    }

    public void setSourceSrid(String sourceSrid) {
        this.sourceSrid = sourceSrid;
    }


    public String getTargetSrid() {
        return targetSrid;
    }

    public void setTargetSrid(String targetSrid) {
        this.targetSrid = targetSrid;
    }

    public String getTargetCoordinateName() {
        return targetCoordinateName;
    }

    public void setTargetCoordinateName(String targetCoordinateName) {
        this.targetCoordinateName = targetCoordinateName;
    }

    public String getSourceCoordinateName() {
        return sourceCoordinateName;
    }

    public void setSourceCoordinateName(String sourceCoordinateName) {
        this.sourceCoordinateName = sourceCoordinateName;
    }

    public String getGpsSettingName() {
        return gpsSettingName;
    }

    public void setGpsSettingName(String gpsSettingName) {
        this.gpsSettingName = gpsSettingName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCanshu(double[] canshu) {
        this.canshu = canshu;
    }


    /**
     * Reads canshu[0] when canshu is set, otherwise the dx field. setDx updates both.
     */
    public double getDx() {
        return canshu != null ? canshu[0] : dx;
    }

    public void setDx(double dx) {
        this.dx = dx;
        if (canshu != null) canshu[0] = dx;
    }

    public double getDy() {
        return canshu != null ? canshu[1] : dy;
    }

    public void setDy(double dy) {
        this.dy = dy;
        if (canshu != null) canshu[1] = dy;
    }

    public double getDz() {
        return canshu != null ? canshu[2] : dz;
    }

    public void setDz(double dz) {
        this.dz = dz;
        if (canshu != null) canshu[2] = dz;
    }


    public String getFieldName() {
        // Builds a display label from both coordinate names and the setting name. A null part
        // appears as the text null.
        return sourceCoordinateName + "到" + targetCoordinateName + "," + gpsSettingName;
    }

    /**
     * 转换成存储用的字符串
     */
    @Override
    public String toString() {
        // With canshu set, this gives the layout the string constructor reads:
        // src:tgt:srcName:tgtName:type:v0:v1:v2:setting:code, where Double.toString writes 1 as
        // 1.0. Without canshu, the setting name follows type directly, and the dx, dy and dz
        // fields are not written.
        StringBuilder sb = new StringBuilder();
        sb.append(sourceSrid);
        sb.append(splite);
        sb.append(targetSrid);
        sb.append(splite);
        sb.append(sourceCoordinateName);
        sb.append(splite);
        sb.append(targetCoordinateName);
        sb.append(splite);
        sb.append(type);
        sb.append(splite);
        if (canshu != null) {
            for (double ca : canshu) {
                sb.append(Double.toString(ca));
                sb.append(splite);
            }
        }

        sb.append(gpsSettingName);
        sb.append(splite);
        sb.append(sourceType.getVaule());

        return sb.toString();

    }

    /**
     * Each constant carries the integer that toString writes. valueOf(int) maps that integer back,
     * and any unknown code, for example 7, becomes ParameterFromOldData.
     */
    public enum ParameterSourceType {
        ParameterFromUser(0),
        ParameterFromScanQRCode(1),
        /**
         * 注册码接入数据
         */
        ParameterFromRegistration(2),
        ParameterFromOldData(3);  //枚举的最后一项

        private int vaule;

        private ParameterSourceType(int vaule) {
            this.vaule = vaule;
        }

        public int getVaule() {
            return vaule;
        }

        public static ParameterSourceType valueOf(int vaule) {
            switch (vaule) {
                case 0:
                    return ParameterFromUser;
                case 1:
                    return ParameterFromScanQRCode;
                case 2:
                    return ParameterFromRegistration;
                case 3:
                    return ParameterFromOldData;
                default:
                    return ParameterFromOldData;
            }
        }

    }

    /**
     * 一键出库条件：参数来源为旧数据或用户时可一键出库
     */
    public boolean isPublicable() {
        return sourceType == ParameterSourceType.ParameterFromOldData || sourceType == ParameterSourceType.ParameterFromUser;
    }
}
