/*
 * Carries an Exception and a Link as a failure result; both setters are package-private, so only
 * code in fm.icelink fills them, and toJson and fromJson hand the whole object to Serializer. Both
 * fields stay null until set.
 */
package fm.icelink;

import app.chat.DynamicObject;

public class CreateFailureArgs extends DynamicObject {
 
    public static CreateFailureArgs fromJson(String json) {
        return Serializer.deserializeCreateFailureArgs(json);
    }    
 
    public CreateFailureArgs() {
    }
     
    private Exception _exception;
    public Exception getException() {
        return _exception;
    }
    void setException(Exception value) {
        _exception = value;
    }
     
    private Link _link;
    public Link getLink() {
        return _link;
    }
    void setLink(Link value) {
        _link = value;
    }
 
    public String toJson() {
        return CreateFailureArgs.toJson(this);
    }
 
    public static String toJson(CreateFailureArgs args) {
        return Serializer.serializeCreateFailureArgs(args);
    }
 
}
