/*
 * Holds a grid position and converts it to and from four characters: two zero-padded two-digit
 * numbers, e.g. (3,12) gives "0312".
 */
package com.prilelix.bimaru;

public class Coordinates {

   private int x=-1;
   private int y=-1;
   private boolean isSet=false;
   
   public String toString() {
      String xS,yS;
      xS = String.valueOf(x);
      yS = String.valueOf(y);
      if (xS.length() < 2) xS= "0" + xS;
      if (yS.length() < 2) yS= "0" + yS;
      return (xS + yS);
   }
   
   /**
    * Strings shorter than four characters clear the position. A non-numeric part returns false,
    * and x may already have been replaced by then.
    */
   public boolean fromString(String string) {
      if (string.length() < 4) {
         clear();
         return false;
      }
      String xS,yS;
      try {
         xS = string.substring(0,2);
         yS = string.substring(2,4);
         x = Integer.parseInt(xS);
         y = Integer.parseInt(yS);
         return true;
      } catch (Exception e) {
         return false;
      }
   }
   
   public void set(int x, int y) {
      this.x = x;
      this.y = y;
      isSet = true;
   }
   
   public int getX() {
      return x;
   }
   
   public int getY() {
      return y;
   }
   
   public void clear() {
      x = y = -1;
      isSet = false;
   }
}
