/*
 * Checks how the authenticator is wired in the manifest: which service answers the authenticator
 * intent inside this app, the XML in that service's meta-data, and the binder the service returns.
 */
package com.evterix.mobileapp.authentication;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.evterix.mobileapp.max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvterixAuthenticatorServiceTest {

  @Test
  public void theRegisteredServiceBindsToTheAuthenticator() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // setPackage limits resolution to this app, so an authenticator from another package cannot be
    // the match.
    Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
    // Without GET_META_DATA, metaData would be left null instead of filled in.
    ServiceInfo registered = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
    assertEquals(EvterixAuthenticatorService.class.getName(), registered.name);
    assertEquals(R.xml.authenticator, registered.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));

    EvterixAuthenticatorService service = Robolectric.buildService(EvterixAuthenticatorService.class, bind).create().get();
    // The binder must carry the interface descriptor that the system's AccountManager talks to.
    assertEquals("android.accounts.IAccountAuthenticator", service.onBind(bind).getInterfaceDescriptor());
  }
}
