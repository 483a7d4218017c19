/*
 * Fixed-capacity stack of up to 980 preallocated Move slots that are reused rather than replaced,
 * and that can be written to and rebuilt from a string. addMove appends, popMove takes the newest
 * move back, and removeElementAt shifts later moves down.
 */
package com.prilelix.bimaru;

import java.util.Random;

public class MoveList {
	Move[] elements;
	private int numberOfElements;
	private final int MAX_ELEMENTS=980;
	private final Random random=new Random();
	
	public MoveList() {
		numberOfElements=0;
		elements=new Move[MAX_ELEMENTS];
		for (int i=0; i<MAX_ELEMENTS; i++) elements[i]=new Move();			
	}
	
	@Override
	public String toString() {
		// The format is a 3-digit count followed by 8 characters per move.
		String erg=String.valueOf(numberOfElements);
		while (erg.length()<3) erg="0"+erg;
		for (int i=0; i<numberOfElements;i++) erg+=elements[i].toString();
		return erg;
	}
	
	public boolean fromString(String s) {
		clearList();
		boolean succ=true;
		try {
			numberOfElements=Integer.parseInt(s.substring(0,3));
		} catch (Exception e) {
			succ=false;
		}
		
		//check total length of string
		if (s.length()!=3+(numberOfElements*8)) succ=false;
		// Each 8-character block is parsed into its slot, and the loop stops at the first bad
		// block. E.g. count "002" requires a string of exactly 3+16 = 19 characters.
		if (succ) for (int i=0; i<numberOfElements && succ==true; i++) 
			if (succ) succ=elements[i].fromString(s.substring(3+(i*8),3+((i+1)*8)));

		if (!succ) clearList(); // restore "cleanliness"

		return succ;
	}
	
	public void clearList() {
		numberOfElements=0;
		for (int i=1; i<MAX_ELEMENTS; i++) elements[i].clear();			
	}
	
	public void addMove(int x, int y, int value, int moveNumber) {
		elements[numberOfElements].set(x, y, value, moveNumber);
		numberOfElements++;
	}
	
	/**
	 * Returns -1 on an empty list, the same value a fresh Move holds as its number.
	 */
	public int getLastMoveNumber() {
		if (numberOfElements==0) return -1;
		return elements[numberOfElements-1].moveNumber;
	}
	
	/**
	 * The returned Move is still one of this list's slots and is overwritten by the next addMove,
	 * so callers must read it before adding again.
	 */
	public Move popMove() {
		if (numberOfElements>0) {
			numberOfElements--;
			return elements[numberOfElements];
		}
		else return null;
	}
	
	public void removeElementAt(int m) {
		// keep the removed object so no slot is shared after shifting
		Move removed=elements[numberOfElements-1];
		if (m>=0 && m<numberOfElements-1) removed=elements[m];
		for (int i=m; i<numberOfElements-1; i++) elements[i]=elements[i+1];
		elements[numberOfElements-1]=removed;
		elements[numberOfElements-1].clear();
		numberOfElements--;
	}
	
	public int getNumberOfElements() {
		return numberOfElements;
	}
	
}
