/*
 * Maps spatial reference ids (srids) to display names, and converts lists of name/dx/dy/dz
 * parameter beans to and from one delimited string. A single instance is created on the first
 * getInstance call, and its constructor builds a fixed table of EllipsoidBeans. Each EllipsoidBean
 * holds SridNameBeans, and each of those names either one srid or an open range of zone-numbered
 * srids. getSridName asks each ellipsoid in table order whether any of its beans matches, and the
 * first ellipsoid that matches supplies the name; if none does, the unknown name is returned. The
 * static parameter helpers need no instance and read back what each other writes, for well-formed
 * input.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/************************
 * 坐标系参数存取处
 */
public class CoordinateSystemRepository {
    /**
     * Returned by getSridName and by both inner bean classes when no entry matches the srid.
     */
    private final String UNKNOWN_COORDINATESYSTEM_NAME = "未知坐标系统";
    public static final String BEIJING54_NAME = "北京54经纬度";
    public static final String BEIJING54_BJLOCAL_NAME = "北京地方坐标系";
    public static final String XIAN80_NAME = "西安80经纬度";
    public static final String CGCS2000_NAME = "国家2000经纬度";
    public static final String WGS84_NAME = "WGS84经纬度";
    public static final String WEB_MCT_NAME = "Web墨卡托投影";
    public static final String CN_BJ54_6 = "北京54_6度分带";
    public static final String CN_BJ54_3 = "北京54_3度分带";
    public static final String CN_XIAN80_6 = "西安80_6度分带";
    public static final String CN_XIAN80_3 = "西安80_3度分带";
    public static final String CN_CGCS2000_6 = "国家2000_6度分带";
    public static final String CN_CGCS2000_3 = "国家2000_3度分带";
    public static final String CN_WGS84_6 = "WGS84_6度分带";
    public static final String CN_WGS84_3 = "WGS84_3度分带";
    public static final String CN_WITH_ZONECODE = "带(加带号)";
    public static final String CN_WITHOUT_ZONECODE = "带(不加带号)";
    /**
     * Added to (srid - sridBegin) to form the zone number in a range name: 12 for 6-degree ranges
     * and 24 for 3-degree ranges.
     */
    public static final int ZONE6_START_CODE = 12;
    public static final int ZONE3_START_CODE = 24;

    private static CoordinateSystemRepository coordSystemRepository;
    private List<EllipsoidBean> ellipsoidBeans = new ArrayList<>();

    private CoordinateSystemRepository() {
        createCoordinateSystemInfo();
    }

    /**
     * Builds the table on the first call only; later calls return the same instance and the same
     * table.
     */
    public static CoordinateSystemRepository getInstance() {
        if (coordSystemRepository == null) {
            coordSystemRepository = new CoordinateSystemRepository();

        }
        return coordSystemRepository;
    }


    /**
     * Ellipsoids are searched in insertion order, so an srid listed under two ellipsoids gets its
     * name from the earlier one. For example, 1000000 is the Beijing local single entry and also
     * the lower bound of the WGS84 6-degree range, but range bounds are exclusive, so only the
     * Beijing entry matches.
     */
    public String getSridName(int srid) {
        for (EllipsoidBean ellipsoidBean : ellipsoidBeans) {
            if (ellipsoidBean.isSridInclude(srid)) {
                return ellipsoidBean.getSridName(srid);
            }
        }
        return UNKNOWN_COORDINATESYSTEM_NAME;
    }


