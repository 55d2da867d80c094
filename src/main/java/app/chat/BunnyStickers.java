/*
 * Supplies 22 bunny sticker names in a fixed order. EmojiPopup passes them, with the bunny image
 * key, to the fourth pager page's grid, so list position decides which grid cell shows each name.
 */
package app.chat;

import java.util.ArrayList;

public class BunnyStickers  {

    ArrayList<String> names;

    public ArrayList<String> getNames(){

        // Each call builds a fresh list and overwrites the field, so callers may change the
        // returned list without affecting later calls.
        names = new ArrayList<String>();
        names.add("bunnyredface9");
        names.add("bunny_count");
        names.add("bunnycleaningcar");
        names.add("bunny_crying");
        names.add("bunnydance");
        names.add("bunnyfootball");
        names.add("bunnyhead");
        names.add("bunnyheart");
        names.add("bunnyhug");
        names.add("bunnyjump");
        names.add("bunny_kickturtle");
        names.add("bunnyredface4");
        names.add("bunny_rain");
        names.add("bunnyredface");
        names.add("bunny_tongue_out");
        names.add("bunny_sleep");
        names.add("bunny_smash");
        names.add("bunnysmoking");
        names.add("bunnytea");
        names.add("bunnyflowerrun");
        names.add("bunnyno");
        names.add("bunnyzangoo");

        return names;
    }
}
