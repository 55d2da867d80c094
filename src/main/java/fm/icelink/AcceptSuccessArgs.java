package fm.icelink;

import app.chat.DynamicObject;

/**
 * Encapsulates arguments for AcceptArgs.OnSuccess.
 */
public class AcceptSuccessArgs extends DynamicObject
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
   * Creates a new instance of AcceptSuccessArgs.
   */
  public AcceptSuccessArgs()
  {
  }

  /**
   * Converts the JSON string to an AcceptSuccessArgs.
   * @param json The JSON string.
   * @return An AcceptSuccessArgs.
   */
  public static AcceptSuccessArgs fromJson(String json)
  {
    // Parsing is handled entirely by Serializer, the counterpart of toJson below.
    return Serializer.deserializeAcceptSuccessArgs(json);
  }

  /**
   * Converts the AcceptSuccessArgs to a JSON string.
   * @param value The AcceptSuccessArgs.
   * @return A JSON string.
   */
  public static String toJson(AcceptSuccessArgs value)
  {
    return Serializer.serializeAcceptSuccessArgs(value);
  }

  /**
   * Converts the AcceptSuccessArgs to a JSON string.
   * @return A JSON string.
   */
  public String toJson()
  {
    return toJson(this);
  }
}
