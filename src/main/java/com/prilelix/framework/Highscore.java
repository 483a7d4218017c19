/*
 * Keeps a table of best scores with a fixed number of levels and ranks, where a lower score is
 * better and rank 0 is the best. Every slot starts at a default of 99 hours with the name "-".
 * Public lookups take a level starting at 1 and a rank starting at 0. storeScore inserts a result
 * in sorted order, and the table can be turned into a marked-up string and parsed back with
 * fromString, or saved to and restored from a Bundle.
 */
package com.prilelix.framework;

import android.os.Bundle;

public class Highscore {

	private int			levels;
	private int			numberOfScores;
	private final long defaultScore = 356400000L; // 99:0:0 
	
	private Score[][] 	score;
	
	public class Score {
		private long score;
		private String name;
		
		public Score() {
			this.reset();
		}
		public void reset() {
			score = defaultScore; 
			name = "-";
		}
		public Score(long score, String name) {
			this.score = score; 
			this.name = name;
		}
		public long getScore() {
			return score;
		}
		public String getName() {
			return name;
		}
		public void setScore(long score) {
			this.score = score;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	public Highscore(int levels, int rec) {
		this.levels = levels;
		this.numberOfScores = rec;
		score = new Score[levels][rec];
		for (int l=0; l<levels; l++) 
			for (int r=0; r<rec; r++) 
				score[l][r] = new Score();
	}
	
	public void reset() {
		for (int l=0; l<levels; l++) 
			for (int r=0; r<numberOfScores; r++) 
				score[l][r].reset();
	}

	public int getLevels() {
		return levels;
	}
	
	public int getNumberOfScores() {
		return numberOfScores;
	}
	
	public String getName(int level, int rank) {
		level = level-1;
		// Out-of-range requests give "" here and 0 in getScore, never an exception.
		if (level<0 || level>=levels || rank<0 || rank>=numberOfScores) return "";
		return score[level][rank].getName();
	}

	public long getScore(int level, int rank) {
		level = level-1;
		if (level<0 || level>=levels || rank<0 || rank>=numberOfScores) return 0;
		return score[level][rank].getScore();
	}
	
	public boolean fromString(String inStr) {
		
		boolean valid = true;
		// Every entry needs at least 12 characters of markers, so anything shorter cannot hold a
		// full table. Example: 5 levels by 10 ranks needs at least 600 characters.
		if (inStr.length()<levels*numberOfScores*12) {
			this.reset();
			return false;
		}
		
		String searchStringScore = "ßßßßß";
		String searchStringName  = "üüüüü";
		String breakStringScore  = "ßß";
		String breakStringName   = "üü";
		
		for (int l=0; l<levels && valid; l++) {
			for (int r=0; r<numberOfScores && valid; r++) {
				// Finds this entry's score marker. The digits after the score run up to the next
				// name marker, or to the end of the string. Example:
				// "ßßßßß0ßß0ßß61000üüüüü0üü0üü-" gives score 61000 and name "-".
				int breakDetect = inStr.indexOf(searchStringScore+String.valueOf(l)+breakStringScore+String.valueOf(r)+breakStringScore);
				if (breakDetect < 0)
					valid = false;
				else {
					int end = breakDetect+ (searchStringScore+String.valueOf(l)+breakStringScore+String.valueOf(r)+breakStringScore).length();
					int find = inStr.indexOf(searchStringName, end);					
					if (find<0) {
						find = inStr.length();
					}
					try {
						long sc = Long.parseLong(inStr.substring(end, find));
						score[l][r].setScore(sc);					
					} catch (Exception E) {
						valid = false;
					}
				}
				breakDetect = inStr.indexOf(searchStringName+String.valueOf(l)+breakStringName+String.valueOf(r)+breakStringName);
				if (breakDetect < 0)
					valid = false;
				else {
					int end = breakDetect+ (searchStringName+String.valueOf(l)+breakStringName+String.valueOf(r)+breakStringName).length();
					int find = inStr.indexOf(searchStringScore, end);
					// The name runs up to the next score marker, so the last entry's name runs to
					// the end of the string.
					if (find<0) find = inStr.length();
					String nm = inStr.substring(end, find);
					score[l][r].setName(nm);
				}
				
			}	
		}
		if (!valid) this.reset();
		return valid;
	}

	@Override
	public String toString() {
		String result = "";
		for (int l=0; l<levels; l++) {
			for (int r=0; r<numberOfScores; r++) {
				result += "ßßßßß"+String.valueOf(l)+"ßß"+String.valueOf(r)+"ßß"+String.valueOf(score[l][r].getScore());
				result += "üüüüü"+String.valueOf(l)+"üü"+String.valueOf(r)+"üü"+score[l][r].getName();
			}
		}
		return result;			
	}
	
	public void restoreState(Bundle savedInstanceState) {
		for (int l=0; l<levels; l++) {
			for (int r=0; r<numberOfScores; r++) {
				// A missing key gives 0 for the score and null for the name.
				score[l][r].setScore(savedInstanceState.getLong("Score"+String.valueOf(l)+String.valueOf(r)));
				score[l][r].setName(savedInstanceState.getString("Name"+String.valueOf(l)+String.valueOf(r)));
			}
		}
	}
	
	public Bundle saveState() {
		Bundle savedInstanceState = new Bundle();
		for (int l=0; l<levels; l++) {
			for (int r=0; r<numberOfScores; r++) {
				savedInstanceState.putLong("Score"+String.valueOf(l)+String.valueOf(r), score[l][r].getScore());
				savedInstanceState.putString("Name"+String.valueOf(l)+String.valueOf(r), score[l][r].getName());
			}
		}
		return savedInstanceState;
	}
	
	public boolean isHighscore(int level, long s) {
		level = level-1;
		if (level<0 || level>=levels) return false;
		// The result is compared only with the last rank. A tie counts as a highscore, which
		// matches storeScore, where a tie is placed ahead of the existing entry.
		if (s<=score[level][numberOfScores-1].getScore()) return true;
		return false;
	}

	public void storeScore(int level, long s, String name) {
		level = level-1;
		if (level<0 || level>=levels) return;
		for (int r=0; r<numberOfScores; r++) {
			// Skips the better entries until it reaches the first slot whose score is equal to or
			// worse than s. If s is worse than every entry, nothing is stored.
			if (s>score[level][r].getScore()) {
				continue;
			} else {
				// Shifts the lower entries down one slot, dropping the last. Example: [60,90,120]
				// with s=90 becomes [60,90(new),90(old)].
				for (int re=numberOfScores-1; re>r; re--) {
					score[level][re]=score[level][re-1];
				}
				score[level][r]=new Score(s, name);
				break;
			}
		}
	}
}
