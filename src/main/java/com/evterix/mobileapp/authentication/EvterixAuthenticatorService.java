/*
 * A bound service that, on every bind, returns the binder of a new authenticator built around this
 * service.
 */
package com.evterix.mobileapp.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EvterixAuthenticatorService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return new EvterixAuthenticator(this).getIBinder();
  }

}
