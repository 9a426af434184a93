package com.evterix.mobileapp.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String START_URL = "https://max.evterix.example/public/max/logon.do";

	@Test
	public void startOpensTheLogonPageRemovesOldAccountsAndAppliesTheStoredLanguage() {
		AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accountManager).addAccount(new Account("old", "com.evterix.mobileapp.max.account"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("language", "sv").commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(START_URL + "?mobileAppVersion=app_android_4.16&publicSiteIdentifier=max&deviceLanguage=en",
				shadowOf(activity.getWebView()).getLastLoadedUrl());
		assertEquals(0, accountManager.getAccountsByType("com.evterix.mobileapp.max.account").length);
		assertEquals("sv", activity.getResources().getConfiguration().locale.getLanguage());
	}
}
