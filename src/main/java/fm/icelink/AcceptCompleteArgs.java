package fm.icelink;

import app.chat.DynamicObject;

/**
 * Encapsulates arguments for AcceptArgs.OnComplete.
 */
public class AcceptCompleteArgs extends DynamicObject
{
  /**
   * The setters are package-private, so only code in fm.icelink fills these values in. Outside
   * callers can only read them.
   */
  private Link _link;

  /**
   * Gets the link that was accepted.
   * @return The link that was accepted.
   */
  public Link getLink()
  {
    return _link;
  }

  /**
   * Sets the link that was accepted.
   * @param value The link that was accepted.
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
   * Creates a new instance of AcceptCompleteArgs.
   */
  public AcceptCompleteArgs()
  {
  }

  /**
   * Converts the JSON string to an AcceptCompleteArgs.
   * @param json The JSON string.
   * @return An AcceptCompleteArgs.
   */
  public static AcceptCompleteArgs fromJson(String json)
  {
    // Parsing is handled entirely by Serializer, the counterpart of toJson below.
    return Serializer.deserializeAcceptCompleteArgs(json);
  }

  /**
   * Converts the AcceptCompleteArgs to a JSON string.
   * @param value The AcceptCompleteArgs.
   * @return A JSON string.
   */
  public static String toJson(AcceptCompleteArgs value)
  {
    return Serializer.serializeAcceptCompleteArgs(value);
  }

  /**
   * Converts the AcceptCompleteArgs to a JSON string.
   * @return A JSON string.
   */
  public String toJson()
  {
    return toJson(this);
  }
}
