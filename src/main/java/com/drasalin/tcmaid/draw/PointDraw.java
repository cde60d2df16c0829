/*
 * Draws point markers, shapes, name labels, leader lines, trajectory segments and ruler scales
 * from PointRecord data onto an off-screen bitmap that starts as a stretched copy of a source
 * image; callers read the result through getBuffer. Each public entry method takes a panel name
 * and one or many records. Multi-record entries draw every non-active record first and the active
 * one last so it lands on top, delegating to the marker, label, connector, trajectory and tick
 * helpers. A single Paint is shared by all methods, so a step that does not set color, width or
 * style inherits whatever the previous drawing left. The panel name picks color rules and is kept
 * in region, and the four-argument constructor must run first because it creates the buffer,
 * canvas and paint.
 */
package com.drasalin.tcmaid.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.PointRecord;
import com.drasalin.tcmaid.misc.AppUtils;

public class PointDraw extends View {

  /**
   * Off-screen bitmap that every drawing call paints into through the canvas below; getBuffer
   * hands out this same object.
   */
  Bitmap buffer;
  Canvas canvas;
  /**
   * Shared by all methods; color, stroke width and style set by one call stay in force for later
   * calls until changed.
   */
  Paint paint;

  /**
   * Panel name from the last call that stores one; it steers the panel-specific color choices and
   * is what getRegion returns.
   */
  private String region;
  /**
   * These two fields serve as the constants true and false at call sites, where they switch
   * labels, ticks and highlighting on or off.
   */
  boolean primaryFlag = true;
  boolean secondaryFlag = false;
  
  Bitmap source;
  int height;
  int width;

  /**
   * Leaves buffer, canvas and paint unset, while the drawing methods write through canvas and
   * paint, so drawing needs the four-argument constructor.
   */
  public PointDraw(Context context) {
    super(context);
  }

  /**
   * Height comes before width in the arguments: new PointDraw(ctx, img, 800, 600) makes a buffer
   * 600 wide and 800 tall.
   */
  public PointDraw(Context context, Bitmap dataImage, int parent_Height, int parent_Width) {
    super(context);
    source = dataImage;
    height = parent_Height;
    width = parent_Width;

    // ARGB_8888 uses four bytes per pixel, so a 600x800 buffer takes 1,920,000 bytes.
    buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    paint = new Paint();
    paint.setDither(primaryFlag);
    paint.setAntiAlias(primaryFlag);

    canvas = new Canvas(buffer);
    // A null source rectangle takes the whole source image, which is scaled to fill the buffer
    // exactly, stretching it if the aspect ratios differ; all markers go over this copy, never
    // over the source bitmap.
    canvas.drawBitmap(source, null, new Rect(0, 0, width, height), null);
  }

  /**
   * Returns the live buffer, not a copy, so drawing calls made afterwards keep changing what the
   * caller holds.
   */
  public Bitmap getBuffer() {
    return buffer;
  }

  /**
   * Draws trajectories, markers and labels for many records. The flag argument lands in
   * drawPointWithLabel's show_above parameter, so it decides whether each drawn record gets a name
   * label and leader line; the local showAbove lands in that method's flag parameter, which draws
   * ruler ticks.
   */
  public void setMyDataImageWithPointArrayDrawing ( final int activePoint, 
                                                    final String whichPanel, 
                                                    final PointRecord[]pr_array,
                                                    final boolean flag)
  {
    PointRecord pr = null;
    int activeIndex = 0;
    int passedCount = 0;
    // Becomes drawPointWithLabel's tick switch; it is true only while drawing the first non-active
    // record whose shapeType is "sr".
    boolean showAbove = secondaryFlag;
    region = whichPanel;
    boolean showSRFlag = false;
    
    // Non-active records are drawn first and the active one last, so the active one ends up on
    // top. passedCount counts only the records passed over; with a single match it equals i at that
    // moment, so activeIndex is the active record's array index. With no match activeIndex stays 0
    // and pr_array[0] is drawn a second time. An empty array throws at the index after the loop.
    for (int i = 0; i < pr_array.length; i++)
    {
      pr = pr_array[i];
      if (activePoint == pr.pointId)
      {
        activeIndex = passedCount;
      }
      else
      {
        // showSRFlag latches after the first non-active "sr" record, so later "sr" records in the
        // same array get no ticks.
        if (!showSRFlag)
        {
          if (pr.shapeType.equalsIgnoreCase("sr"))
          {
            showAbove = primaryFlag;
            showSRFlag = true;
          }
        }
        // Trajectory segments are drawn even for records whose marker is skipped below.
        drawPolyline(activePoint, pr, region);
        
        // Points with id -2 get no point or label drawn
        if (pr.pointId != -2)
            drawPointWithLabel(activePoint, pr, flag,showAbove, region, secondaryFlag);
        // Reset after every non-active record, so the tick switch covers one record only and is
        // always false when the active record is drawn after the loop.
        showAbove = secondaryFlag;
        passedCount = passedCount + 1;
      }
    }
    // The active record is drawn with highLightFlag true, so setPrimaryPointColor may pick a
    // highlight color for it.
    pr = pr_array[activeIndex];
    drawPolyline(activePoint, pr, region);
    drawPointWithLabel(activePoint, pr, flag, showAbove, region, primaryFlag);
  }

  /**
   * Draws one record as the active one. It writes 0 into pr.pointId on the caller's object, so the
   * record matches activePoint 0 in every helper and stays changed after return. flag2 reaches
   * drawPointWithLabel's show_above, giving the label and leader line; show_above, true only for
   * an "sr" record with flag1 set, reaches its flag and draws ruler ticks.
   */
  public void setMyDataImageWithPointDrawing(final String whichPanel, 
                                             final PointRecord pr, 
                                             final boolean flag1,
                                             final boolean flag2)
  {
    region = whichPanel;
    pr.pointId = 0;
    boolean show_above = secondaryFlag;
    drawPolyline(pr.pointId, pr, region);
    
    if (pr.shapeType.equalsIgnoreCase("sr") && flag1)
        show_above = primaryFlag;
    
    // highLightFlag is false, so a black record on the front or back panels keeps black rather
    // than taking a highlight color.
    drawPointWithLabel(pr.pointId, pr, flag2, show_above, whichPanel, secondaryFlag);
  }

