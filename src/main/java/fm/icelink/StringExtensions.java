/*
 * Splits text on the newline character (10), trims each line, and drops lines left empty, so
 * "a\r\n\n b" gives ["a", "b"].
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ListHelper;
import app.chat.Strings;

class StringExtensions
{
    public static String[] splitAndClean(
            String source)
    {
        ArrayList<String> lines = ListHelper.copy(Strings.split(source, new char[] { (char)10 }));

        for (int i = 0; i < ListHelper.size(lines); i++)
        {
            ListHelper.asList(lines).set(i, ((String) ListHelper.asList(lines).get(i)).trim());

            if (Strings.isNullOrEmpty((String) ListHelper.asList(lines).get(i)))
            {
                ListHelper.removeAt(lines, i);
                // Stepping back one keeps the index on the element that moved into this slot after
                // the removal.
                i--;
            }
        }

        return lines.toArray(new String[0]);
    }

    public StringExtensions() {}
}
