/*
 * Holds two parallel sequences of 81 entries each: names from getNames and Emoji objects in
 * peopleEmojis. The name at index i embeds the hex code point of peopleEmojis[i], as emoji_1f604
 * does with 0x1f604. EmojiPopup passes both to the first pager page, so a grid cell's name and the
 * emoji it inserts share an index. miscEmojis is a separate six-entry array with no matching name
 * list.
 */
package app.chat;

import java.util.ArrayList;

public class PeopleEmojis  {

    /**
     * Overwritten on every getNames call, so it holds only the newest list.
     */
    ArrayList<String> names;

    /**
     * Keeping this list's length and order equal to peopleEmojis keeps index i of each pointing at
     * the same code point, since EmojiPopup hands both to the same grid.
     */
    public ArrayList<String> getNames(){


        // The list is created per call, so all 81 adds run each time getNames is invoked, not once
        // per class.
        names = new ArrayList<String>();
        names.add("emoji_1f604");
        names.add("emoji_1f60d");
        names.add("emoji_1f60b");
        names.add("emoji_1f612");
        names.add("emoji_1f61e");
        names.add("emoji_1f33a");
        names.add("emoji_1f337");
        names.add("emoji_1f44b");
        names.add("emoji_1f44d");
        names.add("emoji_1f494");
        names.add("emoji_1f496");
        names.add("emoji_1f352");
        names.add("emoji_1f444");
        // Four-digit names such as this one pair with code points below 0x10000, which the array
        // builds with fromChar.
        names.add("emoji_2600");
        names.add("emoji_1f319");
        names.add("emoji_1f382");
        names.add("emoji_1f388");
        names.add("emoji_1f3b8");
        names.add("emoji_1f3b9");
        names.add("emoji_1f3be");
        names.add("emoji_1f3ca");
        names.add("emoji_2708");
       names.add("emoji_1f420");
        names.add("emoji_1f451");
        names.add("emoji_1f479");
        names.add("emoji_1f485");
        names.add("emoji_1f4d8");
        names.add("emoji_1f557");
        names.add("emoji_1f640");
        names.add("emoji_1f64c");
        names.add("emoji_1f6a6");
        // Index 31 here is emoji_2757, matching the fromChar entry at the same array index.
        names.add("emoji_2757");
        names.add("emoji_1f303");
        names.add("emoji_1f30d");
        names.add("emoji_1f35f");
        names.add("emoji_1f368");
        names.add("emoji_1f389");
        names.add("emoji_1f3c9");
        names.add("emoji_1f431");
        names.add("emoji_1f46b");
        names.add("emoji_1f473");
        names.add("emoji_1f61b");
        names.add("emoji_1f607");
        names.add("emoji_1f61c");
        // emoji_263a at index 44 pairs with fromChar((char) 0x263a), the same single-char path
        // used for 2600.
        names.add("emoji_263a");
        names.add("emoji_1f614");
        names.add("emoji_1f634");
        names.add("emoji_1f630");
        names.add("emoji_1f44f");
        names.add("emoji_1f44e");
        names.add("emoji_1f493");
        names.add("emoji_1f613");
        names.add("emoji_1f633");
        names.add("emoji_1f621");
        names.add("emoji_1f307");
        names.add("emoji_1f308");
        // Two four-digit entries in a row, 26c5 and 2601, sit at indices 56 and 57 in both
        // sequences.
        names.add("emoji_26c5");
        names.add("emoji_2601");
        names.add("emoji_1f344");
        names.add("emoji_1f345");
        names.add("emoji_1f384");
        names.add("emoji_1f3c0");
        names.add("emoji_1f46e");
        names.add("emoji_1f472");
        names.add("emoji_1f484");
        names.add("emoji_1f487");
        names.add("emoji_1f491");
        names.add("emoji_1f4dd");
        names.add("emoji_1f638");
        names.add("emoji_1f639");
        names.add("emoji_1f6be");
        names.add("emoji_260e");
        names.add("emoji_2753");
        names.add("emoji_26d4");
        names.add("emoji_1f4a4");
        names.add("emoji_1f4aa");
        names.add("emoji_1f4bf");
        names.add("emoji_1f511");
        names.add("emoji_2614");
        names.add("emoji_270f");
        // Last entry, at index 80. Any name added after it needs a code point added at the same
        // index in peopleEmojis.
        names.add("emoji_1f486");

        return names;
    }

