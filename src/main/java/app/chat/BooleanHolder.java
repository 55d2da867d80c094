/*
 * A mutable box for one boolean that callers can read and overwrite; the no-argument constructor
 * leaves it false.
 */
package app.chat;

public class BooleanHolder
{
    private boolean value;
    
    
    public BooleanHolder()
    {
    }
    
    public BooleanHolder(boolean value)
    {
        setValue(value);
    }
    
    
    public boolean getValue()
    {
        return value;
    }
    
    public void setValue(boolean value)
    {
        this.value = value;
    }
}
