package cn.dradavo.mapzone.form;

/**
 * Handed to form listeners so that they can have the form shown again after they change values.
 */
public interface IFormViewRefresh {
    /** Refreshes every value cell. */
    void refresh();

    /** Refreshes the cells of one field. */
    void refresh(String fieldName);
}
