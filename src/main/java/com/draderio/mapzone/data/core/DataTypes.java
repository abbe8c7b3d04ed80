/*
 * Groups the data layer's enums in one interface, so classes that implement it can use the names
 * unqualified. Enums nested in an interface are implicitly public and static.
 */
package com.draderio.mapzone.data.core;

/**
 * 数据层使用的类型：字段类型、数据库字段类型、数据行状态、表类型、数据源格式。
 * 实现本接口的类可直接使用这些枚举名。
 */
public interface DataTypes {

    /**
     * 字段的逻辑类型（决定输入方式与显示）
     */
    enum FieldType {
        /**
         * ordinal() follows declaration order, so inserting a constant in the middle shifts the
         * ordinals of every constant after it.
         */
        FIELD_TYPE_STRING,
        FIELD_TYPE_INTEGER,
        FIELD_TYPE_DOUBLE,
        FIELD_TYPE_DATE,
        FIELD_TYPE_TIME,
        FIELD_TYPE_DATE_AND_TIME,
        FIELD_TYPE_GPS_DATE,
        FIELD_TYPE_GPSX,
        FIELD_TYPE_GPSY,
        FIELD_TYPE_GPSZ,
        FIELD_TYPE_GPSX80,
        FIELD_TYPE_GPSY80,
        FIELD_TYPE_TREE_CATEGORY,
        FIELD_TYPE_DICLAYOUT,
        FIELD_TYPE_BLOB
    }

    /**
     * 字段在数据库中的存储类型
     */
    enum DBFieldType {
        DB_FIELDTYPE_STRING,
        DB_FIELDTYPE_INTEGER,
        DB_FIELDTYPE_DOUBLE,
        DB_FIELDTYPE_DATE,
        DB_FIELDTYPE_TIME,
        DB_FIELDTYPE_DATETIME,
        DB_FIELDTYPE_BLOB
    }

    /**
     * 数据行状态
     */
    enum DataRowState {
        DataRowNew,
        DataRowInEditing,
        DataRowSaved,
        DataRowDeleted
    }

    /**
     * 表类型：普通表与点、线、面图层
     */
    enum TableType {
        TableOrdinary,
        TablePoint,
        TablePolyline,
        TablePolygon
    }

    /**
     * 数据源格式
     */
    enum ProviderFormat {
        /**
         * SQLite is the only constant, so a switch over ProviderFormat has a single case.
         */
        SQLite
    }
}
