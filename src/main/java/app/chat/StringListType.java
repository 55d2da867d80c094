/*
 * A Gson type token for the list of contact names that loadContacts stores and reads back.
 */
package app.chat;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class StringListType extends TypeToken< ArrayList< String > > {
	final ContactListFragment fragment;

	StringListType(ContactListFragment f) {
		fragment =f;
	}
}
