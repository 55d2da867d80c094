package fm.icelink;

/**
 * The result of comparing two values: the first sorts before, equal to or after the second.
 */
public enum CompareResult
{
    Negative,
    Equal,
    Positive
}
