package app.chat;

import java.util.ArrayList;

/**
 * Names of the wallpaper drawables (res/drawable/mypic1 .. mypic24; mypic24 is the chat
 * default), in the order the wallpaper grid shows them.
 */
public class MyPicList {

    public ArrayList<String> getPicNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 1; i <= 24; i++) {
            names.add("mypic" + i);
        }
        return names;
    }
}
