package app.chat;

import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Maps each title's first character to one of a fixed list of labels. The last label, "#", catches
 * everything else.
 */
public class ContactSectionIndexer implements SectionIndexer {
  private static String NO_MATCH_LABEL = "#";
  private static String SECTION_LABELS[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "\u00d1", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", 
	                                         "\u0623", "\u0627", "\u0628", "\u062a", "\u062b", "\u062c", "\u062d", "\u062e", "\u062f", "\u0630", "\u0631", "\u0632", "\u0633", "\u0634", "\u0635", "\u0636", "\u0637", "\u0638", "\u0639", "\u063a", "\u0641", "\u0642", "\u0643", "\u0644", "\u0645", "\u0646", "\u0647", "\u0648", "\u064a", 
	                                         "#" };
  /**
   * DEFAULT_SECTION relies on "#" staying the last label.
   */
  private static int DEFAULT_SECTION = SECTION_LABELS.length - 1;
  
  private int itemCount;
  private int sectionStarts[];
  Collator collator;
  
  public ContactSectionIndexer(List<ListItem> items) {
    this.itemCount = items.size();

    // Initialize the collator with the current locale.
    collator = Collator.getInstance(Locale.getDefault());
    // PRIMARY strength ignores case and accents, so "a" and "á" both match "A".
    collator.setStrength(Collator.PRIMARY);

    buildIndex(items);
  }
  
  /**
   * get the section label associated with the item at this index
   * @param item - item in the list adapter
   * @return String item - section label
   */
  public String getSectionLabel(String item) {
    int sectionIndex = findSectionIndex(item);
    return SECTION_LABELS[sectionIndex];
  }
  
  /**
   * get the index of the map for this item
   * @param item - item in the list adapter
   * @return index - index of the item to use for section calculations
   */
  public int findSectionIndex(String item) {
    // Default to the no match label
    int sectionIndex = DEFAULT_SECTION;
    
    if (item != null) {
      // Remove leading and trailing spaces
      item = item.trim();
      
      // Titles that are empty or only whitespace go to "#".
      if (item.length() == 0) {
        // Default to no match label
        sectionIndex = DEFAULT_SECTION;
      } else {
        // Check the first character
        String itemLetter = String.valueOf(item.charAt(0));
        int itemLetterIndex = 0;
        int len = SECTION_LABELS.length;
        
        // Iterate the sections
        for (; itemLetterIndex < len; itemLetterIndex++) {
           // The first label in array order that compares equal wins.
           if (compareLabels(itemLetter, SECTION_LABELS[itemLetterIndex]) == 0) {
             sectionIndex = itemLetterIndex;
             break;
           }
          
           // Default to no match label
           if (itemLetterIndex == len - 1) {
             sectionIndex = DEFAULT_SECTION;
             break;
           }
        }
      }
    }
   
    return sectionIndex;
  }
  
  //
  // Do our best to index the items in the list
  //
  public void buildIndex(List<ListItem> items) {
	// Make a new array holding the first position of each section
    sectionStarts = new int[SECTION_LABELS.length];
    // -1 marks a section with no items until the fill pass below.
    Arrays.fill(sectionStarts, -1);

    // Count for each index in the items list
    int itemIndex = 0;

    // Iterate list
    for (ListItem item : items) {
      // Get section for current item
      int sectionIndex = findSectionIndex(item.getTitle());
        
      // start the section from this position
      if (sectionStarts[sectionIndex] == -1) {
        // Only the first row of each section is kept. This relies on the items being sorted so
        // that each section's rows are contiguous.
        sectionStarts[sectionIndex] = itemIndex;
      }
        
      // Increment itemIndex
      itemIndex++;
    }
    
    // Next, check for unused sections so we can fill in some references
    int prevSectionStart = -1;
    
    // An empty section takes the previous section's start, and leading empty sections stay -1.
    // Example: {-1,0,-1,3} becomes {-1,0,0,3}.
    for (int i = 0; i < sectionStarts.length; i++) {
      if (sectionStarts[i] == -1) {
        sectionStarts[i] = prevSectionStart;
      }
       
      prevSectionStart = sectionStarts[i];
    }
  }
  
  // The position here is the actual row position in the list.
  /* (non-Javadoc)
   * @see android.widget.SectionIndexer#getPositionForSection(int)
   */
  public int getPositionForSection(int section) {
    if (section < 0 || section >= SECTION_LABELS.length) {
      return -1;
    }
    
    // May be -1 for sections before the first non-empty one.
    return sectionStarts[section];
  }


  /* (non-Javadoc)
   * @see android.widget.SectionIndexer#getSectionForPosition(int)
   */
  public int getSectionForPosition(int position) {
    if (position < 0 || position >= itemCount) {
      return -1;
    }
    
    // binarySearch needs sectionStarts to be ascending. Example: starts {0,0,3} and position 2
    // give -3, so -(-3)-2 = 1.
    int index = Arrays.binarySearch(sectionStarts, position);
    
    // On a miss, use the section just before the insertion point
    if (index < 0) index = -index - 2;
    // Empty sections copy the previous start, so step back to the first section with this start
    while (index > 0 && sectionStarts[index - 1] == sectionStarts[index]) index--;
    return index;
  }

  /* (non-Javadoc)
   * @see android.widget.SectionIndexer#getSections()
   */
  public Object[] getSections() {
    return SECTION_LABELS;
  }

  /**
   * Does a section start at this position?
   * @param i - position to test for a section start
   * @return boolean true - a section starts here, false - no section starts here.
   */
  public boolean hasSection(int i){
    // Entries of -1 never match a real position.
    return (Arrays.binarySearch(sectionStarts, i) > -1);
  }
  
  /**
   * compares the first letter of a with the label b
   */
  protected int compareLabels(String a, String b) {
    // Only the first character is compared. An empty string becomes a space.
    String aLabel = (a.length() == 0) ? " " : a.substring(0, 1);
    String bLabel = b;
    return collator.compare(aLabel, bLabel);
  }
}
