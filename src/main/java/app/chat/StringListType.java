package app.chat;

import java.util.ArrayList;

class StringListType extends TypeRef< ArrayList< String > > {
	final ContactListFragment fragment;

	StringListType(ContactListFragment f) {
		fragment =f;
	}
}
