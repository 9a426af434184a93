/*
 * Deletes every account of one configured type from the Android AccountManager. The manager and
 * the type string arrive by injection, with the type taken from a string resource, or through the
 * setters. Both must be set before migrateToCookieAuthentication runs.
 */
package com.evterix.mobileapp.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.evterix.mobileapp.max.R;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import roboguice.inject.InjectResource;

@Singleton
public class AutoLogonService {

  private static final String LOG_TAG = AutoLogonService.class.getSimpleName();

  @Inject private AccountManager accountManager;
  @InjectResource(R.string.account_type) private String accountType;

  public void setAccountType(String accountType) {
    this.accountType = accountType;
  }

  public void setAccountManager(AccountManager accountManager) {
    this.accountManager = accountManager;
  }

  /**
   * If no accounts match, the loop does nothing. The removals pass a null callback and a null
   * handler, so they are only started, and this method never learns whether they succeeded.
   */
  public void migrateToCookieAuthentication() {
    Account[] accountArray = accountManager.getAccountsByType(accountType);
    for (Account account : accountArray) {
      Log.d(LOG_TAG, "Removing accounts from Account Manager " + account);
      accountManager.removeAccount(account, null, null);
    }
  }

}
