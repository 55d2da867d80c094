/*
 * Holds three callback chains, typed by CreateCompleteArgs, CreateFailureArgs and
 * CreateSuccessArgs, each read and replaced through its own getter and setter, and converts itself
 * to and from JSON by delegating to Serializer in both directions.
 */
package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

public class CreateArgs extends DynamicObject {
 
    public static CreateArgs fromJson(String json) {
        return Serializer.deserializeCreateArgs(json);
    }    
 
    public CreateArgs() {
    }
     
    /**
     * Each chain field starts null and stays null until its setter runs; nothing here builds an
     * empty chain, so code reading the getters must allow for null.
     */
    private ConsumerChain<CreateCompleteArgs> _onComplete;
    public ConsumerChain<CreateCompleteArgs> getOnComplete() {
        return _onComplete;
    }
    public void setOnComplete(ConsumerChain<CreateCompleteArgs> value) {
        _onComplete = value;
    }
     
    private ConsumerChain<CreateFailureArgs> _onFailure;
    public ConsumerChain<CreateFailureArgs> getOnFailure() {
        return _onFailure;
    }
    public void setOnFailure(ConsumerChain<CreateFailureArgs> value) {
        _onFailure = value;
    }
     
    private ConsumerChain<CreateSuccessArgs> _onSuccess;
    public ConsumerChain<CreateSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }
    public void setOnSuccess(ConsumerChain<CreateSuccessArgs> value) {
        _onSuccess = value;
    }
 
    public String toJson() {
        return CreateArgs.toJson(this);
    }
 
    public static String toJson(CreateArgs args) {
        return Serializer.serializeCreateArgs(args);
    }
 
}
