// Results and messages the user service sends back to UserServiceConnector.
package com.renvivex.aidl;

interface IUserRequestListener {
    void onResult(int eventId, String message);
    void onMessage(String action, String body);
}
