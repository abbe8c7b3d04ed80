/*
 * Checked exception that callers must catch or declare, built from either a detail message or a
 * wrapped cause.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.util;

public final class LowMemoryException extends Exception {
    
    private static final long serialVersionUID = 146526524087765134L;

    public LowMemoryException(String detailMessage) {
        super(detailMessage);
    }

    public LowMemoryException(Throwable throwable) {
        super(throwable);
    }
}
