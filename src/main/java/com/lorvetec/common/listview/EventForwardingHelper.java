package com.lorvetec.common.listview;

/**
 * Tells the bounce layout whether a move at (x, y) by (dx, dy) stays with the child (true) instead
 * of pulling the layout.
 */
public interface EventForwardingHelper {
    boolean notForwarding(float x, float y, float dx, float dy);
}
