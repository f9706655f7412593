/*
 * Holds a fixed number of high-score rows ranked from highest down and inserts new scores in
 * place. It writes the rows to and reads them from record storage one rank at a time, using
 * 1-based ranks in storage and 0-based slots in entries.
 */
package unnamed;

import java.util.Vector;

public final class ScoreTable {

	static final class HighScoreEntry {
		public int score;
		public int level;

		HighScoreEntry(int score, int level) {
			this.score = score;
			this.level = level;
		}
	}

	public ScoreTable(int capacity) {
		entries = new Vector();
		size = capacity;
		// setSize already fills size null slots, and the inserts below push those to the back, so
		// entries ends up twice as long. Every method here reads only the first size slots.
		entries.setSize(size);
		// one shared empty entry fills every slot
		HighScoreEntry entry = new HighScoreEntry(0, 0);
		for (int i = 0; i < size; i++)
			entries.insertElementAt(entry, i);

	}

	public final void insertScore(int score, int level) {
		HighScoreEntry placementEntry;
		HighScoreEntry entry = new HighScoreEntry(score, level);
		HighScoreEntry nextEntry = null;
		for (int i = 0; i < size; i++) {
			placementEntry = (HighScoreEntry)entries.elementAt(i);
			// The comparison is strictly lower, so a tie goes below the older equal score: with
			// rows 90, 50, 0, a new 50 lands at index 2. A score that is not above any row is
			// dropped.
			if (placementEntry.score < entry.score) {
				// shift lower entries down by one and drop the last
				for (int j = size - 1; j > i; j--) {
					nextEntry = (HighScoreEntry)entries.elementAt(j - 1);
					entries.setElementAt(nextEntry, j);
				}

				entries.setElementAt(entry, i);
				return;
			}
		}

	}

	public final void saveToStore() {
		HighScoreEntry entry = null;
		for (int i = 0; i < size; i++) {
			entry = (HighScoreEntry)entries.elementAt(i);
			if (entry != null)
				try {
					// Each rank is saved on its own and a failure is ignored, so the remaining
					// ranks are still written.
					RmsStorage.saveHiscore(i + 1, entry.score, entry.level);
				} catch (Exception e) {
				}
		}

	}

	public final void loadFromStore() {
		HighScoreEntry currentEntry = null;
		String entryText = null;
		String levelStr = null;
		String scoreStr = null;
		int level = 0;
		int score = 0;
		for (int i = 0; i < size; i++)
			try {
				entryText = RmsStorage.getHiscore(i + 1);
				if (entryText != null && entryText.length() > 0) {
					// The stored text is the level, a colon, then the score: "3:1200" gives level
					// 3 and score 1200. Text without a colon, or with non-digits, throws and
					// leaves that slot as it was.
					levelStr = entryText.substring(0, entryText.indexOf(":"));
					scoreStr = entryText.substring(entryText.indexOf(":") + 1);
					level = Integer.parseInt(levelStr);
					score = Integer.parseInt(scoreStr);
					currentEntry = new HighScoreEntry(score, level);
				} else {
					currentEntry = new HighScoreEntry(0, 0);
				}
				entries.setElementAt(currentEntry, i);
			} catch (Exception e) {
			}

	}

	public final int getMaxScore() {
		int max = 0;
		HighScoreEntry placementEntry = null;
		for (int i = 0; i < size; i++) {
			placementEntry = (HighScoreEntry)entries.elementAt(i);
			if (placementEntry != null && placementEntry.score > max)
				max = placementEntry.score;
		}

		return max;
	}

	public final int getMaxLevel() {
		int max = 0;
		HighScoreEntry placementEntry = null;
		for (int i = 0; i < size; i++) {
			placementEntry = (HighScoreEntry)entries.elementAt(i);
			if (placementEntry != null && placementEntry.level > max)
				max = placementEntry.level;
		}

		return max;
	}

	public final int getCapacity() {
		return 0;
	}

	public final int getOffset() {
		return 0;
	}

	public Vector entries;
	public int size;
}
