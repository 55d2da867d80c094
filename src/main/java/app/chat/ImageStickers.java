/*
 * Supplies 50 image sticker names. EmojiPopup hands them, with the sticker image key and in this
 * insertion order, to the second pager page's grid.
 */
package app.chat;

import java.util.ArrayList;

public class ImageStickers  {

    /**
     * Holds only the list from the latest getNames call; nothing else in this class reads it.
     */
    ArrayList<String> names;

    public ArrayList<String> getNames(){

        // Each call allocates and fills a new list, so repeated calls return independent lists
        // with nothing carried over between them.
        names = new ArrayList<String>();
        names.add("oneimg_05");
        names.add("twoimg_01");
        names.add("threeimg_03");
        names.add("fourimg_07");
        names.add("fivecrying");
        names.add("sixsunglasses");
        names.add("sevenimg_11");
        names.add("eightimg_06");
        names.add("nineimg_09");
        names.add("tenfurious");
        names.add("elevenhuh_cat");
        names.add("twelveno");
        names.add("thirteenbeach");
        names.add("fourteenbeach_jenny");
        // Entries are kept in the order added, with no sorting, so moving a line moves that name
        // within the returned list.
        names.add("img_04");
        names.add("ballons");
        names.add("cake");
        names.add("congrats");
        names.add("funnyfaces");
        names.add("hurryup");
        names.add("laugh");
        names.add("shocked");
        names.add("sketch_04");
        names.add("sketch_05");
        names.add("sketch_13");
        names.add("aimg_08");
        names.add("bhole");
        names.add("cimg_10");
        names.add("djenny_eating");
        names.add("ejennytired");
        names.add("fjenny_cool");
        names.add("gjenny_dumbells");
        names.add("hangry");
        names.add("iimg_02");
        names.add("jangrywithfist");
        names.add("ktiger");
        names.add("mrain");
        names.add("lmonkey");
        names.add("nrunning_jenny");
        names.add("byebye");
        names.add("confused");
        names.add("dancing");
        names.add("hug");
        names.add("kiss");
        names.add("mockery");
        names.add("sketch_01");
        names.add("sketch_08");
        names.add("sketch_12");
        names.add("what");
        names.add("yeah");

        return names;
    }
}
