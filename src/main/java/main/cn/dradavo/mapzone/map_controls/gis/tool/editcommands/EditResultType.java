/*
 * Lists the outcomes an edit handler reports, each paired with an int code that getValue returns
 * and valueOf maps back.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

public enum EditResultType {

    EditSuccessfull(0), EditDataInvalid(1),
    EditBeyondBoundary(2), EditBusinessError(3), EditTOPOLOGYTOOTLError(4);
    private int value;

    EditResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only codes 0 to 3 map back to their own constant; any other int, 4 included, returns
     * EditDataInvalid.
     */
    public static EditResultType valueOf(int value) {
        switch (value) {
            case 0:
                return EditSuccessfull;
            case 1:
                return EditDataInvalid;
            case 2:
                return EditBeyondBoundary;
            case 3:
                return EditBusinessError;
            default:
                return EditDataInvalid;
        }
    }
}
