/*
 * Supplies a plugin message and learns whether the reply came synchronously or asynchronously.
 */
package com.galmeto.engine;

import org.json.JSONObject;

interface IPluginHandleSendMessageCallbacks extends IKkCallbacks {
     JSONObject getMessage() ;
     void onSuccessSynchronous(JSONObject response);
     void onSuccesAsynchronous();
}
