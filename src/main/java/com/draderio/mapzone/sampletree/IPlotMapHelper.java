/*
 * Defines the hooks a plot map calls on: building PlotTree objects from data rows or a start
 * point, recomputing a tree's map and survey coordinates, drawing the background with the current
 * MapTransform, reacting to size and selection changes, and supplying symbol bitmaps and anchor
 * ids.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.draderio.mapzone.data.core.DataRow;

public interface IPlotMapHelper
{
    void onUpdateTreeLocation(PlotTree tree);

    void calcTreeCoordOnMap(PlotTree tree);

    void calcTreeCoordOnSurvey(PlotTree tree);

    PlotTree createTreeFromDataRow(DataRow dataRow);

    PlotTree onCreatePlotTree(double startX, double startY);

    void drawBackground(Canvas canvas, MapTransform mapTransform);

    void onSizeChanged(int w, int h);

    void updataAllpPosition(PlotTree selectedTree);

    void onSelectChanged(PlotTree tree);

    Bitmap getPlotAnchorSymbol(PlotAnchor plotAnchor);

    Bitmap getSelectSymbol();

    Bitmap getSymbol(PlotTree plotTree);

    String getAnchorId(DataRow dataRow);
}
