/*
 * Carries a Link whose setter is package-private, so only code in fm.icelink fills it, while the
 * public getter and the Serializer-backed fromJson and toJson let others read or transfer it.
 */
package fm.icelink;

import app.chat.DynamicObject;

public class CreateCompleteArgs extends DynamicObject {
 
    public static CreateCompleteArgs fromJson(String json) {
        return Serializer.deserializeCreateCompleteArgs(json);
    }    
 
    public CreateCompleteArgs() {
    }
     
    private Link _link;
    public Link getLink() {
        return _link;
    }
    void setLink(Link value) {
        _link = value;
    }
 
    public String toJson() {
        return CreateCompleteArgs.toJson(this);
    }
 
    public static String toJson(CreateCompleteArgs args) {
        return Serializer.serializeCreateCompleteArgs(args);
    }
 
}
