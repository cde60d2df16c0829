package com.drasalin.tcmaid.database;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Plain holder for one point marker that draw/PointDraw paints on a body, ear, scalp or Tung image.
 * The detail screens fill it from their coordinate queries; the fields are public and read in place.
 * Colors are 0..255 channel values. Coordinates are in image pixels; the tables store them as
 * (row, col) pairs, row being y and col x.
 */
public class PointRecord
{
	// What PointDraw reads
	public int pointId;
	public String pointName;
	public String imageName;
	public String shapeType = "";
	public String shapeOrientation = "";
	public int shapeLength;
	public String placement = "";
	public String scalpLabel = "";
	public int x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;
	public int red, green, blue;
	public int labelX, labelY;
	public int rulerStartX, rulerStartY, rulerEndX, rulerEndY;
	public int tickCount, majorTickCount;
	/** Meridian line segments, as (x, y) pairs */
	public ArrayList<Point> trajectory = new ArrayList<Point>();

	// Scalp areas: kept for the links between areas
	public Object extraData;
	public int previousIndex, nextIndex, prevLine, nextLine, prevConnector, nextConnector;
}
