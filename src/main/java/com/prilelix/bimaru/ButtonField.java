/*
 * Lays out a grid of entry buttons, draws them and maps a touch point to the type that a button
 * enters. setDimensions must run after width, height, xOffset and yOffset are assigned, and again
 * whenever classicEntry or the playfield orientation changes. It fixes numberOfButtons and both
 * rectangle arrays, which onTouch and draw then read. In quick entry, only the first three and
 * last three types get a slot, and getType and draw translate slot to type in the same way.
 */
package com.prilelix.bimaru;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ButtonField {

   public static final int MAX_BUTTONS = 12;
   public static final int BUTTONS_CLASSIC_ENTRY = 12;
   public static final int BUTTONS_QUICK_ENTRY = 6;
   /**
    * button holds each slot's touch area; innerButton holds the centred square that is actually
    * drawn.
    */
   private Rect button[] = new Rect[MAX_BUTTONS];
   private Rect innerButton[] = new Rect[MAX_BUTTONS];
   public int numberOfButtons, height, width,
            xOffset, yOffset;
   private int columns, rows;
   private Playfield playfield;
   
   /**
    * Maps a slot index to a type. In quick entry with 6 buttons, slots 0–2 give 0–2, and slot 3
    * gives 12-6+3 = 9, so slots 3–5 give 9–11 (FILL_COLUMN, FILL_ROW, UNDO).
    */
   private int getType(int num) {
      if (GameConstants.classicEntry) {
         return num;
      } else {
         if ((num < (numberOfButtons/2))) {
            return num;
         } else {
            return MAX_BUTTONS-numberOfButtons+num;
         }
      }
   }
   
   public int onTouch(int x, int y) {
      for (int i=0; i < numberOfButtons; i++) {
         if (button[i].contains(x, y)) return getType(i);
      }
      // No slot contains the point.
      return -1;
   }
   
   public ButtonField(Playfield playfield) {
      for (int i=0; i < MAX_BUTTONS; i++) {
         button[i] = new Rect();
         innerButton[i] = new Rect();
      }
      this.playfield = playfield;
   }
   
   public void draw(Canvas canvas) {
      if (GameConstants.classicEntry) {
         for (int i=0; i < numberOfButtons; i++) {
            drawButton(canvas, i, i);
         }
      } else {
         for (int i=0; i < (numberOfButtons/2); i++) {
            drawButton(canvas, i, i);
            // The second half draws type 9+i in slot 3+i, which matches what getType returns for
            // that slot.
            drawButton(canvas, MAX_BUTTONS-numberOfButtons/2+i, numberOfButtons/2+i);
         }
      }
   }
   
   /**
    * gfxType picks the picture and offset picks the slot rectangle; the shared cPaint is left in
    * stroke style at full alpha.
    */
   private void drawButton(Canvas canvas, int gfxType, int offset) {
      // background of button (white, semi-transparent)
      GraphicsConstants.cPaint.setColor(Color.WHITE);
      GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
      GraphicsConstants.cPaint.setAlpha(160);
      canvas.drawRect(innerButton[offset], GraphicsConstants.cPaint);
      
      GraphicsConstants.drawGFX(gfxType, canvas,innerButton[offset].left,
            innerButton[offset].top, innerButton[offset].right,
            innerButton[offset].bottom,true, false, playfield.playfield, 0, 0);

      // Draw black border
      GraphicsConstants.cPaint.setColor(Color.BLACK);
      GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
      GraphicsConstants.cPaint.setStrokeWidth(GraphicsConstants.small_padding);
      GraphicsConstants.cPaint.setAlpha(255);
      canvas.drawRect(innerButton[offset], GraphicsConstants.cPaint);
   }
   
   public void setDimensions() {
      int newWidth=0, newSize_x, newSize_y, offsetX, offsetY; 
      if (GameConstants.classicEntry) {
         numberOfButtons = ButtonField.BUTTONS_CLASSIC_ENTRY;
         
         if (playfield.landscape) {
            columns = 4;
            rows = 3;
         } else {
            columns = 6;
            rows = 2;
         }
      } else {
         numberOfButtons = ButtonField.BUTTONS_QUICK_ENTRY;
         columns = 3;
         rows = 2;
      }
      // How much space is for one button?
      newSize_x = (width-(GraphicsConstants.padding*2))/columns;
      newSize_y = (height-(GraphicsConstants.padding*2))/rows;
      // Choose the smallest of both. This will be the size of the button.
      newWidth = (newSize_x > newSize_y) ? newSize_y : newSize_x;
      // Slots fill row-major at y*columns+x, and each layout used (4x3, 6x2, 3x2) gives exactly
      // numberOfButtons slots.
      for (int y=0; y < rows; y++) {
         for (int x=0; x < columns; x++) {
            // Main button
            button[y*columns+x].set(
                  xOffset+x*newSize_x+GraphicsConstants.padding,
                  yOffset+y*newSize_y+GraphicsConstants.padding,
                  xOffset+(x+1)*newSize_x,
                  yOffset+(y+1)*newSize_y);
            // Inner button
            offsetX = (newSize_x-newWidth)/2;
            offsetY = (newSize_y-newWidth)/2;

            innerButton[y*columns+x].set(xOffset+x*newSize_x+GraphicsConstants.small_padding+offsetX+GraphicsConstants.padding,
                  yOffset+y*newSize_y+GraphicsConstants.small_padding+offsetY+GraphicsConstants.padding,
                  xOffset+(x+1)*newSize_x-GraphicsConstants.small_padding-offsetX,
                  yOffset+(y+1)*newSize_y-GraphicsConstants.small_padding-offsetY);
         }
      }
   }
}
