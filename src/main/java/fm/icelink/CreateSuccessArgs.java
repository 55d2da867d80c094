/*
 * Carries a Link and an OfferAnswer as a success result; both setters are package-private, so only
 * code in fm.icelink fills them, while the getters are public and JSON conversion in each
 * direction goes through Serializer. Unset fields stay null.
 */
package fm.icelink;

import app.chat.DynamicObject;

public class CreateSuccessArgs extends DynamicObject {
 
    public static CreateSuccessArgs fromJson(String json) {
        return Serializer.deserializeCreateSuccessArgs(json);
    }    
 
    public CreateSuccessArgs() {
    }
     
    private Link _link;
    public Link getLink() {
        return _link;
    }
    void setLink(Link value) {
        _link = value;
    }
     
    private OfferAnswer _offerAnswer;
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }
    void setOfferAnswer(OfferAnswer value) {
        _offerAnswer = value;
    }
 
    public static String toJson(CreateSuccessArgs args) {
        return Serializer.serializeCreateSuccessArgs(args);
    }
 
    public String toJson() {
        return CreateSuccessArgs.toJson(this);
    }
 
}
