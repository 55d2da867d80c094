package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ListHelper;
import app.chat.ByteArrays;

public class Vp8FragmentedPacket {

    private static int __maxAge = 2;
    /**
    * Gets the maximum age of fragments, after which the packet will be dropped.
    **/
    public static int getMaxAge() {
        return __maxAge;
    }

    /**
    * Sets the maximum age of fragments in the packet. After the packet ages, it is 
    * treated as invalid. Each call to Vp8Accumulator.clearAged will increase
    * the age of any set of fragments.
    **/
    public static void setMaxAge(int value) {
        __maxAge = value;
    }
    
    private ArrayList<Vp8Fragment> _fragments;

    private int _age;

    public void add(Vp8Fragment fragment) {

        boolean added = false;
        
        //Insert fragments in the order they appear.
        for (int i = 0; i < ListHelper.size(_fragments); i++) {
            Vp8Fragment otherFragment = ListHelper.asList(_fragments).get(i);
            if ((short) (fragment.getSequenceNumber() - otherFragment.getSequenceNumber()) < 0) {
                ListHelper.insert(_fragments, i, fragment);
                added = true;
                break;
            }
        }

        if (!added) {
            _fragments.add(fragment);
        }
        
    }

    /** Returns the data of all the fragments added so far, joined in order. **/
    public byte[] assemble() {
        int length = 0;
        for (Vp8Fragment fragment : _fragments) {
            length += ArrayHelper.length(fragment.getData());
        }
        int offset = 0;
        byte[] assembled = new byte[length];
        for (Vp8Fragment fragment : _fragments) {
            byte[] bytes = fragment.getData();
            int bytesLength = ArrayHelper.length(bytes);
            ByteArrays.copy(bytes, 0, assembled, offset, bytesLength);
            offset += bytesLength;
        }
        return assembled;
    }

    /** Gets whether the packets fragments are too old to reassemble (probably some haven't come in.) **/
    public boolean getIsAged() {
        return (_age >= Vp8FragmentedPacket.getMaxAge());
    }

    /** Gets whether the fragmented set has all its parts. **/
    public boolean getIsComplete() {
        //Make sure we have the first and last pieces.
        if (!(ListHelper.asList(_fragments).get(0).getFirst()))
        {
            return false;
        }
        if (!(ListHelper.asList(_fragments).get(ListHelper.size(_fragments) - 1).getLast()))
        {
            return false;
        }

        //Now make sure that all the sequences are contiguous.
        long lastSequenceNumber = -1;
        for (Vp8Fragment fragment : _fragments) {
            if (lastSequenceNumber == -1) 
            {
                lastSequenceNumber = fragment.getSequenceNumber();
            }
            else if ((short) (fragment.getSequenceNumber() - lastSequenceNumber) == 1) 
            {
                lastSequenceNumber = fragment.getSequenceNumber();
            }
            else //There's a hole in the fragmentation. We don't need to continue.
            {
                return false;
            }
        }
        
        return true;
    }

    /** Increases the age of a given fragment. When the age reaches "max age" then the fragment is thrown away. **/
    public void increaseAge() {
        _age++;
    }

    public Vp8FragmentedPacket(Vp8Fragment initialFragment) {
        _fragments = new ArrayList<Vp8Fragment>();
        _age = 0;
        add(initialFragment);
    }
}
