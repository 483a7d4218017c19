/*
 * One recorded move, holding a cell, the value placed there and the move's sequence number, with
 * an 8-character text form used by MoveList.
 */
package com.prilelix.bimaru;

public class Move {
	public Coordinates coordinates;
	public int value;
	public int moveNumber;
	
	public Move() {
		init();
	}
	
	@Override
	public String toString() {
		String erg=String.valueOf(value);
		String moveN=String.valueOf(moveNumber);
		while (moveN.length() < 3) moveN="0"+moveN;
		// fromString reads the first 4 characters as coordinates, so, for example, value 2 and
		// move 7 end the string in "2007".
		erg=coordinates.toString()+erg+moveN; // move number padded to 3 digits
		return erg;
	}
	
	public boolean fromString(String s) {
		boolean succ=true;
		if (s.length()<8) succ=false;
		else succ=coordinates.fromString(s.substring(0,4));
		if (succ) {
			try {
				value=Integer.parseInt(s.substring(4,5));
				moveNumber=Integer.parseInt(s.substring(5,8));
			} catch (Exception e) {
				succ=false;
			}
		}
		// On any failure the coordinates and value are reset, but moveNumber keeps whatever it
		// held.
		if (!succ) clear();
		return succ;
	}
	
	public void set(int x, int y, int value, int moveNumber) {
		coordinates.set(x, y);
		this.value=value;
		this.moveNumber=moveNumber;		
	}
	
	public void init() {
		coordinates=new Coordinates();
		value=-1;
		moveNumber=-1;
	}
	
	public void clear() {
		coordinates.clear();
		value=-1;
	}
	
}
