package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Encapsulates arguments for an accept.
 */
public class AcceptArgs extends DynamicObject
{
  /**
   * The constructor rejects null, but setOfferAnswer does not check, so a later call can still
   * clear it.
   */
  private OfferAnswer _offerAnswer;

  /**
   * Gets the offer/answer.
   * @return The offer/answer.
   */
  public OfferAnswer getOfferAnswer()
  {
    return _offerAnswer;
  }

  /**
   * Sets the offer/answer.
   * @param value The offer/answer.
   */
  public void setOfferAnswer(OfferAnswer value)
  {
    _offerAnswer = value;
  }

  /**
   * The three callback chains have no default and stay null unless set.
   */
  private ConsumerChain<AcceptCompleteArgs> _onComplete;

  /**
   * Gets when the accept completes.
   * @return When the accept completes.
   */
  public ConsumerChain<AcceptCompleteArgs> getOnComplete()
  {
    return _onComplete;
  }

  /**
   * Sets when the accept completes.
   * @param value When the accept completes.
   */
  public void setOnComplete(ConsumerChain<AcceptCompleteArgs> value)
  {
    _onComplete = value;
  }

  private ConsumerChain<AcceptFailureArgs> _onFailure;

  /**
   * Gets when an accept fails.
   * @return When an accept fails.
   */
  public ConsumerChain<AcceptFailureArgs> getOnFailure()
  {
    return _onFailure;
  }

  /**
   * Sets when an accept fails.
   * @param value When an accept fails.
   */
  public void setOnFailure(ConsumerChain<AcceptFailureArgs> value)
  {
    _onFailure = value;
  }

  private ConsumerChain<AcceptSuccessArgs> _onSuccess;

  /**
   * Gets when an accept succeeds.
   * @return When an accept succeeds.
   */
  public ConsumerChain<AcceptSuccessArgs> getOnSuccess()
  {
    return _onSuccess;
  }

  /**
   * Sets when an accept succeeds.
   * @param value When an accept succeeds.
   */
  public void setOnSuccess(ConsumerChain<AcceptSuccessArgs> value)
  {
    _onSuccess = value;
  }

  /**
   * Creates a new instance of AcceptArgs.
   * @param offerAnswer The offer/answer.
   */
  public AcceptArgs(OfferAnswer offerAnswer)
  {
    // The null check throws a checked Exception, and rethrow lets it leave the constructor
    // unwrapped and without a throws clause.
    try
    {
      if (offerAnswer == null)
      {
        throw new Exception("offerAnswer cannot be null.");
      }
      else
      {
        setOfferAnswer(offerAnswer);
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Converts the JSON string to an AcceptArgs.
   * @param json The JSON string.
   * @return An AcceptArgs.
   */
  public static AcceptArgs fromJson(String json)
  {
    // JSON conversion is handled entirely by Serializer; fromJson and toJson are meant to
    // round-trip through it.
    return Serializer.deserializeAcceptArgs(json);
  }

  /**
   * Converts the AcceptArgs to a JSON string.
   * @param value The AcceptArgs.
   * @return A JSON string.
   */
  public static String toJson(AcceptArgs value)
  {
    return Serializer.serializeAcceptArgs(value);
  }

  /**
   * Converts the AcceptArgs to a JSON string.
   * @return A JSON string.
   */
  public String toJson()
  {
    return toJson(this);
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable is thrown as is. The return type
    // only exists so callers can write "throw rethrow(...)".
    throw (T) thrown;
  }
}
