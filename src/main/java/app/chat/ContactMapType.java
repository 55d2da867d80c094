/*
 * A Gson type token that reads the cached contact map back as Contact objects.
 */
package app.chat;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ContactMapType extends TypeToken< HashMap< Integer, List< Contact > > > {
	final ContactListFragment fragment;

	ContactMapType(ContactListFragment f) {
		fragment =f;
	}
}
