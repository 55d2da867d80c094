// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served): a function ActionScript calls by name through FREContext.getFunctions.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