  /**
   * Draws the record's trajectory; an absent or empty list draws nothing and leaves the paint
   * untouched. The active record gets its setPrimaryPointColor color at width 2.25, any other
   * record the setPointColor color at width 1.75 in stroke style.
   */
  private void drawPolyline(final int activePoint, final PointRecord pr, final String whichPanel)
  {
    region = whichPanel;

    if (pr.trajectory != null && pr.trajectory.size() > 0)
    {
      if (activePoint == pr.pointId)
      {
        // This branch sets no style, so it keeps whatever style the previous drawing left on the
        // shared paint.
        setPrimaryPointColor(region, pr.red, pr.green, pr.blue, secondaryFlag);
        paint.setStrokeWidth(1.5f + 0.75f);
      }
      else
      {
        paint.setStyle(Style.STROKE);
        //Hardcoding this here...we will use YELLOW for our trajectory line
        setPointColor(region, pr.red, pr.green, pr.blue, 0xffffff00);
        paint.setStrokeWidth(1.5f + 0.25f);
      }
      
      //Must be even numbers here
      float a_no[] = new float[pr.trajectory.size() * 2]; 
      //Keeps track of where we are in the a_no array
      int row = 0;
      
      // Each point is stored as (y, x), so the point's y becomes the canvas x and its x the canvas
      // y.
      for (Point pt : pr.trajectory)
      {
        a_no[row++] = pt.y;
        a_no[row++] = pt.x;
      }
      
      // drawLines reads four values per segment, so points pair up: 0 with 1, 2 with 3, and no
      // segment joins 1 to 2. With three points only the first segment appears.
      canvas.drawLines(a_no, paint);
    }
  }

  /**
   * Uses the given highlight color only when all three components are exactly 1 and the panel is a
   * foot or hand panel; otherwise the components form an opaque color. Example: (1,1,1) on
   * "foot_2" gives 0xffffff00, on "back_1" it gives argb(255,1,1,1). The panel name is read only
   * when all components are 1, so it must be non-null then.
   */
  private void setPointColor(String whichPanel, int red, int blue, int green, int acuHighLightColor)
  {
    if (red == 1 && blue == 1 && green == 1 &&
        (whichPanel.equalsIgnoreCase("foot_1") ||
         whichPanel.equalsIgnoreCase("foot_2") ||
         whichPanel.equalsIgnoreCase("hand_1") ||
         whichPanel.equalsIgnoreCase("hand_2")))
    {
      paint.setColor(acuHighLightColor);
    }
    else
    {
      paint.setColor(Color.argb(255, red, blue, green));
    }
  }

   
  /**
   * Draws markers only, without trajectories, and every record gets show_above true, so each gets
   * a label and leader line. showText only matters for the active record, where it becomes
   * setPrimaryPointColor's highLightFlag; that record is drawn last with it false. The active
   * index follows the same rule as in setMyDataImageWithPointArrayDrawing.
   */
  public void setMyDataImageWithArrayDrawing(
                                               final String whichPanel,
                                               final int activePoint,
                                               final PointRecord[] pr_array)
  {
    region = whichPanel;
    PointRecord pr;
    int activeIndex = 0;
    int passedCount = 0;
    boolean show_above = primaryFlag;
    for (int i = 0; i < pr_array.length; i++) {
      pr = pr_array[i];
      if (activePoint == pr.pointId) {
        activeIndex = passedCount;
      } else {
        drawPoint(activePoint, pr, show_above, region, primaryFlag);
        passedCount = passedCount + 1;
      }
    }
    pr = pr_array[activeIndex];
    drawPoint(activePoint, pr, show_above, region, secondaryFlag);
  }

  /**
   * show_above false means no label, and the record keeps its own color because the primary-color
   * branch in drawPoint needs show_above.
   */
  public void setMyDataImageWithDrawing(String whichPanel, PointRecord pr)
  {
    region = whichPanel;
    boolean show_above = secondaryFlag;
    drawPoint(0, pr, show_above, region, show_above);
  }

