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

	// Auricular points (main.auricular drawing blocks)
	public int id;
	public String name;
	public String tableName;
	public String groupName;
	public String parentName;
	public String description;
	public String label;
	public String depth;
	public int row, column;
	public int row1, row2, row3, row4, row5, row6, row7, row8;
	public int col1, col2, col3, col4, col5, col6, col7, col8;
	public int blockSize;
	public String blockDirection;
	public int labelRow, labelCol;
	public int markerStyle;
	public String markerText;
	public int battlefield, acacd;

	// Scalp areas
	public String code;
	public int x, y, width, height, left, top, right, bottom, radius, size;
	public int attr12, attr13, attr14, attr15, attr16, attr17, attr18, attr19;
	public int colorR, colorG, colorB;
	public String group;
	public int order;
	public String tag;
	public String note;
	public Object extraData;
	public int previousIndex, nextIndex, prevLine, nextLine, prevConnector, nextConnector;

	// Tung points
	public String pointNumber;
	public String groupNumber;
	public int posX, posY, posX2, posY2, posX3, posY3, posX4, posY4, posX5, posY5;
	public int offsetX, offsetY;
	public String text, text2;
	public int textX, textY, text2X, text2Y, textSize;
	public int lineX, lineY;
}
