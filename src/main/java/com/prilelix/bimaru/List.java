/*
 * Fixed-capacity list of up to 196 coordinate pairs whose slot objects are all created once and
 * then reused. Adding writes values into the next slot, removal shifts slots left, and shuffling
 * swaps values between slots.
 */
package com.prilelix.bimaru;

import java.util.Random;

public class List {
	Coordinates[] elements;
	private int numberOfElements;
	private final int MAX_ELEMENTS=196;
	private final Random random=new Random(); // used to shuffle list
	
	public List() {
		numberOfElements=0;
		elements=new Coordinates[MAX_ELEMENTS];
		for (int i=0; i<MAX_ELEMENTS; i++) elements[i]=new Coordinates();			
	}	
	
	public void clearList() {
		numberOfElements=0;
		for (int i=1; i<MAX_ELEMENTS; i++) elements[i].clear();			
	}
	
	/**
	 * The array never grows, so callers must keep the count below 196.
	 */
	public void addCoordinates(int x, int y) {
		elements[numberOfElements].set(x, y);
		numberOfElements++;
	}
	
	/**
	 * E.g. [A,B,C] with m=0 becomes [B,C,A], with A cleared and the count at 2.
	 */
	public void removeElementAt(int m) {
		// keep the removed object so no slot is shared after shifting
		Coordinates removed=elements[numberOfElements-1];
		if (m>=0 && m<numberOfElements-1) removed=elements[m];
		for (int i=m; i<numberOfElements-1; i++) elements[i]=elements[i+1];
		elements[numberOfElements-1]=removed;
		elements[numberOfElements-1].clear();
		numberOfElements--;
	}
	
	public int getNumberOfElements() {
		return numberOfElements;
	}
	
	/**
	 * Makes five times as many swaps as there are elements, each between two distinct random
	 * positions, and copies values so the slot objects stay in place.
	 */
	public void shuffleList() {
		if (numberOfElements<2) return;
		Coordinates temp =new Coordinates();
		for (int i=0; i<numberOfElements*5;i++) {
			int r1=Math.abs(random.nextInt() % numberOfElements);
			int r2=r1;
			while (r2==r1) r2=Math.abs(random.nextInt() % numberOfElements);
			temp.set(elements[r1].getX(),elements[r1].getY());
			elements[r1].set(elements[r2].getX(), elements[r2].getY());
			elements[r2].set(temp.getX(),temp.getY());
		}
	}
}
