/*
 * Six plain constants with no fields, methods or behaviour of their own.
 */
package app.chat;

public enum ImageScaleType {

    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
