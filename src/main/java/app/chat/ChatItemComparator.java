package app.chat;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The Class ChatItemComparator.
 */
public class ChatItemComparator  implements Comparator {

	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTitle((ListItem) lhs, (ListItem) rhs);
	}

	
	/**
	 * Compare by title.
	 *
	 * @param lhs the lhs
	 * @param rhs the rhs
	 * @return the int
	 */
	public int compareByTitle(ListItem lhs, ListItem rhs) {
		// do an IgnoreCaseComparator...
		if (lhs.getTitle() == null || rhs.getTitle() == null) {
			// Returns -1 whenever either title is null, whichever side holds it.
			return -1;
		} else {

			Collator c = Collator.getInstance(Locale.getDefault());
			// Strength 0 is Collator.PRIMARY, which ignores case and accents, so "ana" equals
			// "Ána".
			c.setStrength(0);
			return c.compare(lhs.getTitle(), rhs.getTitle());
		}
	}

}
