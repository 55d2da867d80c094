package app.chat;

import java.util.HashMap;
import java.util.List;

class ContactMapType extends TypeRef< HashMap< Integer, List< Contact > > > {
	final ContactListFragment fragment;

	ContactMapType(ContactListFragment f) {
		fragment =f;
	}
}
