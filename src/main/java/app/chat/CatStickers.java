/*
 * Supplies 25 cat sticker names in a fixed order. EmojiPopup hands them, with the local image key,
 * to the third pager page, and the insertion order here is kept in the list it receives.
 */
package app.chat;

import java.util.ArrayList;

public class CatStickers {
    ArrayList<String> names;

    public ArrayList<String> getNames(){

        // A new list is built on every call and replaces the field. The field therefore mirrors
        // only the last returned list, and repeated calls never pile up duplicate names.
        names = new ArrayList<String>();
        names.add("catphoneanswer");
        names.add("cat_available");
        names.add("cat_marryme");
        names.add("catmirror");
        names.add("cat_imissyou");
        names.add("cat_smashiphone");
        names.add("catsms");
        names.add("catschool");
        names.add("cattvscared");
        names.add("catburger");
        names.add("cat_love");
        names.add("cat_sayhi");
        names.add("cat_birthday");
        names.add("cat_congrats");
        names.add("cat_crying");
        names.add("cat_angry");
        names.add("cat_thumbdown");
        names.add("cat_running");
        names.add("cat_dance");
        names.add("cat_dream");
        names.add("cat_sleep");
        names.add("cat_hug");
        names.add("cat_laughing");
        names.add("cat_popcorn");
        names.add("cat_thumbup");

        return names;
    }
}