    /**
     * Range bounds are exclusive on both ends, so 2400..2422 covers 2401 to 2421, and the next
     * range starting at 2421 covers 2422 to 2442 without overlap. New entries must follow the same
     * rule, and the order of the ellipsoids decides any srid listed under more than one.
     */
    private void createCoordinateSystemInfo() {
        ellipsoidBeans = new ArrayList<>();
        {
            List<SridNameBean> BEIJING54SridNameBeans = new ArrayList<>();
            BEIJING54SridNameBeans.add(new SridNameBean(4214, BEIJING54_NAME));
            // Srid 2401 matches here and is named CN_BJ54_3 + (2401 - 2400 + 24) +
            // CN_WITH_ZONECODE, which is zone 25.
            BEIJING54SridNameBeans.add(new SridNameBean(2400, 2422, CN_BJ54_3, CN_WITH_ZONECODE, ZONE3_START_CODE));
            BEIJING54SridNameBeans.add(new SridNameBean(2421, 2443, CN_BJ54_3, CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
            BEIJING54SridNameBeans.add(new SridNameBean(21412, 21424, CN_BJ54_6, CN_WITH_ZONECODE, ZONE6_START_CODE));
            BEIJING54SridNameBeans.add(new SridNameBean(21452, 21464, CN_BJ54_6, CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
            BEIJING54SridNameBeans.add(new SridNameBean(1000000, BEIJING54_BJLOCAL_NAME));
            ellipsoidBeans.add(new EllipsoidBean(BEIJING54_NAME, BEIJING54SridNameBeans));
        }

        {
            List<SridNameBean> XIAN80SridNameBeans = new ArrayList<>();
            XIAN80SridNameBeans.add(new SridNameBean(4610, XIAN80_NAME));
            XIAN80SridNameBeans.add(new SridNameBean(2348, 2370, CN_XIAN80_3, CN_WITH_ZONECODE, ZONE3_START_CODE));
            XIAN80SridNameBeans.add(new SridNameBean(2369, 2391, CN_XIAN80_3, CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
            XIAN80SridNameBeans.add(new SridNameBean(2326, 2338, CN_XIAN80_6, CN_WITH_ZONECODE, ZONE6_START_CODE));
            XIAN80SridNameBeans.add(new SridNameBean(2337, 2349, CN_XIAN80_6, CN_WITHOUT_ZONECODE, ZONE6_START_CODE));

            ellipsoidBeans.add(new EllipsoidBean(XIAN80_NAME, XIAN80SridNameBeans));
        }

        {
            List<SridNameBean> CGCS2000SridNameBeans = new ArrayList<>();
            CGCS2000SridNameBeans.add(new SridNameBean(4490, CGCS2000_NAME));
            CGCS2000SridNameBeans.add(new SridNameBean(4512, 4534, CN_CGCS2000_3, CN_WITH_ZONECODE, ZONE3_START_CODE));
            CGCS2000SridNameBeans.add(new SridNameBean(4533, 4555, CN_CGCS2000_3, CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
            // 4490 itself is not in this range because the bounds are exclusive; the single entry
            // above names it.
            CGCS2000SridNameBeans.add(new SridNameBean(4490, 4502, CN_CGCS2000_6, CN_WITH_ZONECODE, ZONE6_START_CODE));
            CGCS2000SridNameBeans.add(new SridNameBean(4501, 4513, CN_CGCS2000_6, CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
            ellipsoidBeans.add(new EllipsoidBean(CGCS2000_NAME, CGCS2000SridNameBeans));
        }
        {

            List<SridNameBean> WGS84SridNameBeans = new ArrayList<>();
            WGS84SridNameBeans.add(new SridNameBean(4326, WGS84_NAME));
            WGS84SridNameBeans.add(new SridNameBean(1000022, 1000044, CN_WGS84_3, CN_WITH_ZONECODE, ZONE3_START_CODE));
            WGS84SridNameBeans.add(new SridNameBean(1000043, 1000065, CN_WGS84_3, CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
            WGS84SridNameBeans.add(new SridNameBean(1000000, 1000012, CN_WGS84_6, CN_WITH_ZONECODE, ZONE6_START_CODE));
            WGS84SridNameBeans.add(new SridNameBean(1000011, 1000023, CN_WGS84_6, CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
            // Several srids share one display name, and each gets its own single-srid bean.
            WGS84SridNameBeans.add(new SridNameBean(900913, WEB_MCT_NAME));
            WGS84SridNameBeans.add(new SridNameBean(3395, WEB_MCT_NAME));
            WGS84SridNameBeans.add(new SridNameBean(3857, WEB_MCT_NAME));
            WGS84SridNameBeans.add(new SridNameBean(102100, WEB_MCT_NAME));
            WGS84SridNameBeans.add(new SridNameBean(102113, WEB_MCT_NAME));
            WGS84SridNameBeans.add(new SridNameBean(54004, WEB_MCT_NAME));
            ellipsoidBeans.add(new EllipsoidBean(WGS84_NAME, WGS84SridNameBeans));

        }
    }

    /**
     * Parses para and returns the first bean flagged as selected. Returns null when the stored
     * index is -1 or para is empty; parse errors from CoordinateParameterToBean pass through to
     * the caller.
     */
    public static CoordinateParameterBean CoordinateParameterToSelectBean(String para) {

        ArrayList<CoordinateParameterBean> mBeans = CoordinateParameterToBean(para);
        for (int i = 0; i < mBeans.size(); i++) {
            if (mBeans.get(i).isSelect()) {
                return mBeans.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers affect later getSridName results.
     */
    public List<EllipsoidBean> getEllipsoidBeans() {
        return ellipsoidBeans;
    }


    /*
     数据格式：
     A1,B1,C1,D1;A2,B2,C2,D2;A3,B3,C3,D3;选中项
     */

    public static ArrayList<CoordinateParameterBean> CoordinateParameterToBean(String para) {
        // Each ';'-separated part except the last must be name,dx,dy,dz, and the last part is the
        // selected index or -1. For example, "A,1.0,2.0,3.0;B,0.5,0.5,0.5;1" gives two beans with
        // B selected. Names must not contain ',' or ';'.
        ArrayList<CoordinateParameterBean> mBeans = new ArrayList<>();
        // An empty string means no entries and no selection; a null para throws here.
        if (para.isEmpty())
            return mBeans;
        String[] infoList = para.split(";");
        // Stops before the last part, because that part holds the index rather than an entry.
        for (int i = 0; i < infoList.length - 1; i++) {
            String[] info = infoList[i].split(",");
            CoordinateParameterBean mBean = new CoordinateParameterBean();
            mBean.setName((info[0]));
            mBean.setDx(Double.parseDouble(info[1]));
            mBean.setDy(Double.parseDouble(info[2]));
            mBean.setDz(Double.parseDouble(info[3]));
            mBeans.add(mBean);
        }
        // A non-number throws NumberFormatException, and an index outside the parsed entries
        // throws IndexOutOfBoundsException.
        int select = Integer.parseInt(infoList[infoList.length - 1]);
        if (select != -1) {
            mBeans.get(select).setSelect(true);
        }
        return mBeans;
    }


    /**
     * Writes the format that CoordinateParameterToBean reads: each bean as name,dx,dy,dz followed
     * by ';', then the selected index. Doubles are written in Double.toString form, which
     * parseDouble reads back.
     */
    public static String CoordinateParameterToString(ArrayList<CoordinateParameterBean> mBeans) {
        StringBuffer para = new StringBuffer();
        // An empty list gives "", which parses back to an empty list with no selection.
        if (mBeans.size() == 0)
            return "";
        int selectId = -1;
        for (int i = 0; i < mBeans.size(); i++) {
            CoordinateParameterBean mBean = mBeans.get(i);
            para.append(mBean.getName()).append(",").append(mBean.getDx()).append(",")
                    .append(mBean.getDy()).append(",").append(mBean.getDz()).append(";");
            // If several beans are selected, the index of the last one is kept.
            if (mBean.isSelect())
                selectId = i;
        }
        para.append(selectId);
        return para.toString();
    }
    /**
     * Names either one srid (singleSrid and singleCoordName set) or an open range of srids whose
     * name is built from the zone number. Range beans keep singleSrid at -1.
     */
    public class SridNameBean {
        public int sridBegin;
        public int sridEnd;
        private int singleSrid = -1;
        public String namePrefix;
        public String nameSuffix;
        public int zoneCodeStartOffset;
        private String singleCoordName;

        public SridNameBean(int sridBegin, int sridEnd, String name, String suffix, int zoneCodeStartOffset) {
            this.sridBegin = sridBegin;
            this.sridEnd = sridEnd;
            this.namePrefix = name;
            this.nameSuffix = suffix;
            this.zoneCodeStartOffset = zoneCodeStartOffset;

        }

        public SridNameBean(int singleSrid, String singleCoordName) {
            this.singleSrid = singleSrid;
            this.singleCoordName = singleCoordName;
        }

        public String getSingleCoordName() {
            return singleCoordName;
        }

        public int getSingleSrid() {
            return singleSrid;
        }

        /**
         * True for singleSrid or for any value strictly between sridBegin and sridEnd. Because
         * range beans keep singleSrid at -1, an input of -1 matches them too.
         */
        public boolean match(int projectedSrid) {
            return projectedSrid == singleSrid || (projectedSrid > sridBegin && projectedSrid < sridEnd);

        }

        /**
         * A non-empty singleCoordName is returned as it is. Otherwise the name is prefix + zone
         * number + suffix; for example, XIAN80 3-degree srid 2350 gives 2350 - 2348 + 24 = 26.
         */
        public String getName(int projectedSrid) {
            if (!TextUtils.isEmpty(this.singleCoordName)) {
                return this.singleCoordName;
            }
            // Every range bean built in this class has sridBegin < sridEnd, so they take this
            // branch. The unknown name is reached only for an empty or reversed range with the
            // srid not above sridBegin.
            if (projectedSrid > sridBegin || sridBegin < sridEnd) {
                return namePrefix + (projectedSrid - this.sridBegin + zoneCodeStartOffset) + nameSuffix;
            } else {
                return UNKNOWN_COORDINATESYSTEM_NAME;
            }

        }

    }

    /**
     * Groups the SridNameBeans of one ellipsoid; within it, the first matching bean in list order
     * names an srid.
     */
    public class EllipsoidBean {
        private final String ellipsoidName;
        private List<SridNameBean> sridNameBeans;

        public EllipsoidBean(String name, List<SridNameBean> sridNameBeans) {
            this.ellipsoidName = name;
            this.sridNameBeans = sridNameBeans;
        }

        public String getName() {
            return ellipsoidName;
        }

        public boolean isSridInclude(int projectedSrid) {
            for (SridNameBean sridNameBean : sridNameBeans) {
                if (sridNameBean.match(projectedSrid)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Searches the beans in the same order as isSridInclude, so after that method returns
         * true, this one finds the same bean.
         */
        public String getSridName(int projectedSrid) {
            for (SridNameBean sridNameBean : sridNameBeans) {
                if (sridNameBean.match(projectedSrid)) {
                    return sridNameBean.getName(projectedSrid);
                }
            }
            return UNKNOWN_COORDINATESYSTEM_NAME;
        }

        public List<SridNameBean> getSridNameBeans() {
            return sridNameBeans;
        }
    }
}
