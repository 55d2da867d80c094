/*
 * Contract for a range with minimum and maximum values, plus a check that may throw BaseException.
 */
package app.chat;

public interface Bounded {
    int getMinValue();

    void check(BaseException result) throws BaseException;

    int getMaxValue();
}
