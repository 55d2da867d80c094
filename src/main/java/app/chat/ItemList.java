/*
 * Pairs a list of ListItem objects with a list of names. The constructor keeps the caller's list
 * references, so later changes to those lists show through both getters.
 */
package app.chat;

import java.util.ArrayList;
import java.util.List;

public class ItemList
{
    List<ListItem> items;
    ArrayList<String> names;
    
    public List<ListItem> getItems()
    {
      return items;
    }
    
    public ArrayList<String> getNames()
    {
      return names;
    }

    public ItemList(List<ListItem> items, ArrayList<String> names)
    {
      this.items = items;
      this.names = names;
    } 
}
