package app.chat;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSectionIndexerTest {
    /** Rows of a sorted list whose letters leave sections empty still get their own letter. */
    @Test
    public void aRowGetsTheSectionOfItsOwnLetter() {
        List<ListItem> items = new ArrayList<ListItem>();
        for (String name : new String[] {"Anna", "Ben", "Dora"})
            items.add(new ChatGroup(name, "", "", false, 0, "", null, "", "", "", "", 0.0, 0.0, false));
        ContactSectionIndexer indexer = new ContactSectionIndexer(items);
        Object[] labels = indexer.getSections();
        assertEquals("A", labels[indexer.getSectionForPosition(0)]);
        assertEquals("B", labels[indexer.getSectionForPosition(1)]);
        assertEquals("D", labels[indexer.getSectionForPosition(2)]);
    }
}
