package app.chat;

import java.util.HashMap;
import java.util.List;

class ContactListMapType extends TypeRef< HashMap< Integer, List< ListItem > > > {
	final ContactListFragment fragment;

	ContactListMapType(ContactListFragment f) {
		fragment =f;
	}
}
