/*
 * Represents one grid cell: its content type, a preset flag for given cells and a highlight flag,
 * with a two-character text form for saving. draw places the cell from its fixed position and the
 * grid's column and row counts. It caches the cell size that drawCursor and drawPresetMarker
 * reuse, so draw must run before either gives the right rectangle. Every drawing step shares
 * GraphicsConstants.cPaint and sets the colour, style and alpha it needs.
 */
package com.prilelix.bimaru;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Field {

   private int type;
   /**
    * x and y copy xPos and yPos on each draw; size_x and size_y are the cell's pixel size from the
    * last draw.
    */
   private int x,y,xPos,yPos,size_x,size_y;
   private boolean isHighlighted;
   private boolean preset;
   
   /**
    * Example: type 8 preset gives "8p"; an empty cell that is not preset gives "0 ".
    */
   public String toString() {
      String out = "";
      
      out = out+String.valueOf(type);
      
      if (preset) {
         out = out + "p";
      } else {
         out = out + " ";
      }
      return out;
   }

   /**
    * Reads one type digit and a preset marker. A 9 is dropped by setType, so the cell stays EMPTY
    * and true is still returned. A one-character string throws on the second substring, resets the
    * cell and returns false.
    */
   public boolean fromString(String string) {
      String typeS;
      reset();
      try {
         typeS = string.substring(0,1);
         setType(Integer.parseInt(typeS));
         if (string.substring(1,2).equals("p")) preset=true;
         return true;
      } catch (Exception e) {
         // to be safe
         reset();
         return false;
      }
   }
   
   public void drawCursor(Canvas canvas, int baseX, int baseY) {
      // highlight field
      if (isHighlighted) {
         GraphicsConstants.highlight(canvas, 
               baseX + size_x*x, 
               baseY + size_y*y, 
               baseX + size_x*(x+1), 
               baseY + size_y*(y+1)); 
      }
   }
   
   /**
    * Cell size is the board size divided by the grid's columns and rows, e.g. 700/7 = 100. Layers
    * go white fill, graphic, border, highlight, preset shade and then the optional red cross, each
    * painting over the one before. Exceptions while drawing are swallowed, and the result is
    * always false.
    */
   public boolean draw(Canvas canvas, 
         int size_x_orig, int size_y_orig, 
         int baseX, int baseY, 
         boolean forced,
         boolean drawRedCross,
         Grid grid) {
      x = xPos;
      y = yPos;
      size_x = size_x_orig / grid.columns;
      size_y = size_y_orig / grid.rows;
      try {
         // Print white background
         GraphicsConstants.cPaint.setColor(Color.WHITE);
         GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
         GraphicsConstants.cPaint.setAlpha(255);
         canvas.drawRect(baseX + size_x*x, 
               baseY + size_y*y, 
               baseX + size_x*(x+1), 
               baseY + size_y*(y+1), 
               GraphicsConstants.cPaint);
         
         // draw field
         GraphicsConstants.drawGFX(type, 
               canvas, 
               baseX + size_x*x, 
               baseY + size_y*y, 
               baseX + (size_x)*(x+1), 
               baseY + (size_y)*(y+1), 
               true, 
               false,
               grid,
               xPos,
               yPos);
         
         // print borders around field
         GraphicsConstants.cPaint.setAlpha(255);
         GraphicsConstants.cPaint.setColor(Color.BLACK);
         GraphicsConstants.cPaint.setStrokeWidth(2f);
         GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
         canvas.drawRect(baseX + size_x*x, 
               baseY + size_y*y, 
               baseX + size_x*(x+1), 
               baseY + size_y*(y+1), 
               GraphicsConstants.cPaint);

         // highlight field
         if (isHighlighted) {
            GraphicsConstants.highlight(canvas, 
                  baseX + size_x*x, 
                  baseY + size_y*y, 
                  baseX + size_x*(x+1), 
                  baseY + size_y*(y+1)); 
         }
         
         drawPresetMarker(canvas, baseX, baseY);
         
         if (drawRedCross) {
            // The cross uses its own Paint instead of the shared cPaint.
            Paint myPaint = new Paint();
            myPaint.setStyle(Paint.Style.STROKE);
            myPaint.setStrokeWidth(3f);
            myPaint.setColor(Color.RED);
            canvas.drawLine(baseX + size_x*x, 
                  + baseY + size_y*y, 
                  + baseX + size_x*(x+1), 
                  + baseY + (y+1)*size_y, 
                  myPaint);
            canvas.drawLine(baseX + size_x*x, 
                  + baseY + (y+1)*size_y, 
                  + baseX + size_x*(x+1), 
                  + baseY + size_y*y, 
                  myPaint);
         }
      } catch (Exception e) {
      }
      return false;
   }
   
   private void drawPresetMarker(Canvas canvas, int baseX, int baseY) {
      // A translucent grey over the whole cell marks given cells.
      if (preset) {
         GraphicsConstants.cPaint.setColor(Color.LTGRAY);
         GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
         GraphicsConstants.cPaint.setAlpha(120);
         canvas.drawRect(baseX + size_x*x, 
               baseY + size_y*y, 
               baseX + size_x*(x+1), 
               baseY + size_y*(y+1), 
               GraphicsConstants.cPaint);
      }
   }
   
   public Field (int xPos, int yPos) {
      this.xPos = xPos;
      this.yPos = yPos;
      reset();
   }
   
   public void reset() {
      type = GameConstants.EMPTY;
      isHighlighted = false;
      preset=false;
   }
   
   /**
    * Copies content and flags but not position, so the cell keeps its own place.
    */
   public void copyFrom(Field src) {
      this.type = src.type;
      this.isHighlighted = src.isHighlighted;
      this.preset = src.preset;
   }
   
   public boolean isShip() {
      return GameConstants.isShip(type);
   }
   
   /**
    * A preset cell never counts as empty, even when its type is EMPTY.
    */
   public boolean isEmpty() {
      return (preset == false && type == GameConstants.EMPTY);
   }

   public void highlight() {
      isHighlighted = true; 
   }
   
   public boolean isHighlighted() {
      return isHighlighted;
   }
   
   public void downlight() {
      isHighlighted = false;
   }
   
   public void preset(int s) {
      setType(s);
      preset = true;
   }
   
   /**
    * Marks the cell as given without changing its type.
    */
   public void preset() {
      preset = true;
   }
   
   public boolean isPreSet() {
      return preset;
   }
   
   public void setType(int s) {
      // Values outside 0..8 are ignored silently and leave the type unchanged.
      if (s < GameConstants.MIN_TYPE || s > GameConstants.MAX_TYPE) return;
      type = s;
   }
   
   public int getType() {
      return type;
   }
}
