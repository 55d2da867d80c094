package fm.icelink;

import app.chat.DynamicObject;

/**
 * Encapsulates arguments for AcceptArgs.OnFailure.
 */
public class AcceptFailureArgs extends DynamicObject
{
  /**
   * The setters are package-private, so only code in fm.icelink fills these values in. Outside
   * callers can only read them.
   */
  private Link _link;

  /**
   * Gets the link that was being accepted.
   * @return The link that was being accepted.
   */
  public Link getLink()
  {
    return _link;
  }

  /**
   * Sets the link that was being accepted.
   * @param value The link that was being accepted.
   */
  void setLink(Link value)
  {
    _link = value;
  }

  /**
   * This holds an Exception, not any Throwable, so errors that are not Exceptions cannot be stored
   * here.
   */
  private Exception _exception;

  /**
   * Gets the exception.
   * @return The exception.
   */
  public Exception getException()
  {
    return _exception;
  }

  /**
   * Sets the exception.
   * @param value The exception.
   */
  void setException(Exception value)
  {
    _exception = value;
  }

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
  void setOfferAnswer(OfferAnswer value)
  {
    _offerAnswer = value;
  }

  /**
   * Creates a new instance of AcceptFailureArgs.
   */
  public AcceptFailureArgs()
  {
  }

  /**
   * Converts the JSON string to an AcceptFailureArgs.
   * @param json The JSON string.
   * @return An AcceptFailureArgs.
   */
  public static AcceptFailureArgs fromJson(String json)
  {
    // Parsing is handled entirely by Serializer, the counterpart of toJson below.
    return Serializer.deserializeAcceptFailureArgs(json);
  }

  /**
   * Converts the AcceptFailureArgs to a JSON string.
   * @param value The AcceptFailureArgs.
   * @return A JSON string.
   */
  public static String toJson(AcceptFailureArgs value)
  {
    return Serializer.serializeAcceptFailureArgs(value);
  }

  /**
   * Converts the AcceptFailureArgs to a JSON string.
   * @return A JSON string.
   */
  public String toJson()
  {
    return toJson(this);
  }
}
