/*
 * Holds the shared paints, drawables, padding values and scratch objects used to render the game
 * board, plus the static routines that draw into a Canvas with them. init must run first: it
 * creates the paints, loads the drawables, decodes the water bitmap and scales the padding by
 * screen density, and the drawing methods read these fields. drawGFX paints one grid cell, laying
 * a slice of the water picture or a white fill under it and handing ship ends and the diamond to
 * drawTriangle. drawRadar animates a sweep whose angle persists between calls. All state is
 * static, so one set of resources is shared by every caller.
 */
package com.prilelix.bimaru;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GraphicsConstants {
	
	public static final Typeface FONT_SMALLMONO = Typeface.create("Courier",Typeface.NORMAL);
	public static final Typeface FONT_BIGMONO = Typeface.create("Courier",Typeface.BOLD);
	
	public static final int  BASECOLOR = 0;
	public static final int HIGHLIGHTCOLOR = 1;

	public static int padding=4;
	public static int small_padding=2;
	/**
	 * Display density scale factor, read in init and used there to convert the padding values from
	 * dp to pixels.
	 */
	private static float density;
	
	/**
	 * Scratch objects reused across calls so drawing does not allocate a new Path or Rect each
	 * frame; each is created lazily on first use.
	 */
	private static Path path;
	private static Rect dBSource;
	private static Rect dBDest;
	
	public static boolean paintRequestValid=false;
	public static int lastStatusPainted;
	
	public static Drawable water;
	public static Drawable battleship;
	public static Drawable radar;
	public static Drawable fireworks;
	public static Bitmap waterBitmap;
	public static Paint cPaint;
	public static Paint highlightPaint; // used for highlight color
	public static Drawable columnArrow;
	public static Drawable rowArrow;
	public static Drawable undoArrow;
	/**
	 * Beam angle in radians, kept below 2π and carried from one drawRadar call to the next.
	 */
	private static float progress=0; // used for radar
	
	/**
	 * Draws the whole bitmap unscaled with its top-left corner at (x,y); source and destination
	 * rects have the same size, so no stretching occurs.
	 */
	public static void drawBitmap(Canvas c, Bitmap b, int x, int y, Paint p){
		if (dBSource==null) {
			dBSource=new Rect();
			dBDest=new Rect();
		}
		dBSource.set(0, 0,b.getWidth(), b.getHeight());
		dBDest.set(x, y,x+b.getWidth(), y+b.getHeight());
		c.drawBitmap(b, dBSource, dBDest, p);
	}
	
	public static void drawRadar(String msg, Canvas canvas,int x, int y, int x2, int y2){
		radar.setBounds(x, y, x2, y2);
		radar.draw(canvas);
		int width=x2-x;
		int centerX=x+width/2;
		int height=y2-y;
		int centerY=y+height/2;
		int stepX=width/6;
		int radarSteps=80;
		float startProgress=progress;
		cPaint.setStrokeWidth(5);
		cPaint.setColor(Color.GREEN);
		for (int i=0; i<radarSteps ; i++){ // draw fading radarbeam
			cPaint.setAlpha(i*2);
			progress=(float)(progress+0.015);
			if (progress>=2*Math.PI) progress=0;
			canvas.drawLine(centerX, centerY, (float)(centerX+Math.cos(progress)*width/2.0), (float)(centerY+Math.sin(progress)*height/2.0), cPaint);
		}
		cPaint.setColor(Color.BLACK);
		for (int i=0; i<255 ; i++){ // draw cover
			cPaint.setAlpha(130-i/2);
			progress=(float)(progress+0.015);
			if (progress>=2*Math.PI) progress=0;
			canvas.drawLine(centerX, centerY, (float)(centerX+Math.cos(progress)*width/2.0), (float)(centerY+Math.sin(progress)*height/2.0), cPaint);
		}
		// Discards the 335 steps taken above, so each call turns the sweep by only 0.1 rad.
		progress=startProgress+0.1f;
		if (progress>=2*Math.PI) progress=0;
		cPaint.setColor(Color.GREEN);
		cPaint.setTextAlign(Paint.Align.LEFT);
		// Text height follows the box: a thirtieth of its height, but never below 10.
		cPaint.setTextSize(Math.max(10, height/30));
			cPaint.setTypeface(FONT_SMALLMONO);
		cPaint.setStrokeWidth(1);
		cPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cPaint.setAlpha(255);
		Paint.FontMetrics fontMetrics=cPaint.getFontMetrics();
		// ascent is negative, so subtracting ascent+descent places the baseline where the glyphs
		// sit vertically centered; the x offset centers the measured width.
		canvas.drawText(msg, x+(width-cPaint.measureText(msg))/2, y+(height-(fontMetrics.ascent+fontMetrics.descent))/2, cPaint);
	}
		
	/**
	 * Fills a shape built in the reused path, using the color and style the caller already set on
	 * cPaint. LEFT and RIGHT give a triangle whose apex is the middle of the left or right edge
	 * and whose base is the opposite edge; UP and DOWN do the same vertically; SUB gives a diamond
	 * touching the midpoint of each side. Any other type draws the empty path.
	 */
	private static void drawTriangle(int type,Canvas canvas, int x, int y, int x2, int y2){
		if (path==null) {
			path= new Path();			
		}
		else {
			path.reset();
		}
		
		if (type==GameConstants.LEFT){ // left down
		    path.setFillType(Path.FillType.EVEN_ODD);
		    path.moveTo(x,Math.round((float)(y2-y)/2)+y);
		    path.lineTo(x2,y);
		    path.lineTo(x2,y2);
		    path.close();
		}
		else if (type==GameConstants.RIGHT){ // right down
		    path.setFillType(Path.FillType.EVEN_ODD);
		    path.moveTo(x2,Math.round((float)(y2-y)/2)+y);
		    path.lineTo(x,y);
		    path.lineTo(x,y2);
		    path.close();
		}
		else if (type==GameConstants.UP){ // left up
		    path.setFillType(Path.FillType.EVEN_ODD);
		    path.moveTo(x+Math.round((float)(x2-x)/2),y);
		    path.lineTo(x,y2);
		    path.lineTo(x2,y2);
		    path.close();
		}
		else if (type==GameConstants.DOWN){ // right up
		    path.setFillType(Path.FillType.EVEN_ODD);
		    path.moveTo(x+Math.round((float)(x2-x)/2),y2);
		    path.lineTo(x,y);
		    path.lineTo(x2,y);
		    path.close();
		}
		else if (type==GameConstants.SUB){ // diamond
		    path.setFillType(Path.FillType.WINDING);
		    path.moveTo(x+Math.round( (float)(x2-x)/2),y);
		    path.lineTo(x2,y+Math.round((float)(y2-y)/2));
		    path.lineTo(x+Math.round((float)(x2-x)/2),y2);
		    path.lineTo(x,y+Math.round((float)(y2-y)/2));
		    path.close();
		}
		canvas.drawPath(path, cPaint);
	}
	
	
	/**
	 * Starts at textSize minus 0.5, rounded (20.7 starts at 20), and lowers the size one unit at a
	 * time until text measured with paint fits maxwidth; paint is left set to the returned size.
	 */
	public static int calculateTextSize(float maxwidth, float textSize, Paint paint, String text) {
		int size=Math.round(textSize-0.5f);
		paint.setTextSize(size);
		while (paint.measureText(text)>maxwidth) {
			size--;
			paint.setTextSize(size);		
		}
		return size;
	}
	
	public static void highlight(Canvas canvas, int x, int y, int x2, int y2) {
		// Outline thickness is a tenth of the box width in whole pixels, e.g. a box 45 px wide
		// gives 4.
		highlightPaint.setStrokeWidth((x2-x)/10);
		canvas.drawRect(x, y, x2, y2, GraphicsConstants.highlightPaint);
	}	
		
	/**
	 * Paints one cell, where (x,y)-(x2,y2) is the field and the symbol goes in a square fitted
	 * inside it. For non-EMPTY types the background is this cell's slice of the water picture when
	 * color is set, or white otherwise; EMPTY leaves the background untouched. The symbol is light
	 * gray when highlighted and dark gray otherwise.
	 */
	public static void drawGFX(int type,Canvas canvas, int x, int y, int x2, int y2,boolean color,boolean highlight,Grid grid,int columnNumber,int rowNumber){
		// outer bounds of the field, used for the background
		int fieldX=x;
		int fieldY=y;
		int fieldX2=x2;
		int fieldY2=y2;
		// For shipwhich is not at the border of a rectangle
		int gfxDistance=1; 
		x=x+gfxDistance;
		y=y+gfxDistance;
		x2=x2-gfxDistance;
		y2=y2-gfxDistance;			

		int dx=x2-x;
		int dy=y2-y;
		// Squares the symbol area by centering the shorter side along the longer one. E.g. a field
		// of 0..50 by 0..40 becomes 1..49 by 1..39 after the inset, so dx is 48 and dy is 38; x
		// moves by 5 to 6 and x2 becomes 44.
		if (dx>dy) {
			x+=(dx-dy)/2;
			x2=x+dy;
		}
		else if (dx<dy){
			y+=(dy-dx)/2;
			y2=y+dx;
		}
		// These steps make the square's side a multiple of 4, so the quarter insets below come out
		// whole. Continuing the example, side 38 leaves remainder 2, so x moves to 8 and y to 3,
		// giving a 36 px square.
		if ((x2-x)%4>2) {
			x2--;
			y2--;
		}
		
		x+=(x2-x)%4;
		y+=(y2-y)%4;
		
		cPaint.setAlpha(255);
		
		cPaint.setStyle(Paint.Style.FILL);		
		if ((type!=GameConstants.EMPTY)){ // not blank
			if (color){
				cPaint.setColor(Color.BLUE);
				// The water drawable's intrinsic size is split into grid.columns by grid.rows
				// tiles, and this cell's tile is stretched over the whole field, so neighbouring
				// cells together show one continuous picture.
				int bitmapW=GraphicsConstants.water.getIntrinsicWidth()/grid.columns;
				int bitmapH=GraphicsConstants.water.getIntrinsicHeight()/grid.rows;
				RectF dest=new RectF(fieldX,fieldY,fieldX2,fieldY2);
				Rect source=new Rect(bitmapW*columnNumber,bitmapH*rowNumber,bitmapW*(columnNumber+1),bitmapH*(rowNumber+1));
				canvas.drawBitmap(waterBitmap, source, dest, null);
			}
			else {
				cPaint.setColor(Color.WHITE);
				canvas.drawRect(fieldX, fieldY, fieldX2, fieldY2, cPaint);
			}
		}
		
		if (highlight){
			cPaint.setColor(Color.LTGRAY);			
		}
		else {
			cPaint.setColor(Color.DKGRAY);
		}
		
		if (type==GameConstants.CENTER){ // full rect
			canvas.drawRect(x,y,x2,y2,cPaint);
		}
		
		else if (type==GameConstants.TENTATIVE){ // circle
			// Insets a quarter of the side from each edge, leaving a centered square half the
			// size.
			float off=(float)(x2-x)/4;
			float off2=(float)(y2-y)/4;
			canvas.drawRect(x+Math.round(off),y+Math.round(off2),x2-Math.round(off),y2-Math.round(off2),cPaint);			
		}
		
		else if (type==GameConstants.LEFT){ // left bottom corner is not painted
			drawTriangle(type,canvas,x,y,x2,y2);
		}
		
		else if (type==GameConstants.RIGHT){ // right bottom corner is not painted
			drawTriangle(type,canvas,x,y,x2,y2);
		}
		
		else if (type==GameConstants.UP){ // left upper corner is not painted
			drawTriangle(type,canvas,x,y,x2,y2);
		}
		
		else if (type==GameConstants.DOWN){ // right upper corner is not painted
			drawTriangle(type,canvas,x,y,x2,y2);
		}
		
		else if (type==GameConstants.SUB){ // diamond
			drawTriangle(type,canvas,x,y,x2,y2);
		}
		
		else if (type==GameConstants.FILL_COLUMN){ // column arrow
			// Arrow icons keep a 2 px margin inside the square.
			columnArrow.setBounds(x+2,y+2,x2-2,y2-2);
			columnArrow.draw(canvas);
		}
		
		else if (type==GameConstants.FILL_ROW){ // row arrow
			rowArrow.setBounds(x+2,y+2,x2-2,y2-2);
			rowArrow.draw(canvas);
		}
		
		else if (type==GameConstants.UNDO){ // undo arrow
			undoArrow.setBounds(x+2,y+2,x2-2,y2-2);
			undoArrow.draw(canvas);
		}
	
	}


  /**
   * Must run before any drawing method, because those methods read the paints and drawables that
   * are created here and stay null until then.
   */
  public static void init(Context context) {
	    cPaint = new Paint();
	    cPaint.setAntiAlias(true);

	    highlightPaint=new Paint();
	    highlightPaint.setAntiAlias(true);
	    highlightPaint.setStyle(Paint.Style.STROKE);
	    highlightPaint.setStrokeWidth(padding);
	    // The cyan-to-blue gradient mirrors every 5 paddings along the diagonal, giving the
	    // outline bands. It uses padding as it stands at this point, before padding is rescaled at
	    // the end of init.
	    highlightPaint.setShader(new LinearGradient(0, 0, padding*5, padding*5, Color.rgb(0, 255, 255), Color.rgb(0, 150, 255), Shader.TileMode.MIRROR));
	    
	    density=context.getResources().getDisplayMetrics().density;

	    water=context.getResources().getDrawable(R.drawable.water2);
	    columnArrow=context.getResources().getDrawable(R.drawable.column);
	    columnArrow.setDither(true);
	    rowArrow=context.getResources().getDrawable(R.drawable.row);
	    rowArrow.setDither(true);
	    undoArrow=context.getResources().getDrawable(R.drawable.undo);
	    undoArrow.setDither(true);
	    battleship=context.getResources().getDrawable(R.drawable.background);
	    battleship.setDither(true);
	    
	    radar=context.getResources().getDrawable(R.drawable.bradar);
	     radar.setDither(true);
	    fireworks=context.getResources().getDrawable(R.drawable.fireworks2);
	    fireworks.setDither(true);
		// If decoding water2 throws or runs out of memory, the smaller water3 is decoded instead.
		try {
			waterBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.water2);
		} catch (Exception | OutOfMemoryError e) {
			Log.i("FindTheShips","Not enough Memory for GFX decoding - using smaller pic instead");		
			waterBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.water3);
		}
	    
	    // Converts dp to pixels, rounding to the nearest value: density 2.0 gives padding 8 and
	    // small_padding 4, and density 1.5 gives 6 and 3.
	    padding=(int) (4*density+0.5f);
	    small_padding=(int) (2*density+0.5f);
	  }

}
