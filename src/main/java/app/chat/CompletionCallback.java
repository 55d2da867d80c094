package app.chat;

/*package*/ class CompletionCallback implements VariableResolver.Store.Callback {
    final ResultHost owner;

    CompletionCallback(ResultHost owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        handleResult((ResultData) result);
    }

    public void handleResult(ResultData result) {
        owner.resultReceived = true;
        owner.applyResult(result);
        owner.update();
        owner.setBusy(false);
    }
}
