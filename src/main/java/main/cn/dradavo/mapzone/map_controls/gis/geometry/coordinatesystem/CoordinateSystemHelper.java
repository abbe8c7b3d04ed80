/*
 * Translates integer SRID codes into the Chinese coordinate-system labels shown to users, and
 * parses those labels back into SRIDs; each projected label embeds a zone number taken from the
 * code's offset within a fixed range. It also feeds a three-step picker: getSystemList gives the
 * datum names, getListBySystem gives the projection types for one datum, and
 * getListBySystemAndType gives the concrete labels, which GetCoorSrid can parse. The datum and
 * type lists are built lazily into static fields and shared by every caller, while the final label
 * lists are rebuilt on each call. Separately, getZoneCodebyZone computes a band number from a
 * coordinate and a band width. A pair of methods converts a list of CoordinateParameterBean shift
 * parameters to and from a semicolon-separated string that also records which entry is selected.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import java.util.ArrayList;

public class CoordinateSystemHelper {
    private static boolean coorConvert = false;

    /**
     * Checks the code against the Mercator set first, then the exact geographic codes, then
     * numeric ranges. The ranges do not overlap, and each covers one datum, band width and label
     * style, so the order of the range tests does not change the result. Any code that no branch
     * matches, including 0 and negatives, yields the unknown-system label rather than null.
     */
    public static String GetCoordDescription(int srid) {
        String sCoorDescription = "";
        // All six codes share one label, so the label alone cannot tell which one was given;
        // GetCoorSrid returns 900913 for it.
        if (srid == 3395 || srid == 900913 || srid == 3857 || srid == 102100 || srid == 102113 || srid == 54004) {
            sCoorDescription = "世界墨卡托投影坐标系";
        } else {
            // In each zone branch the zone number is the code's offset above the range's exclusive
            // lower bound, plus a base. The 3-degree ranges hold 21 codes and add 24, giving zones
            // 25 to 45. The 6-degree ranges hold 11 codes and add 12, giving zones 13 to 23. For
            // example, 2401 gives 2401 - 2400 + 24 = 25, and 21463 gives 21463 - 21452 + 12 = 23.
            if (srid == 4326) {
                sCoorDescription = "WGS84坐标系 经纬度";
            } else if (srid == 4214) {
                sCoorDescription = "北京1954坐标系 经纬度";
            } else if (srid == 4610) {
                sCoorDescription = "西安1980坐标系 经纬度";
            } else if (srid == 4490) {
                sCoorDescription = "国家2000坐标系 经纬度";
            } else if (srid > 2400 && srid < 2422) {
                //北京54坐标系3度分带
                sCoorDescription = "北京54坐标系3度分带" + String.valueOf(srid - 2400 + 24) + "带(加带号)";
            } else if (srid > 2421 && srid < 2443) {
                //北京54坐标系3度分带
                sCoorDescription = "北京54坐标系3度分带" + String.valueOf(srid - 2421 + 24) + "带(不加带号)";
            } else if (srid > 21412 && srid < 21424) {
                //北京54坐标系6度分带
                sCoorDescription = "北京54坐标系6度分带" + String.valueOf(srid - 21412 + 12) + "带(加带号)";
            } else if (srid > 21452 && srid < 21464) {
                //北京54坐标系6度分带
                sCoorDescription = "北京54坐标系6度分带" + String.valueOf(srid - 21452 + 12) + "带(不加带号)";
            } else if (srid > 2348 && srid < 2370) {
                //西安80坐标系3度分带
                sCoorDescription = "西安80坐标系3度分带" + String.valueOf(srid - 2348 + 24) + "带(加带号)";
            } else if (srid > 2369 && srid < 2391) {
                //西安80坐标系3度分带
                sCoorDescription = "西安80坐标系3度分带" + String.valueOf(srid - 2369 + 24) + "带(不加带号)";
            } else if (srid > 2326 && srid < 2338) {
                //西安80坐标系6度分带
                sCoorDescription = "西安80坐标系6度分带" + String.valueOf(srid - 2326 + 12) + "带(加带号)";
            } else if (srid > 2337 && srid < 2349) {
                //西安80坐标系6度分带
                sCoorDescription = "西安80坐标系6度分带" + String.valueOf(srid - 2337 + 12) + "带(不加带号)";
            } else if (srid > 4512 && srid < 4534) {
                //国家2000坐标系3度分带
                sCoorDescription = "国家2000坐标系3度分带" + String.valueOf(srid - 4512 + 24) + "带(加带号)";
            } else if (srid > 4533 && srid < 4555) {
                //国家2000坐标系3度分带
                sCoorDescription = "国家2000坐标系3度分带" + String.valueOf(srid - 4533 + 24) + "带(不加带号)";
            } else if (srid > 4490 && srid < 4502) {
                //国家2000坐标系6度分带
                sCoorDescription = "国家2000坐标系6度分带" + String.valueOf(srid - 4490 + 12) + "带(加带号)";
            } else if (srid > 4501 && srid < 4513) {
                //国家2000坐标系6度分带
                sCoorDescription = "国家2000坐标系6度分带" + String.valueOf(srid - 4501 + 12) + "带(不加带号)";
            } else if (srid > 1000022 && srid < 1000044) {
                // The WGS84 Gauss codes sit above 1000000, with the 6-degree ranges below the
                // 3-degree ones; 1000023 gives 1000023 - 1000022 + 24 = 25.
                sCoorDescription = "WGS84高斯投影坐标系3度分带" + (srid - 1000022 + 24) + "带(加带号)";
            } else if (srid > 1000043 && srid < 1000065) {
                sCoorDescription = "WGS84高斯投影坐标系3度分带" + (srid - 1000043 + 24) + "带(不加带号)";
            } else if (srid > 1000000 && srid < 1000012) {
                //WGS84高斯投影坐标系6度分带
                sCoorDescription = "WGS84高斯投影坐标系6度分带" + (srid - 1000000 + 12) + "带(加带号)";
            } else if (srid > 1000011 && srid < 1000023) {
                //WGS84高斯投影坐标系6度分带
                sCoorDescription = "WGS84高斯投影坐标系6度分带" + (srid - 1000011 + 12) + "带(不加带号)";
            } else if (srid == 1000000) {
                // 1000000 falls outside the 6-degree range above because that range's lower bound
                // is strict, so it reaches this exact test.
                sCoorDescription = "北京地方坐标系";
            } else {
                sCoorDescription = "未知坐标系统";
            }

        }
        return sCoorDescription;
    }

    /**
     * Splits the description for the picker. Element 0 is a datum name from getSystemList, element
     * 1 is a type label from the matching type list, and element 2 is the full label. Only the
     * Mercator codes, 4326, 4214, 4610 and the Beijing 54 and Xian 80 zone ranges are handled. For
     * any other code, including 4490, 1000000, the CGCS2000 ranges and the WGS84 Gauss ranges, all
     * three elements stay null.
     */
    public static String[] getCoordDescriptionArray(int srid) {
        String[] resultCoordinateSystem = new String[3];
        if (srid == 3395 || srid == 900913 || srid == 3857 || srid == 102100 || srid == 102113 || srid == 54004) {
            //世界墨卡托
            resultCoordinateSystem[0] = "世界墨卡托投影坐标系";
            resultCoordinateSystem[1] = "世界墨卡托投影坐标系";
            resultCoordinateSystem[2] = "世界墨卡托投影坐标系";
        }
        // This chain starts with a plain if, but no Mercator code matches a later branch, so the
        // Mercator values set above are never overwritten.
        if (srid == 4326) {
            resultCoordinateSystem[0] = "WGS84坐标系";
            resultCoordinateSystem[1] = "地理坐标系 经纬度";
            resultCoordinateSystem[2] = "WGS84坐标系 经纬度";
        } else if (srid == 4214) {
            //北京1954坐标系
            resultCoordinateSystem[0] = "北京1954坐标系";
            resultCoordinateSystem[1] = "地理坐标系 经纬度";
            resultCoordinateSystem[2] = "北京1954坐标系 经纬度";
        } else if (srid == 4610) {
            //西安1980坐标系
            resultCoordinateSystem[0] = "西安1980坐标系";
            resultCoordinateSystem[1] = "地理坐标系 经纬度";
            resultCoordinateSystem[2] = "西安1980坐标系 经纬度";
        } else if (srid > 2400 && srid < 2422) {
            //北京54坐标系3度分带
            String sCoorDescription = "北京54坐标系3度分带" + String.valueOf(srid - 2400 + 24) + "带(加带号)";
            //北京54坐标系
            resultCoordinateSystem[0] = "北京1954坐标系";
            resultCoordinateSystem[1] = "3度分带加带号";
            // Element 2 is built exactly as GetCoordDescription builds it for the same code; for
            // example, 2401 yields the 3-degree with-prefix label for zone 25.
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 2421 && srid < 2443) {
            //北京54坐标系3度分带
            String sCoorDescription = "北京54坐标系3度分带" + String.valueOf(srid - 2421 + 24) + "带(不加带号)";
            //北京54坐标系
            resultCoordinateSystem[0] = "北京1954坐标系";
            resultCoordinateSystem[1] = "3度分带不加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 21412 && srid < 21424) {
            //北京54坐标系6度分带
            String sCoorDescription = "北京54坐标系6度分带" + String.valueOf(srid - 21412 + 12) + "带(加带号)";
            //北京54坐标系
            resultCoordinateSystem[0] = "北京1954坐标系";
            resultCoordinateSystem[1] = "6度分带加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 21452 && srid < 21464) {
            //北京54坐标系6度分带
            String sCoorDescription = "北京54坐标系6度分带" + String.valueOf(srid - 21452 + 12) + "带(不加带号)";
            //北京54坐标系
            resultCoordinateSystem[0] = "北京1954坐标系";
            resultCoordinateSystem[1] = "6度分带不加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 2348 && srid < 2370) {
            //西安80坐标系3度分带
            String sCoorDescription = "西安80坐标系3度分带" + String.valueOf(srid - 2348 + 24) + "带(加带号)";
            //西安80坐标系
            resultCoordinateSystem[0] = "西安1980坐标系";
            resultCoordinateSystem[1] = "3度分带加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 2369 && srid < 2391) {
            //西安80坐标系3度分带
            String sCoorDescription = "西安80坐标系3度分带" + String.valueOf(srid - 2369 + 24) + "带(不加带号)";
            //西安80坐标系
            resultCoordinateSystem[0] = "西安1980坐标系";
            resultCoordinateSystem[1] = "3度分带不加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 2326 && srid < 2338) {
            //西安80坐标系6度分带
            String sCoorDescription = "西安80坐标系6度分带" + String.valueOf(srid - 2326 + 12) + "带(加带号)";
            //西安80坐标系
            resultCoordinateSystem[0] = "西安1980坐标系";
            resultCoordinateSystem[1] = "6度分带加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        } else if (srid > 2337 && srid < 2349) {
            //西安80坐标系6度分带
            String sCoorDescription = "西安80坐标系6度分带" + String.valueOf(srid - 2337 + 12) + "带(不加带号)";
            //西安80坐标系
            resultCoordinateSystem[0] = "西安1980坐标系";
            resultCoordinateSystem[1] = "6度分带不加带号";
            resultCoordinateSystem[2] = sCoorDescription;
        }
        return resultCoordinateSystem;
    }


    // 带号位于描述中坐标系名称之后的两位字符
    public static int GetCoorSrid(String sCoorDescription) {
        // Stays 0 when the text matches none of the cases, so unknown text yields 0 rather than an
        // exception.
        int srid = 0;
        // A null description throws NullPointerException here. The exact labels are tested first,
        // so fixed geographic strings never reach the zone parsing below.
        if (sCoorDescription.equals("世界墨卡托投影坐标系")) {
            srid = 900913;
        }
        else if (sCoorDescription.equals("WGS84坐标系 经纬度")) {
            srid = 4326;
        } else if (sCoorDescription.equals("北京1954坐标系 经纬度")) {
            srid = 4214;
        } else if (sCoorDescription.equals("西安1980坐标系 经纬度")) {
            srid = 4610;
        } else if (sCoorDescription.equals("国家2000坐标系 经纬度")) {
            srid = 4490;
        } else if (sCoorDescription.equals("北京地方坐标系")) {
            srid = 1000000;
        } else {
            // The zone is read from fixed character positions right after the prefix. The Beijing
            // 54 and Xian 80 prefixes are 11 characters long, so substring(11, 13) takes the two
            // digits. Subtracting the base reverses GetCoordDescription: zone 25 with prefix gives
            // 25 + 2400 - 24 = 2401. The with-prefix test includes the opening bracket, so it
            // cannot match a without-prefix label.
            if (sCoorDescription.contains("北京54坐标系3度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2400 - 24;
            } else if (sCoorDescription.contains("北京54坐标系3度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2421 - 24;
            } else if (sCoorDescription.contains("北京54坐标系6度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 21412 - 12;
            } else if (sCoorDescription.contains("北京54坐标系6度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 21452 - 12;
            } else if (sCoorDescription.contains("西安80坐标系3度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2348 - 24;
            } else if (sCoorDescription.contains("西安80坐标系3度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2369 - 24;
            } else if (sCoorDescription.contains("西安80坐标系6度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2326 - 12;
            } else if (sCoorDescription.contains("西安80坐标系6度分带") && sCoorDescription.contains("不加带号")) {
                srid = Integer.parseInt(sCoorDescription.substring(11, 13)) + 2337 - 12;
            } else if (sCoorDescription.contains("国家2000坐标系3度分带") && sCoorDescription.contains("(加带号)")) {
                // The CGCS2000 prefix is 13 characters long, so the digits sit at 13 to 15; 25
                // with prefix gives 25 + 4512 - 24 = 4513.
                srid = Integer.parseInt(sCoorDescription.substring(13, 15)) + 4512 - 24;
            } else if (sCoorDescription.contains("国家2000坐标系3度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(13, 15)) + 4533 - 24;
            } else if (sCoorDescription.contains("国家2000坐标系6度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(13, 15)) + 4490 - 12;
            } else if (sCoorDescription.contains("国家2000坐标系6度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(13, 15)) + 4501 - 12;
            } else if (sCoorDescription.contains("WGS84高斯投影坐标系3度分带") && sCoorDescription.contains("(加带号)")) {
                // The WGS84 Gauss prefix is 16 characters long; 25 with prefix gives 25 + 1000022
                // - 24 = 1000023. A one-digit zone or non-numeric text at these positions makes
                // parseInt throw NumberFormatException. A label shorter than the end index throws
                // StringIndexOutOfBoundsException.
                srid = Integer.parseInt(sCoorDescription.substring(16, 18)) + 1000022 - 24;
            } else if (sCoorDescription.contains("WGS84高斯投影坐标系3度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(16, 18)) + 1000043 - 24;
            } else if (sCoorDescription.contains("WGS84高斯投影坐标系6度分带") && sCoorDescription.contains("(加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(16, 18)) + 1000000 - 12;
            } else if (sCoorDescription.contains("WGS84高斯投影坐标系6度分带") && sCoorDescription.contains("(不加带号)")) {
                srid = Integer.parseInt(sCoorDescription.substring(16, 18)) + 1000011 - 12;
            }
        }
        return srid;
    }


    /**
     * Returns the 1-based band number that holds x, for a band width of 3 or 6, and returns 0 for
     * any other width. The width is both the selector and the divisor, so it must be in the same
     * unit as x. The int cast truncates toward zero, which equals the floor only for non-negative
     * quotients.
     */
    public static int getZoneCodebyZone(double x, int zone) {
        int ZoneCode1;
        if (zone == 3) {
            // 3-degree bands are offset by half a band. For example, x = 116.4 gives (116.4 - 1.5)
            // / 3 = 38.3, which truncates to 38, plus 1 gives 39.
            double x1 = x - 1.5D;
            // The tiny added value equals DEFAULT_GEOGRAPHIC_XYTOLERANCE. It moves a value lying a
            // rounding error below a band edge into the upper band. An exact edge such as x = 4.5
            // gives 3.0 / 3 = 1.0, hence band 2.
            ZoneCode1 = (int)((x1 + 8.983153E-9D) / (double)zone) + 1;
            return ZoneCode1;
        } else if (zone == 6) {
            // 6-degree bands start at 0 with no offset: 116.4 / 6 = 19.4, so 19 + 1 = 20.
            ZoneCode1 = (int)((x + 8.983153E-9D) / (double)zone) + 1;
            return ZoneCode1;
        } else {
            // Any width other than 3 or 6 returns 0 instead of throwing, so callers must treat 0
            // as no band.
            return 0;
        }
    }


    /**
     * Selector passed from getListBySystemAndType to InitCoordSys; values ending in N choose the
     * without-prefix label style. getListBySystemAndType never produces the four WGS84GaussKruger
     * values, and InitCoordSys has no case for them, so they reach its default branch and give an
     * empty list.
     */
    public static enum CoorType {
        WGS84LatLon,
        WebMector,
        CGCS2000LatLon,
        Beijing54LatLon,
        Xian80LatLon,
        Beijing543Zone,
        Beijing543ZoneN,
        Beijing546Zone,
        Beijing546ZoneN,
        Xian803Zone,
        Xian803ZoneN,
        Xian806Zone,
        Xian806ZoneN,
        WGS84GaussKruger3Zone,
        WGS84GaussKruger3ZoneN,
        WGS84GaussKruger6Zone,
        WGS84GaussKruger6ZoneN,
        CGCS20003Zone,
        CGCS20003ZoneN,
        CGCS20006Zone,
        CGCS20006ZoneN,
        Beijing_Local

    }

    /**
     * Builds a new list on every call, so a caller may change it without affecting other callers.
     * Geographic, Mercator and local types give one fixed label. The 3-degree types give 21 labels
     * for zones 25 to 45, and the 6-degree types give 11 labels for zones 13 to 23, the same zone
     * spans that GetCoordDescription produces.
     */
    private static ArrayList<String> InitCoordSys(CoorType cType) {
        ArrayList<String> CoordsysList = new ArrayList();
        switch (cType) {
            case WGS84LatLon:
                CoordsysList.add("WGS84坐标系 经纬度");
                // The single-label cases break out of the switch and return through the final
                // statement; the zone cases return from inside their own case.
                break;
            case Beijing54LatLon:
                CoordsysList.add("北京1954坐标系 经纬度");
                break;
            case Xian80LatLon:
                CoordsysList.add("西安1980坐标系 经纬度");
                break;
            case CGCS2000LatLon:
                CoordsysList.add("国家2000坐标系 经纬度");
                break;
            case WebMector:
                CoordsysList.add("世界墨卡托投影坐标系");
                break;
            case Beijing_Local:
                CoordsysList.add("北京地方坐标系");
                break;
            case Beijing543Zone:
                for (int zone = 1; zone <= 21; ++zone) {
                    CoordsysList.add("北京54坐标系3度分带" + String.valueOf(zone + 24) + "带(加带号)");
                }

                return CoordsysList;
            case Beijing543ZoneN:
                for (int zone = 1; zone <= 21; ++zone) {
                    CoordsysList.add("北京54坐标系3度分带" + String.valueOf(zone + 24) + "带(不加带号)");
                }

                return CoordsysList;
            case Beijing546Zone:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("北京54坐标系6度分带" + String.valueOf(zone + 12) + "带(加带号)");
                }

                return CoordsysList;
            case Beijing546ZoneN:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("北京54坐标系6度分带" + String.valueOf(zone + 12) + "带(不加带号)");
                }

                return CoordsysList;
            case Xian803Zone:
                for (int zone = 1; zone <= 21; ++zone) {
                    CoordsysList.add("西安80坐标系3度分带" + String.valueOf(zone + 24) + "带(加带号)");
                }

                return CoordsysList;
            case Xian803ZoneN:
                for (int zone = 1; zone <= 21; ++zone) {
                    CoordsysList.add("西安80坐标系3度分带" + String.valueOf(zone + 24) + "带(不加带号)");
                }

                return CoordsysList;
            case Xian806Zone:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("西安80坐标系6度分带" + String.valueOf(zone + 12) + "带(加带号)");
                }

                return CoordsysList;
            case Xian806ZoneN:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("西安80坐标系6度分带" + String.valueOf(zone + 12) + "带(不加带号)");
                }

                return CoordsysList;
            case CGCS20003Zone:
                for (int zone = 1; zone <= 21; ++zone) {
                    // These labels put the bracket directly after the zone digits. GetCoorSrid
                    // still reads them because it parses only the two characters at fixed
                    // positions.
                    CoordsysList.add("国家2000坐标系3度分带" + String.valueOf(zone + 24) + "(加带号)");
                }

                return CoordsysList;
            case CGCS20003ZoneN:
                for (int zone = 1; zone <= 21; ++zone) {
                    CoordsysList.add("国家2000坐标系3度分带" + String.valueOf(zone + 24) + "(不加带号)");
                }

                return CoordsysList;
            case CGCS20006Zone:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("国家2000坐标系6度分带" + String.valueOf(zone + 12) + "(加带号)");
                }

                return CoordsysList;
            case CGCS20006ZoneN:
                for (int zone = 1; zone <= 11; ++zone) {
                    CoordsysList.add("国家2000坐标系6度分带" + String.valueOf(zone + 12) + "(不加带号)");
                }

                return CoordsysList;
            default:
                return CoordsysList;
        }

        return CoordsysList;
    }

    /**
     * Lazily built lists: each is created on its first request, and the same instance is returned
     * afterwards. A caller that edits a returned list therefore changes what every later caller
     * sees.
     */
    private static ArrayList<String> systemList = null;
    private static ArrayList<String> typeList = null;
    private static ArrayList<String> typeWgs84List = null;
    private static ArrayList<String> typeWorldList = null;
    private static ArrayList<String> typeBeijingLocalList = null;

    /**
     * Last step of the picker: maps a datum name and a type label to a CoorType and returns
     * InitCoordSys's labels for it. Both strings must exactly equal entries from getSystemList and
     * getListBySystem. Null arguments throw IllegalArgumentException.
     */
    public static ArrayList<String> getListBySystemAndType(String system, String type) {
        if (system == null || type == null) {
            throw new IllegalArgumentException("坐标系统选择为null");
        }
        // Stays null when either string is unrecognised or when the type does not belong to that
        // datum, for example a zone type with the WGS84 datum.
        CoorType cType = null;
        if (system.equals("西安1980坐标系")) {
            if (type.equals("地理坐标系 经纬度")) {
                cType = CoorType.Xian80LatLon;
            } else if (type.equals("3度分带加带号")) {
                cType = CoorType.Xian803Zone;
            } else if (type.equals("6度分带加带号")) {
                cType = CoorType.Xian806Zone;
            } else if (type.equals("3度分带不加带号")) {
                cType = CoorType.Xian803ZoneN;
            } else if (type.equals("6度分带不加带号")) {
                cType = CoorType.Xian806ZoneN;
            }
        } else if (system.equals("北京1954坐标系")) {
            if (type.equals("地理坐标系 经纬度")) {
                cType = CoorType.Beijing54LatLon;
            } else if (type.equals("3度分带加带号")) {
                cType = CoorType.Beijing543Zone;
            } else if (type.equals("6度分带加带号")) {
                cType = CoorType.Beijing546Zone;
            } else if (type.equals("3度分带不加带号")) {
                cType = CoorType.Beijing543ZoneN;
            } else if (type.equals("6度分带不加带号")) {
                cType = CoorType.Beijing546ZoneN;
            }
        } else if (system.equals("WGS84坐标系")) {
            if (type.equals("地理坐标系 经纬度")) {
                cType = CoorType.WGS84LatLon;
            }
        } else if (system.equals("世界墨卡托投影坐标系")) {
            if (type.equals("世界墨卡托投影坐标系")) {
                cType = CoorType.WebMector;
            }
        } else if (system.equals("国家2000坐标系")) {
            if (type.equals("地理坐标系 经纬度")) {
                cType = CoorType.CGCS2000LatLon;
            } else if (type.equals("3度分带加带号")) {
                cType = CoorType.CGCS20003Zone;
            } else if (type.equals("6度分带加带号")) {
                cType = CoorType.CGCS20006Zone;
            } else if (type.equals("3度分带不加带号")) {
                cType = CoorType.CGCS20003ZoneN;
            } else if (type.equals("6度分带不加带号")) {
                cType = CoorType.CGCS20006ZoneN;
            }
        } else if (system.equals("北京地方坐标系")) {
            if (type.equals("北京地方坐标系")) {
                cType = CoorType.Beijing_Local;
            }
        }
        // An unmatched combination returns null rather than an empty list, so callers must check
        // for null.
        if (cType != null) {
            return InitCoordSys(cType);
        } else {
            return null;
        }
    }

    /**
     * Middle step of the picker: returns the type labels for one datum. The three datums with zone
     * projections share one cached list instance. WGS84, Mercator and the local system each get a
     * one-entry list, and an unknown name returns null. A null name throws
     * IllegalArgumentException.
     */
    public static ArrayList<String> getListBySystem(String system) {
        if (system == null) {
            throw new IllegalArgumentException("坐标系统选择为null");
        }
        if (system.equals("西安1980坐标系")) {
            return getTypeList();
        } else if (system.equals("北京1954坐标系")) {
            return getTypeList();
        } else if (system.equals("WGS84坐标系")) {
            return getTypeWgs84List();
        } else if (system.equals("世界墨卡托投影坐标系")) {
            return getTypeWorldList();
        } else if (system.equals("国家2000坐标系")) {
            return getTypeList();
        } else if (system.equals("北京地方坐标系")) {
            return getTypeBeijingLocalList();
        }
        return null;
    }

    /**
     * The order of the adds sets the order in which the datums are offered. The list is cached, so
     * the entries are added only on the first call.
     */
    public static ArrayList<String> getSystemList() {
        if (systemList == null) {
            systemList = new ArrayList<>();
            systemList.add("西安1980坐标系");
            systemList.add("北京1954坐标系");
            systemList.add("WGS84坐标系");
            systemList.add("世界墨卡托投影坐标系");
            systemList.add("国家2000坐标系");
            systemList.add("北京地方坐标系");
        }
        return systemList;
    }

    /**
     * These labels must match the strings tested in getListBySystemAndType and stored in element 1
     * by getCoordDescriptionArray; otherwise a selection maps to no CoorType.
     */
    private static ArrayList<String> getTypeList() {
        if (typeList == null) {
            typeList = new ArrayList<>();
            typeList.add("地理坐标系 经纬度");
            typeList.add("3度分带加带号");
            typeList.add("6度分带加带号");
            typeList.add("3度分带不加带号");
            typeList.add("6度分带不加带号");
        }
        return typeList;
    }

    private static ArrayList<String> getTypeWgs84List() {
        if (typeWgs84List == null) {
            typeWgs84List = new ArrayList<>();
            typeWgs84List.add("地理坐标系 经纬度");
        }
        return typeWgs84List;
    }

    private static ArrayList<String> getTypeWorldList() {
        if (typeWorldList == null) {
            typeWorldList = new ArrayList<>();
            typeWorldList.add("世界墨卡托投影坐标系");
        }
        return typeWorldList;
    }

    private static ArrayList<String> getTypeBeijingLocalList() {
        if (typeBeijingLocalList == null) {
            typeBeijingLocalList = new ArrayList<>();
            typeBeijingLocalList.add("北京地方坐标系");
        }
        return typeBeijingLocalList;
    }


    private static final double MetersPerDegree = 111111.0;
    /// <summary>
    /// 默认地理坐标系统容差
    /// </summary>
    static final double DEFAULT_GEOGRAPHIC_XYTOLERANCE = 8.983153E-9;

    /**
     * Parses the stored string and returns the entry marked as selected. It returns null when the
     * string is empty or its index is -1. The parser marks at most one entry, so the first match
     * is the only one.
     */
    public static CoordinateParameterBean CoordinateParameterToSelectBean(String parameter) {
        ArrayList<CoordinateParameterBean> listBeans = CoordinateParameterToBean(parameter);
        for (CoordinateParameterBean paramterBean : listBeans) {
            if (paramterBean.isSelect()) {
                return paramterBean;
            }
        }
        return null;
    }

    // 格式: 名称,dx,dy,dz;名称,dx,dy,dz;...;选中序号(-1 表示未选中)
    public static ArrayList<CoordinateParameterBean> CoordinateParameterToBean(String parameter) {
        ArrayList<CoordinateParameterBean> listBeans = new ArrayList<CoordinateParameterBean>();

        // An empty string means no entries and no selection; a null string throws
        // NullPointerException here.
        if (parameter.isEmpty()) {
            return listBeans;
        }

        // Names must not contain commas or semicolons, because both serve as separators and are
        // not escaped.
        String[] temp = parameter.split(";");

        // The last token is the selected index rather than an entry, so the loop stops one short.
        // For "A,1,2,3;B,4,5,6;1" it reads two entries, and index 1 then marks B. Each entry needs
        // at least four comma fields, or the indexing throws ArrayIndexOutOfBoundsException; extra
        // fields are ignored.
        for (int i = 0; i < temp.length - 1; i++) {
            String[] temp1 = temp[i].split(",");
            CoordinateParameterBean parameterBean = new CoordinateParameterBean();
            parameterBean.setName(temp1[0]);
            parameterBean.setDx(Double.parseDouble(temp1[1]));
            parameterBean.setDy(Double.parseDouble(temp1[2]));
            parameterBean.setDz(Double.parseDouble(temp1[3]));
            listBeans.add(parameterBean);
        }

        // The final token must parse as an integer. A value other than -1 that lies outside the
        // entry list throws IndexOutOfBoundsException at the get below.
        int select = Integer.parseInt(temp[temp.length - 1]);
        if (select != -1) {
            listBeans.get(select).setSelect(true);
        }

        return listBeans;
    }


    /**
     * Inverse of CoordinateParameterToBean: writes name,dx,dy,dz; for each entry, then the
     * selected index, so its output parses back into the same entries. An empty list gives the
     * empty string, which the parser turns back into an empty list.
     */
    public static String CoordinateParameterToString(ArrayList<CoordinateParameterBean> listBeans) {
        StringBuffer sb = new StringBuffer();

        if (listBeans.size() == 0) {
            return "";
        }

        int select = -1;
        for (int i = 0; i < listBeans.size(); i++) {
            CoordinateParameterBean temp = listBeans.get(i);
            sb.append(temp.getName());
            sb.append(",");
            // Doubles are appended in Double.toString form, so 1 becomes 1.0, which
            // Double.parseDouble reads back unchanged.
            sb.append(temp.getDx());
            sb.append(",");
            sb.append(temp.getDy());
            sb.append(",");
            sb.append(temp.getDz());
            sb.append(";");
            // If several entries are selected, the last one's index is written, so after a round
            // trip only that entry stays selected.
            if (temp.isSelect()) {
                select = i;
            }
        }

        // -1 is written when nothing is selected, which matches the parser's no-selection marker;
        // two unselected entries give "A,1.0,2.0,3.0;B,4.0,5.0,6.0;-1".
        sb.append(select);
        return sb.toString();
    }


}
