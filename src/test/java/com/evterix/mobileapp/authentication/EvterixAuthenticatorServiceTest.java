package com.evterix.mobileapp.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvterixAuthenticatorServiceTest {

  @Test
  public void bindingGivesTheAuthenticatorsBinder() throws Exception {
    EvterixAuthenticatorService service = Robolectric.buildService(EvterixAuthenticatorService.class).create().get();
    IBinder binder = service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
    assertNotNull(binder);
    assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
  }
}
