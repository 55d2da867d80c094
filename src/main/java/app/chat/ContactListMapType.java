/*
 * A Gson type token for a map of int keys to ListItem lists. loadContacts uses it to write the
 * contact cache.
 */
package app.chat;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ContactListMapType extends TypeToken< HashMap< Integer, List< ListItem > > > {
	final ContactListFragment fragment;

	ContactListMapType(ContactListFragment f) {
		fragment =f;
	}
}
