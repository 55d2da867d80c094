package app.chat;

import java.util.ArrayList;

/**
 * Provides the keys of the quick messages.
 */
public class QuickMessages {
ArrayList<String> messages;

/**
 * Creates an array of instant messages.
 *
 * @return ArrayList<String> messages 
 */
public ArrayList<String> getMessages() {
	// Each call builds a new list and replaces the field. The keys come back in the order they are
	// added here.
	messages = new ArrayList<String>();
	
	messages.add("goodmorning");
	messages.add("thankyou");
	messages.add("bye");
	messages.add("yes");
	messages.add("lol");
	messages.add("brb");
	messages.add("callme");
	messages.add("asw");
	messages.add("bear");
	messages.add("birthday");
	messages.add("goodnight");
	messages.add("imissyou");
	messages.add("goodluck");
	messages.add("no_object");
	messages.add("please");
	messages.add("sorry");
	messages.add("gottago");
	messages.add("monkey");
	messages.add("shark");
	messages.add("lion");
	return messages;
	}
}
