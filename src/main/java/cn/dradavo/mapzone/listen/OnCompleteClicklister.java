package cn.dradavo.mapzone.listen;

/**
 * Listener that the query fragments keep for their "complete" button.
 */
public interface OnCompleteClicklister {
}