    /**
     * Built once when the class loads and shared by every caller; the array reference is final but
     * its elements can still be replaced. Code points above 0xFFFF use fromCodePoint and give
     * two-char strings. The eleven below that use fromChar with a cast and give one char each, so
     * 0x2600 yields a length-1 string while 0x1f604 yields length 2.
     */
    public final static Emoji[] peopleEmojis = new Emoji[]{
            Emoji.fromCodePoint(0x1f604),
            Emoji.fromCodePoint(0x1f60d),
            Emoji.fromCodePoint(0x1f60b),
            Emoji.fromCodePoint(0x1f612),
            Emoji.fromCodePoint(0x1f61e),
            Emoji.fromCodePoint(0x1f33a),
            Emoji.fromCodePoint(0x1f337),
            Emoji.fromCodePoint(0x1f44b),
            Emoji.fromCodePoint(0x1f44d),
            Emoji.fromCodePoint(0x1f494),
            Emoji.fromCodePoint(0x1f496),
            Emoji.fromCodePoint(0x1f352),
            Emoji.fromCodePoint(0x1f444),
            Emoji.fromChar((char) 0x2600),
            Emoji.fromCodePoint(0x1f319),
            Emoji.fromCodePoint(0x1f382),
            Emoji.fromCodePoint(0x1f388),
            Emoji.fromCodePoint(0x1f3b8),
            Emoji.fromCodePoint(0x1f3b9),
            Emoji.fromCodePoint(0x1f3be),
            Emoji.fromCodePoint(0x1f3ca),
            Emoji.fromChar((char) 0x2708),
            Emoji.fromCodePoint(0x1f420),
            Emoji.fromCodePoint(0x1f451),
            Emoji.fromCodePoint(0x1f479),
            Emoji.fromCodePoint(0x1f485),
            Emoji.fromCodePoint(0x1f4d8),
            Emoji.fromCodePoint(0x1f557),
            Emoji.fromCodePoint(0x1f640),
            Emoji.fromCodePoint(0x1f64c),
            Emoji.fromCodePoint(0x1f6a6),
            Emoji.fromChar((char) 0x2757),
            Emoji.fromCodePoint(0x1f303),
            Emoji.fromCodePoint(0x1f30d),
            Emoji.fromCodePoint(0x1f35f),
            Emoji.fromCodePoint(0x1f368),
            Emoji.fromCodePoint(0x1f389),
            Emoji.fromCodePoint(0x1f3c9),
            Emoji.fromCodePoint(0x1f431),
            Emoji.fromCodePoint(0x1f46b),
            Emoji.fromCodePoint(0x1f473),
            Emoji.fromCodePoint(0x1f61b),
            Emoji.fromCodePoint(0x1f607),
            Emoji.fromCodePoint(0x1f61c),
            Emoji.fromChar((char) 0x263a),
            Emoji.fromCodePoint(0x1f614),
            Emoji.fromCodePoint(0x1f634),
            Emoji.fromCodePoint(0x1f630),
            Emoji.fromCodePoint(0x1f44f),
            Emoji.fromCodePoint(0x1f44e),
            Emoji.fromCodePoint(0x1f493),
            Emoji.fromCodePoint(0x1f613),
            Emoji.fromCodePoint(0x1f633),
            Emoji.fromCodePoint(0x1f621),
            Emoji.fromCodePoint(0x1f307),
            Emoji.fromCodePoint(0x1f308),
            Emoji.fromChar((char) 0x26c5),
            Emoji.fromChar((char) 0x2601),
            Emoji.fromCodePoint(0x1f344),
            Emoji.fromCodePoint(0x1f345),
            Emoji.fromCodePoint(0x1f384),
            Emoji.fromCodePoint(0x1f3c0),
            Emoji.fromCodePoint(0x1f46e),
            Emoji.fromCodePoint(0x1f472),
            Emoji.fromCodePoint(0x1f484),
            Emoji.fromCodePoint(0x1f487),
            Emoji.fromCodePoint(0x1f491),
            Emoji.fromCodePoint(0x1f4dd),
            Emoji.fromCodePoint(0x1f638),
            Emoji.fromCodePoint(0x1f639),
            Emoji.fromCodePoint(0x1f6be),
            Emoji.fromChar((char) 0x260e),
            Emoji.fromChar((char) 0x2753),
            Emoji.fromChar((char) 0x26d4),
            Emoji.fromCodePoint(0x1f4a4),
            Emoji.fromCodePoint(0x1f4aa),
            Emoji.fromCodePoint(0x1f4bf),
            Emoji.fromCodePoint(0x1f511),
            Emoji.fromChar((char) 0x2614),
            Emoji.fromChar((char) 0x270f),
            Emoji.fromCodePoint(0x1f486),

    };

    /**
     * Six further emojis, all above 0xFFFF, so each one's text is a surrogate pair; no name list
     * in this class matches them.
     */
    public final static Emoji[] miscEmojis = new Emoji[]{
            Emoji.fromCodePoint(0x1f3a4),
            Emoji.fromCodePoint(0x1f4f7),
            Emoji.fromCodePoint(0x1f3ac),
            Emoji.fromCodePoint(0x1f3b5),
            Emoji.fromCodePoint(0x1f4de),
            Emoji.fromCodePoint(0x1f0cf)
    };
}
