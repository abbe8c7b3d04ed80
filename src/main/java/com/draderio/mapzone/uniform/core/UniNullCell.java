/*
 * A blank placeholder cell whose format width is forced to zero.
 */
package com.draderio.mapzone.uniform.core;

//空白单元格

public class UniNullCell extends UniCell{

    public UniNullCell(UniForm form, String name) {
        super(form, name);
        cellFormat.setWidth( 0.0f );
    }
}