  /**
   * Draws the marker chosen by shapeType, matched case-insensitively, then the optional label.
   * Extra points 2 to 5 are drawn only when their y is above 0. An unknown shapeType draws no
   * marker but still draws the label when show_above is true.
   */
  public void drawPoint(
                          final int activePoint,
                          final PointRecord pr,
                          final boolean show_above,
                          final String whichPanel,
                          final boolean showText)
  {
    region = whichPanel;

    int x = pr.x1;
    // The "sc", "tc", "ha", "ss" and "sr" shapes sit 10 pixels above the stored y; "dg", "ov" and
    // "fl" use the raw coordinates.
    int y = pr.y1 - 10;

    if (show_above && activePoint == pr.pointId) {
      setPrimaryPointColor(region, pr.red, pr.green, pr.blue, showText);
    } else {
      // The record-color branch resets style to FILL; the "fl" branch below switches it to STROKE,
      // which then persists into later calls.
      paint.setStyle(Style.FILL);
      paint.setColor(Color.argb(255, pr.red, pr.green, pr.blue));
      paint.setStrokeWidth(2.0f);
    }

    if (pr.shapeType.equalsIgnoreCase("sc")) {
      canvas.drawCircle(x - 0,y - 0, 5, paint);
      if (pr.y2 > 0) {
        canvas.drawCircle(pr.x2 - 0, pr.y2 - 10 - 0, 5, paint);
      }
      if (pr.y3 > 0) {
        canvas.drawCircle(pr.x3 - 0, pr.y3 - 10 - 0, 5, paint);
      }
      if (pr.y4 > 0) {
        canvas.drawCircle(pr.x4 - 0, pr.y4 - 10 - 0, 5, paint);
      }
      if (pr.y5 > 0) {
        canvas.drawCircle(pr.x5 - 0, pr.y5 - 10 - 0, 5, paint);
      }
    } else if (pr.shapeType.equalsIgnoreCase("tc")) {
      canvas.drawCircle(x - 0, y - 0, 2, paint);
      if (pr.y2 > 0) {
        canvas.drawCircle(pr.x2 - 0, pr.y2 - 10 - 0, 2, paint);
      }
      if (pr.y3 > 0) {
        canvas.drawCircle(pr.x3 - 0, pr.y3 -  10 - 0, 2, paint);
      }
      if (pr.y4 > 0) {
        canvas.drawCircle(pr.x4 - 0, pr.y4 - 10 - 0, 2, paint);
      }
      if (pr.y5 > 0) {
        canvas.drawCircle(pr.x5 - 0, pr.y5 - 10 - 0, 2, paint);
      }
    } else if (pr.shapeType.equalsIgnoreCase("ha")) {
      // Overrides any primary color chosen above, so even the active record uses its own color;
      // the first point is opaque and the others use alpha 100 out of 255.
      paint.setColor(Color.argb(255, pr.red, pr.green, pr.blue));
      canvas.drawCircle(x- 0, y-0, 5, paint);
      // Additional points are drawn translucent
      paint.setColor(Color.argb(100, pr.red, pr.green, pr.blue));
      if (pr.y2 > 0) {
        canvas.drawCircle(pr.x2 - 0, pr.y2 - 10 - 0, 5, paint);
      }
      if (pr.y3 > 0) {
        canvas.drawCircle(pr.x3 - 0, pr.y3 - 10 - 0, 5, paint);
      }
      if (pr.y4 > 0) {
        canvas.drawCircle(pr.x4 - 0, pr.y4 - 10 - 0, 5, paint);
      }
      if (pr.y5 > 0) {
        canvas.drawCircle(pr.x5 - 0, pr.y5 - 10 - 0, 5, paint);
      }
    } else if (pr.shapeType.equalsIgnoreCase("ss")) {
      // Zero length draws 10x10 squares centred 10 above each point. Example: x1 = 100, y1 = 50
      // gives the square from (95, 35) to (105, 45).
      if (pr.shapeLength == 0) {
        canvas.drawRect(new RectF(
                x - 5,
                y - 5,
                x - 5 + 10, 
                y - 5 + 10), paint);
        if (pr.y2 > 0) {
          canvas.drawRect(new RectF(
                  pr.x2 - 5,
                  pr.y2 - 10 - 5,
                  pr.x2 - 5 + 10, 
                  pr.y2 - 10 - 5 + 10), paint);
        }
        if (pr.y3 > 0) {
          canvas.drawRect(new RectF(
                  pr.x3 - 5,
                  pr.y3 - 10 - 5,
                  pr.x3 - 5 + 10, 
                  pr.y3 - 10 - 5 + 10), paint);
        }
        if (pr.y4 > 0) {
          canvas.drawRect(new RectF(
                  pr.x4 - 5,
                  pr.y4 - 10 - 5,
                  pr.x4 - 5 + 10, 
                  pr.y4 - 10 - 5 + 10), paint);
        }
        if (pr.y5 > 0) {
          canvas.drawRect(new RectF(
                  pr.x5 - 5,
                  pr.y5 - 10 - 5,
                  pr.x5 - 5 + 10, 
                  pr.y5 - 10 - 5 + 10), paint);
        }
      } else if (pr.shapeLength > 0) {
        // stretch the rectangle vertically or horizontally
        int h = 5, w = 5;
        // Only the first point is drawn. Length 30 with "vt" at x1 = 100, y1 = 50 spans (95, 35)
        // to (100, 65); with "hz" it spans (95, 35) to (125, 40). Any other orientation leaves a
        // 5x5 square, and a negative length draws nothing.
        if (pr.shapeOrientation.equalsIgnoreCase("vt")) {
          h = pr.shapeLength;
        } else if (pr.shapeOrientation.equalsIgnoreCase("hz")) {
          w = pr.shapeLength;
        }
        canvas.drawRect(new RectF(
                x - 5,
                y - 5,
                x - 5 + w, 
                y - 5 + h), paint);
      }
    } else if (pr.shapeType.equalsIgnoreCase("dg")) {
      // save and restore confine the rotation to this rectangle, so later drawing on the shared
      // canvas is not rotated.
      canvas.save();
  
      // The pivot is 5 right of x1 and 8 above y1; the rectangle spans (x1, y1 - 8) to (x2, y2 -
      // 5) before turning.
      canvas.rotate(20,pr.x1 + 5,pr.y1 - 8); // rotate 20 degrees
      canvas.drawRect(new RectF(pr.x1,pr.y1 - 8,pr.x2, pr.y2 - 5), paint);
  
      canvas.restore();
    } else if (pr.shapeType.equalsIgnoreCase("ov")) {
      // Width is fixed at 20 and height runs from y1 to y2.
      canvas.drawOval(new RectF(pr.x1, pr.y1, pr.x1 + 20, pr.y2), paint);
    } else if (pr.shapeType.equalsIgnoreCase("fl")) {
      // The STROKE style and width 4 set here stay on the shared paint after this call.
      paint.setStyle(Style.STROKE);
      paint.setStrokeWidth(4.0f);
      Path path = new Path();
      Point p[] = new Point[4];
      p[0] = new Point(pr.x1, pr.y1);
      p[1] = new Point(pr.x4, pr.y4);
      p[2] = new Point(pr.x2, pr.y2);
      p[3] = new Point(pr.x3, pr.y3);
      path.moveTo(p[0].x, p[0].y);
      // The curve starts at point 1 and ends at point 4, with points 2 and 3 as control points, so
      // it passes through only points 1 and 4.
      path.cubicTo(p[2].x, p[2].y, p[3].x, p[3].y, p[1].x, p[1].y);
      canvas.drawPath(path, paint);
    } else if (pr.shapeType.equalsIgnoreCase("sr")) {
      // "sr" markers are black whatever color was chosen above, and drawTicks afterwards leaves
      // the paint black at width 1.
      paint.setColor(Color.BLACK);
      canvas.drawCircle(pr.x1 - 0, pr.y1 -  10 - 0, 5, paint);
      if (pr.y2 > 0) {
        canvas.drawCircle(pr.x2 - 0, pr.y2 - 10 - 0, 5, paint);
      }
      if (pr.y3 > 0) {
        canvas.drawCircle(pr.x3 - 0, pr.y3 - 10 - 0, 5, paint);
      }
      if (pr.y4 > 0) {
        canvas.drawCircle( pr.x4 - 0, pr.y4 - 10 - 0, 5, paint);
      }
      if (pr.y5 > 0) {
        canvas.drawCircle(pr.x5 - 0, pr.y5 - 10 - 0, 5, paint);
      }
      // Draw ruler scale
      drawTicks(pr, 0, 0);
    }

    // The active record's label takes its primary color, others black. The leader line starts at
    // point 2 when x2 is nonzero, else at point 1, and ends 10 below the label's baseline, at the
    // text's right end when the label sits left of x1, else at labelX.
    if (show_above) {
      if (activePoint == pr.pointId) {
        setPrimaryPointColor(region, pr.red, pr.green, pr.blue, showText);
      } else {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2.0f);
      }
      canvas.drawText(pr.pointName, pr.labelX, pr.labelY, paint);
      float t;
      if (pr.labelX < pr.x1) {
        t = paint.measureText(pr.pointName);
      } else {
        t = 0;
      }
      Point s = new Point();
      Point e = new Point();
      if (pr.x2 == 0) {
        s.x = pr.x1;
        s.y = pr.y1;
      } else {
        s.x = pr.x2;
        s.y = pr.y2;
      }
      e.x = (int) (pr.labelX + t);
      e.y = pr.labelY + 10;
      canvas.drawLine(s.x, s.y, e.x, e.y, paint);
    }
  }

  /**
   * Draws a marker from the placement string or from drawPointShape, ruler ticks when flag is true
   * and placement does not start with '+', and, when show_above is true, the name label with a
   * leader line from point 1. placement must be non-empty, since its first character is read.
   */
  public void drawPointWithLabel(
                                final int activePoint,
                                final PointRecord pr,
                                final boolean show_above,
                                final boolean flag,
                                final String whichPanel,
                                final boolean highLightFlag)
  {
  
    region = whichPanel;
    paint.setStrokeWidth(2.0f);
    paint.setStyle(Style.FILL);
    // Example: placement "+10,15" draws circles at y1, y1 + 10 and y1 + 25, because offsets
    // accumulate. An empty or non-numeric entry, including "+" alone or one with a space, makes
    // parseInt throw NumberFormatException.
    if (pr.placement.charAt(0) == '+') {
      if (show_above && activePoint == pr.pointId) {
        setPrimaryPointColor(region, pr.red, pr.green, pr.blue, highLightFlag);
      } else {
        paint.setStyle(Style.FILL);
        paint.setColor(Color.argb(255, pr.red,
                pr.green, pr.blue));
        paint.setStrokeWidth(1.0f);
      }
      canvas.drawCircle(pr.x1 - 0, pr.y1 - 0, 5, paint);
      // A leading '+' lists vertical offsets of further points
      String[] strMul = pr.placement.substring(1).split(",");
      int t = 0;
      for (int i = 0; i < strMul.length; i++) {
        t = t + Integer.parseInt(strMul[i]);
        canvas.drawCircle(pr.x1 - 0, pr.y1 - 0 + t, 5, paint);
      }
    } else {
      // Offsets 0 and 0 keep the shapes at the stored coordinates.
      drawPointShape(activePoint, pr, show_above, region, 0, 0, pr.shapeType, highLightFlag);
      if (flag) {
        drawTicks(pr, 0, 0);
      }
    }
    // Non-active labels use setPointColor, so only all-1 records on foot or hand panels turn
    // yellow; this leader line ends on the label baseline, not 10 below as in drawPoint.
    if (show_above) {
      if (activePoint == pr.pointId) {
        setPrimaryPointColor(region, pr.red, pr.green, pr.blue, highLightFlag);
      } else {
        paint.setStyle(Style.FILL);
        setPointColor(region, pr.red, pr.green, pr.blue, 0xffffff00);
        paint.setStrokeWidth(1.0f);
      }
      canvas.drawText(pr.pointName, pr.labelX, pr.labelY, paint);
      float t;
  
      if (pr.labelX < pr.x1) {
        t = paint.measureText(pr.pointName);
      } else {
        t = 0;
      }
  
      canvas.drawLine(pr.x1, pr.y1, pr.labelX + t, pr.labelY, paint);
    }
  }

  /**
   * Draws two-tone markers for "ss", "sr", "sc", "db" and "tc": a black shape first, then the
   * record's or primary color over it. algo is compared with pr.pointId as the active id, and x
   * and y are subtracted from every point; other types draw nothing.
   */
  public void drawPointShape(
                              final int algo,
                              final PointRecord pr,
                              final boolean show_above,
                              final String whichPanel,
                              final float x,
                              final float y,
                              final String typ,
                              final boolean highLightFlag)
                            
  {
    region = whichPanel;
    PointRecord tpr = pr;
    if (typ.equalsIgnoreCase("ss")) {
      // Black 10x10 squares sit 10 above each point, then colored 8x8 squares share their top-left
      // corner, leaving a 2-pixel black edge on the right and bottom. Example: x1 = 100, y1 = 50
      // gives black (95, 35)-(105, 45) and colored (95, 35)-(103, 43).
      paint.setColor(Color.BLACK);
      canvas.drawRect(new RectF(
              tpr.x1 - 5,
              tpr.y1 -  10 - 5,
              tpr.x1 - 5 + 10, 
              tpr.y1 - 10 - 5 + 10), paint);
      if (tpr.y2 > 0) {
        canvas.drawRect(new RectF(
                tpr.x2 - 5,  
                tpr.y2 - 10 - 5, 
                tpr.x2 - 5 + 10, 
                tpr.y2 - 10 - 5 + 10), paint);
      }
  
      if (tpr.y3 > 0) {
        canvas.drawRect(new RectF(
                tpr.x3- 5,
                tpr.y3 - 10 - 5,
                tpr.x3 - 5 + 10, 
                tpr.y3 - 10 - 5 + 10), paint);
      }
      if (tpr.y4 > 0) {
        canvas.drawRect(new RectF(
                tpr.x4 - 5,
                tpr.y4 - 10 - 5,
                tpr.x4 - 5 + 10, 
                tpr.y4 - 10 - 5 + 10), paint);
      }
      if (tpr.y5 > 0) {
        canvas.drawRect(new RectF(
                 tpr.x5 - 5,
                 tpr.y5 - 10 - 5,
                 tpr.x5 - 5 + 10, 
                 tpr.y5 - 10 - 5 + 10), paint);
      }
      // For squares the primary color also needs show_above; the circle branches below test only
      // the id.
      if (show_above && algo == pr.pointId) {
        setPrimaryPointColor(region, tpr.red, tpr.green, tpr.blue, highLightFlag);
      } else {
        paint.setStyle(Style.FILL);
        paint.setColor(Color.argb(255, tpr.red, tpr.green, tpr.blue));
        paint.setStrokeWidth(1.0f);
      }
      canvas.drawRect(new RectF(
               tpr.x1 - 5,
               tpr.y1 - 10 - 5,
               tpr.x1 - 5 + 8, 
               tpr.y1 - 10 - 5 + 8), paint);
      if (tpr.y2 > 0) {
        canvas.drawRect(new RectF(
                 tpr.x2 - 5,
                 tpr.y2 - 10 - 5,
                 tpr.x2 - 5 + 8, 
                 tpr.y2 - 10 - 5 + 8), paint);
      }
      if (tpr.y3 > 0) {
        canvas.drawRect(new RectF(
                 tpr.x3 - 5,
                 tpr.y3 - 10 - 5,
                 tpr.x3 - 5 + 8, 
                 tpr.y3 - 10 - 5 + 8), paint);
      }
      if (tpr.y4 > 0) {
        canvas.drawRect(new RectF(
                 tpr.x4 - 5,
                 tpr.y4 - 10 - 5,
                 tpr.x4 - 5 + 8, 
                 tpr.y4 - 10 - 5 + 8), paint);
      }
      if (tpr.y5 > 0) {
        canvas.drawRect(new RectF(
                 tpr.x5 - 5,
                 tpr.y5 - 10 - 5,
                 tpr.x5 - 5 + 8, 
                 tpr.y5 - 10 - 5 + 8), paint);
      }
    } else if ((typ.equalsIgnoreCase("sr"))
            || (typ.equalsIgnoreCase("sc"))
            || (typ.equalsIgnoreCase("db"))) {
      // A radius-5 black circle under a radius-4 colored one leaves a 1-pixel black ring; these
      // circles get no 10-pixel upward shift.
      float r = 5;
      paint.setColor(Color.BLACK);
      canvas.drawCircle(tpr.x1 - x, tpr.y1 - y, r, paint);
      if (tpr.y2 > 0) {
        canvas.drawCircle(tpr.x2 - x, tpr.y2 - y, r, paint);
      }
  
      if (tpr.y3 > 0) {
        canvas.drawCircle(tpr.x3- x, tpr.y3 - y, r, paint);
      }
  
      if (tpr.y4 > 0) {
        canvas.drawCircle(tpr.x4 - x, tpr.y4 - y, r, paint);
      }
  
      if (tpr.y5 > 0) {
        canvas.drawCircle(tpr.x5- x, tpr.y5 - y, r, paint);
      }
      if (algo == pr.pointId) {
        setPrimaryPointColor(region, tpr.red, tpr.green, tpr.blue, highLightFlag);
      } else {
        paint.setStyle(Style.FILL);
        paint.setColor(Color.argb(255, tpr.red, tpr.green, tpr.blue));
        paint.setStrokeWidth(1.0f);
      }
      // Inner Circle
      canvas.drawCircle(tpr.x1 - x, tpr.y1 - y, r - 1, paint);
      if (tpr.y2 > 0) {
        canvas.drawCircle(tpr.x2 - x, tpr.y2 - y, r - 1, paint);
      }
      if (tpr.y3 > 0) {
        canvas.drawCircle(tpr.x3 - x, tpr.y3 - y, r - 1, paint);
      }
      if (tpr.y4 > 0) {
        canvas.drawCircle(tpr.x4 - x, tpr.y4 - y, r - 1, paint);
      }
      if (tpr.y5 > 0) {
        canvas.drawCircle(tpr.x5 - x, tpr.y5 - y, r - 1, paint);
      }
    } else if (typ.equalsIgnoreCase("tc")) {
      // The colored circles reuse radius 3.2 rather than r - 1, so they are as large as the black
      // ones beneath.
      float r = 3.2f;
      paint.setColor(Color.BLACK);
      canvas.drawCircle(tpr.x1 - x, tpr.y1 - y, r, paint);
      if (tpr.y2 > 0) {
        canvas.drawCircle(tpr.x2 - x, tpr.y2 - y, r, paint);
      }
      if (tpr.y3 > 0) {
        canvas.drawCircle(tpr.x3 - x, tpr.y3 - y, r, paint);
      }
      if (tpr.y4 > 0) {
        canvas.drawCircle(tpr.x4 - x, tpr.y4 - y, r, paint);
      }
      if (tpr.y5 > 0) {
        canvas.drawCircle(tpr.x5 - x, tpr.y5 - y, r, paint);
      }
      if (algo == pr.pointId) {
        setPrimaryPointColor(region, tpr.red, tpr.green, tpr.blue, highLightFlag);
      } else {
        paint.setStyle(Style.FILL);
        paint.setColor(Color.argb(255, tpr.red, tpr.green, tpr.blue));
        paint.setStrokeWidth(1.0f);
      }
      canvas.drawCircle(tpr.x1 - x, tpr.y1 - y, r, paint);
      if (tpr.y2 > 0) {
        canvas.drawCircle(tpr.x2 - x, tpr.y2 - y, r, paint);
      }
      if (tpr.y3 > 0) {
        canvas.drawCircle(tpr.x3 - x, tpr.y3 - y, r, paint);
      }
      if (tpr.y4 > 0) {
        canvas.drawCircle(tpr.x4 - x, tpr.y4 - y, r, paint);
      }
      if (tpr.y5 > 0) {
        canvas.drawCircle(tpr.x5 - x, tpr.y5 - y, r, paint);
      }
    }
  }

  /**
   * Non-active records are drawn with labels; the active one is drawn last, on top, without a
   * label. activeIndex follows the same rule as in setMyDataImageWithPointArrayDrawing.
   */
  public void setMyScalpImageWithPointArrayDrawing ( final int activePoint, 
                                                     final PointRecord[] pr_array)
  {
    PointRecord pr;
    int activeIndex = 0;
    int passedCount = 0;
    boolean show_above = primaryFlag;
    for (int i = 0; i < pr_array.length; i++) {
      pr = pr_array[i];
      if (activePoint == pr.pointId) {
        activeIndex = passedCount;
      } else {
        drawLabeledPoint(activePoint, pr, show_above);
        passedCount = passedCount + 1;
      }
    }
    pr = pr_array[activeIndex];
    drawLabeledPoint(activePoint, pr, secondaryFlag);
  }

  /**
   * Strokes the connectors red at width 2 for the active record and blue at width 1 for others,
   * then optionally the scalp label; scalpLabel must be non-null when show_above is true.
   */
  public void drawLabeledPoint(final int activePoint, final PointRecord pr, final boolean show_above) {
    float strokeWidth = 1.0f;
    if (activePoint == pr.pointId) {
      strokeWidth = 2.0f;
    }
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Style.STROKE);
    paint.setColor(activePoint == pr.pointId ? Color.RED : Color.BLUE);
    drawConnectors(activePoint, pr, pr.shapeType);
    if (show_above) 
    {
      // Text uses a separate size-10 TextPaint with its default black color, so the shared paint
      // keeps red or blue for the leader line.
      TextPaint tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      tpaint.setTextSize(10);
      Rect r = new Rect();

      tpaint.getTextBounds(pr.scalpLabel, 0, pr.scalpLabel.length(), r);
      float width = tpaint.measureText(pr.scalpLabel);
      float height = (float) r.height();
      // The baseline sits half the text height plus 1 below labelY; bounds 8 high put it at labelY
      // + 5.
      canvas.drawText(pr.scalpLabel, pr.labelX, pr.labelY + height / 2 + 1, tpaint);
      float t;
      // A label left of x1 gets its leader ending 1 past the text's right end, otherwise at
      // labelX; the line ends at labelY + height / 2, one pixel above the baseline.
      if (pr.labelX < pr.x1) {
        t = width + 1;
      } else {
        t = 0;
      }
      canvas.drawLine(pr.x1, pr.y1, pr.labelX + t, pr.labelY + height / 2,
                      paint);
    }
  }

  /**
   * "fl" always joins point 1 to 2, then adds each next segment when that segment's end y is above
   * 0; the checks are independent, so a later segment still starts from the previous point even
   * when that point's own segment was skipped. "sl" draws separate segments 1-2, 3-4, 5-6 and 7-8,
   * each only when both ends have y above 0. Other types draw nothing.
   */
  public void drawConnectors(final int algo, final PointRecord pr, final String type) 
  {
    if (type.equalsIgnoreCase("fl")) {
      canvas.drawLine(pr.x1, pr.y1, pr.x2, pr.y2, paint);
      if (pr.y3 > 0) {
        canvas.drawLine(pr.x2, pr.y2, pr.x3, pr.y3, paint);
      }
      if (pr.y4 > 0) {
        canvas.drawLine(pr.x3, pr.y3, pr.x4, pr.y4, paint);
      }
      if (pr.y5 > 0) {
        canvas.drawLine(pr.x4, pr.y4, pr.x5, pr.y5, paint);
      }
      if (pr.y6 > 0) {
        canvas.drawLine(pr.x5, pr.y5, pr.x6, pr.y6, paint);
      }
      if (pr.y7 > 0) {
        canvas.drawLine(pr.x6, pr.y6, pr.x7, pr.y7, paint);
      }
      if (pr.y8 > 0) {
        canvas.drawLine(pr.x7, pr.y7, pr.x8, pr.y8, paint);
      }
    } else if (type.equalsIgnoreCase("sl")) {
      if (pr.y1 > 0 && pr.y2 > 0) {
        canvas.drawLine(pr.x1, pr.y1, pr.x2, pr.y2, paint);
      }
      if (pr.y3 > 0 && pr.y4 > 0) {
        canvas.drawLine(pr.x3, pr.y3, pr.x4, pr.y4, paint);
      }

      if (pr.y5 > 0 && pr.y6 > 0) {
        canvas.drawLine(pr.x5, pr.y5, pr.x6, pr.y6, paint);
      }

      if (pr.y7 > 0 && pr.y8 > 0) {
        canvas.drawLine(pr.x7, pr.y7, pr.x8, pr.y8, paint);
      }
    }
  }

  /**
   * Picks the active record's color by panel group and always sets width 2, leaving style alone;
   * region must be non-null. Front panels and "upperarm_1": a black record gives yellow when
   * highlighted with MainFragment2.useColorHighlight set, white when highlighted without it, black
   * otherwise, and any other color gives blue. Back panels and "auricular" follow the same pattern
   * with dark red instead of yellow and red for other colors.
   */
  public void setPrimaryPointColor(String whichPanel, float red, float green, float blue, boolean highLightFlag)
  {
    region = whichPanel;
    if (region.equalsIgnoreCase("front_1") ||
        region.equalsIgnoreCase("front_2") ||
        region.equalsIgnoreCase("front_3") ||
        region.equalsIgnoreCase("upperarm_1")) {
      if ((red == 0) && (green == 0) && (blue == 0)) {
         if (highLightFlag)
         {
           if (MainFragment2.useColorHighlight)
           {
              paint.setColor(Color.argb(255, 255, 255, 0));
           }
           else
           {
              paint.setColor(Color.argb(255, 255, 255, 255));
           }
         }
         else
         {
           paint.setColor(Color.argb(255, 0, 0, 0));
         }
      } else {
        paint.setColor(Color.argb(255, 0, 0, 255));
      }
    } else if (region.equalsIgnoreCase("back_1") ||
            region.equalsIgnoreCase("back_2") ||
            region.equalsIgnoreCase("back_3") ||
            region.equalsIgnoreCase("back_4") ||
            region.equalsIgnoreCase("auricular")) {
      if ((red == 0) && (green == 0) && (blue == 0)) {
        if (highLightFlag)
        {
          if (MainFragment2.useColorHighlight)
          {
            paint.setColor(Color.argb(255, 175, 34, 34));
          }
          else
          {
            paint.setColor(Color.argb(255, 255, 255, 255));
          }
        }
        else
        {
          paint.setColor(Color.argb(255, 0, 0, 0));
        }      
      } else {
        paint.setColor(Color.argb(255, 255, 0, 0));
      }    
    } else if ((red == 0) && (green == 0) && (blue == 0) ||
               (red == 1) && (green == 1) && (blue == 1)) {
      if (region.equalsIgnoreCase("foot_1") ||
               region.equalsIgnoreCase("foot_2") ||
               region.equalsIgnoreCase("hand_1") ||
               region.equalsIgnoreCase("hand_2")) {
        paint.setColor(Color.WHITE);
      } else {
        paint.setColor(Color.BLACK);
      }
    } else {
      paint.setColor(Color.argb(255, 255, 140, 0));
    }
    paint.setStrokeWidth(2.0f);
  }

  /**
   * Draws a ruler from (rulerStartX, rulerStartY) toward (rulerEndX, rulerEndY): a base line plus
   * tickCount + 1 ticks collected in one array and drawn together at the end, with number labels
   * at both ends and at major ticks.
   */
  public void drawTicks(final PointRecord pr, final float src_x, final float src_y) {
    paint.setStrokeWidth(1.0f);
    paint.setColor(Color.BLACK);
    float slope;
    // slope is the column change per row change, or 0 when either change is 0. Example: start
    // (100, 50) and end (120, 150) give 20 / 100 = 0.2.
    if (((pr.rulerEndX - pr.rulerStartX) == 0) || ((pr.rulerEndY - pr.rulerStartY) == 0)) {
      slope = 0;
    } else {
      slope = ((float)(pr.rulerEndX - pr.rulerStartX) / (float)(pr.rulerEndY - pr.rulerStartY));
    }

    int major_ticks = pr.tickCount;
    // One base line plus tickCount + 1 ticks, four values each; 10 ticks need 4 * 12 = 48 floats.
    float a_no[] = new float[4 * (major_ticks + 2)]; // total number of points
                                                     // we need;
    int it = 0;
    // number of groups the ticks are split into; each group ends in a major tick
    int divider = pr.majorTickCount;

    float e_col;
    float e_row;
    // x_Spread is the per-tick row step and y_Spread the column step; with the example above and
    // tickCount 10, rows step 10 and columns 2.
    float x_Spread = (pr.rulerEndY - pr.rulerStartY) / (float) major_ticks; //row spread
    float y_Spread = (pr.rulerEndX - pr.rulerStartX) / (float) major_ticks; //column spread

    int s_Column = pr.rulerStartX;
    int s_Row = pr.rulerStartY;

    Point s = new Point(); // tick start
    Point e = new Point(); // tick end

    s.x = pr.rulerStartX;
    s.y = pr.rulerStartY;
    // The end comes from the steps, truncated to int, so it lands on or next to the real end; here
    // (120, 150).
    e.x = (int) (s_Column + y_Spread * major_ticks);
    e.y = (int) (s_Row + x_Spread * major_ticks);

    // Add the ruler's base line first
    a_no[it++] = s.x; 
    a_no[it++] = s.y; 
    a_no[it++] = e.x;
    a_no[it++] = e.y; 

    // Tick i starts i steps from the start. Labels count down, so i = 0 reads tickCount and the
    // last tick reads 0.
    for (int i = 0; i <= major_ticks; i++)
    {
      float col_offset = y_Spread * i;
      float col = s_Column + col_offset;
      float row = s_Row + x_Spread * i;
      s.x = (int) col;
      s.y = (int) row;

      if (i == 0)
      {
        // Top's ticks number
        e_row = row - slope * 30;

        // A horizontal ruler gets ticks 30 straight up. Otherwise the tick runs 30 columns right
        // ("lt": 30 left of s_Column - col_offset) and slope * 30 rows up, perpendicular to the
        // ruler since (dx, dy) dot (30, -30 * dx / dy) is 0. Example: slope 0.2 at (100, 50) ends
        // at (130, 44).
        if (((pr.rulerEndY - pr.rulerStartY) == 0))
        {
          e_row = row - 30;
          e_col = col;
        }
        else
        {
          if (pr.placement.equalsIgnoreCase("lt"))
          {
            e_col = s_Column - col_offset - 30;
          }
          else
          {
            e_col = col + 30;
          }
        }
        e.x = (int) e_col;
        e.y = (int) e_row;

        // These AppUtils flags only switch debug logging; this one tick log checks logTopTick
        // while every other log checks logTicks.
        if (AppUtils.logTopTick)
        {
          String sloop = "Tick #" + Math.abs(i - major_ticks) + " - startCol="
                  + Integer.toString(s.x) + " - startRow="
                  + Integer.toString(s.y) + " - endCol="
                  + Integer.toString(e.x) + " - endRow="
                  + Integer.toString(e.y);
          
          Log.d("Top Tick", sloop);
        }

        // Top's ticks string
        String strLabel = Integer.toString(Math.abs(i - major_ticks));
        // Label starts at col - 15 ("lt": s_Column - col_offset + 7) and row - slope * 15; the
        // cases below give a candidate row that the final clamp may still move.
        float label_shift = slope * 15;
        float label_col;
        if (pr.placement.equalsIgnoreCase("lt"))
        {
          label_col = (s_Column - col_offset + 7);
        }
        else
        {
          label_col = (col - 15);
        }
        float label_row = row - label_shift;

        // Rulers running toward smaller x scale the shift by 10, 2 or 4 depending on its size,
        // rulers running toward smaller y take row - 15, and vertical rulers with no shift take
        // row - 5; horizontal rulers move the label 10 right.
        if (pr.rulerStartX > pr.rulerEndX)
        {
          if ((label_shift <= 0) && (label_shift > -1))
            label_row = row + label_shift * 10;
          else if (label_shift < -1)
            label_row = row + label_shift * 2;
          else
            label_row = row + label_shift * 4;
        }
        else if (pr.rulerStartY > pr.rulerEndY)
        {
          label_row = row - 15;
        }
        else if ((y_Spread == 0) && (label_shift == 0))
        {
          label_row = row - 5;
        }
        if ((pr.rulerEndY - pr.rulerStartY) == 0)
          label_col = label_col + 10;

        // Any candidate above the tick start is replaced by 5 below it. Example: vertical downward
        // ruler, tick at row 50: 45 becomes 55, at col - 15.
        if (row > label_row)
          label_row = row + 5;

        canvas.drawText(strLabel, label_col, label_row, paint);
        if (AppUtils.logTicks)
        {
          String sloop = strLabel + " - endCol="
                  + Float.toString(label_col) + " - endRow="
                  + Float.toString(label_row);
          
          Log.d("Top Text", sloop);
        }
      }
      else if (i == major_ticks)
      {
        // Bottom ticks target position
        e_row = row - slope * 30;
        // Same tick and label rules as the first tick, applied at the far end, whose label is 0.
        if (((pr.rulerEndY - pr.rulerStartY) == 0))
        {
          e_row = row - 30;
          e_col = col;
        }
        else
        {
          if (pr.placement.equalsIgnoreCase("lt"))
          {
            e_col = s_Column - col_offset - 30;
          }
          else
          {
            e_col = col + 30;
          }
        }
        e.x = (int) e_col;
        e.y = (int) e_row;

        if (AppUtils.logTicks)
        {
          String sloop = "Tick #" + Math.abs(i - major_ticks) + " - startCol="
                  + Integer.toString(s.x) + " - startRow="
                  + Integer.toString(s.y) + " - endCol="
                  + Integer.toString(e.x) + " - endRow="
                  + Integer.toString(e.y);
          
          Log.d("Bottom Tick", sloop);
        }

        String strLabel = Integer.toString(Math.abs(i - major_ticks));
        float label_shift = slope * 15;
        float label_col;
        if (pr.placement.equalsIgnoreCase("lt"))
        {
          label_col = s_Column - col_offset + 7;
        }
        else
        {
          label_col = col - 15;
        }
        float label_row = row - label_shift;

        if (pr.rulerStartX > pr.rulerEndX)
        {
          if ((label_shift <= 0) && (label_shift > -1))
            label_row = row + label_shift * 10;
          else if ((label_shift < -1))
            label_row = row + label_shift * 2;
          else
            label_row = row + label_shift * 4;
        }
        else if (pr.rulerStartY > pr.rulerEndY)
        {
          label_row = row - 15;
        }
        else if ((y_Spread == 0) && (label_shift == 0))
        {
          label_row = row - 5;
        }
        if ((pr.rulerEndY - pr.rulerStartY) == 0)
          label_col = label_col + 10;

        if (row > label_row)
          label_row = row + 5;

        canvas.drawText(strLabel, label_col, label_row, paint);
        if (AppUtils.logTicks)
        {
          String sloop = strLabel + " - endCol="
                  + Float.toString(label_col) + " - endRow="
                  + Float.toString(label_row);
          
          Log.d("Bottom Text", sloop);
        }
      }
      else if (i % (major_ticks / divider) == 0)
      {
        // Major ticks positions
        float label_shift = slope * 15;
        // Major ticks fall every tickCount / majorTickCount steps, integer division: 10 and 2 give
        // step 5, so i = 5 is major and 1-4 and 6-9 minor. majorTickCount must be positive and at
        // most tickCount, or reaching a middle tick throws ArithmeticException.
        float label_row = row - label_shift;
        if (((pr.rulerEndY - pr.rulerStartY) == 0))
        {
          e_row = row - 15;
          e_col = col;
        }
        else
        {
          if (pr.placement.equalsIgnoreCase("lt"))
            e_col = s_Column - col_offset - 15;
          else
            e_col = col + 15;
          // e_row takes label_row before the adjustments below change it, so the tick ends 15
          // columns out and slope * 15 rows up.
          e_row = label_row;
        }
        e.x = (int) e_col;
        e.y = (int) e_row;

        if (AppUtils.logTicks)
        {
          String sloop = "Tick #" + Math.abs(i - major_ticks) + " - startCol="
                  + Integer.toString(s.x) + " - startRow="
                  + Integer.toString(s.y) + " - endCol="
                  + Integer.toString(e.x) + " - endRow="
                  + Integer.toString(e.y);

          Log.d("Major Ticks", sloop);
        }
        // Major ticks label position

        String strLabel = Integer.toString(Math.abs(i - major_ticks));

        float label_col;
        if (pr.placement.equalsIgnoreCase("lt"))
          label_col = (s_Column - col_offset + 7);
        else
          label_col = (col - 15);

        if (pr.rulerStartX > pr.rulerEndX)
        {
          if ((label_shift <= 0) && (label_shift > -1))
            label_row = row + (label_shift) * 10;
          else if ((label_shift < -1))
            label_row = row + (label_shift) * 2;
          else
            label_row = row + (label_shift) * 4;
        }
        else if (pr.rulerStartY > pr.rulerEndY)
        {
          label_row = row - 15;
        }
        else if ((y_Spread == 0) && (label_shift == 0))
        {
          label_row = row - 5;
        }

        if ((pr.rulerEndY - pr.rulerStartY) == 0)
          label_col = label_col + 10;

        if (row > label_row)
          label_row = row + 5;

        canvas.drawText(strLabel, label_col, label_row, paint);
        if (AppUtils.logTicks)
        {
          String sloop = strLabel + " - endCol="
                  + Float.toString(label_col) + " - endRow="
                  + Float.toString(label_row);

          Log.d("Major Tick Text", sloop);
        }

      }
      else
      {
        // Minor ticks target position
        e_row = row - slope * 10;
        e_col = col;
        // Minor ticks are 10 long, follow the same directions as the others, and carry no label.
        if (((pr.rulerEndY - pr.rulerStartY) == 0))
        {
          e_row = row - 10;
        }
        else
        {
          if (pr.placement.equalsIgnoreCase("lt"))
          {
            e_col = s_Column - col_offset - 10;
          }
          else
          {
            e_col = col + 10;
          }
        }

        e.x = (int) e_col;
        e.y = (int) e_row;
      
        if (AppUtils.logTicks)
        {
          String sloop = "Tick #" + Math.abs(i - major_ticks) + " - startCol="
                  + Integer.toString(s.x) + " - startRow="
                  + Integer.toString(s.y) + " - endCol="
                  + Integer.toString(e.x) + " - endRow="
                  + Integer.toString(e.y);

          Log.d("Minor Ticks", sloop);
        }
      }

      // Every tick, whatever its kind, adds one segment from its point on the ruler to its
      // computed end.
      a_no[it++] = s.x;
      a_no[it++] = s.y;
      a_no[it++] = e.x;
      a_no[it++] = e.y;
      if(AppUtils.logTicks)
      {
        String sloop = " - s.x=" 
                + Integer.toString(s.x) + " - s.y=" 
                + Integer.toString(s.y) + " - e.x=" 
                + Integer.toString(e.x) + " - e.y=" 
                + Integer.toString(e.y);

        Log.d("Draw Line", sloop);
      }

    }

    // One call draws the base line and all ticks in the black width-1 paint set at the top, the
    // same paint the labels used.
    canvas.drawLines(a_no, paint);
    return;
  }
  
  /**
   * Returns the panel name from the last call that stored one; the scalp, connector and tick
   * methods leave it unchanged, and it is null before any such call.
   */
  public String getRegion()
  {
    return region;
  }
}
