/*
 * Navigation callback given to the keypad's action bar header. When done, it pops the fragment
 * back stack and has MainActivity refresh; cancel and error do nothing.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class KeypadCallback implements NavigationCallback{


    final KeypadFragment fragment;



    KeypadCallback(KeypadFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public void onDone() {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
        ((MainActivity)fragment.getActivity()).refreshListener();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }
}
