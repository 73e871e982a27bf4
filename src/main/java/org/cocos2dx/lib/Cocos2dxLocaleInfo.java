/*
 * Reads the default locale once, at construction, and keeps its display country, display language
 * and display name, plus its currency code and symbol, for plain getters; later changes to the
 * default locale are not picked up.
 */
package org.cocos2dx.lib;

import java.util.Currency;
import java.util.Locale;

public class Cocos2dxLocaleInfo {
	
	private String mCountry;
	private String mLanguage;
	private String mDisplayName;

	private String mCurrencyCode;
	private String mCurrencySymbol;

	public Cocos2dxLocaleInfo() {
		Locale locale = Locale.getDefault();

		mCountry = locale.getDisplayCountry();
		mLanguage = locale.getDisplayLanguage();
		mDisplayName = locale.getDisplayName();

		// Any exception from either currency lookup sets both currency fields to empty strings, so
		// their getters never return null.
		try {
			mCurrencyCode = Currency.getInstance(locale).getCurrencyCode();
			mCurrencySymbol = Currency.getInstance(locale).getSymbol();
		}catch (Exception e) {
			// locale without a country has no currency
			mCurrencyCode = new String();
			mCurrencySymbol = new String();
		}
	}

	public String getCountry() { return mCountry; }
	public String getLanguage() { return mLanguage; }
	public String getDisplayName() { return mDisplayName; }
	public String getCurrencyCode() { return mCurrencyCode; }
	public String getCurrencySymbol() { return mCurrencySymbol; }
}
