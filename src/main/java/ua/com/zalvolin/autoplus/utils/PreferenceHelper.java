package ua.com.zalvolin.autoplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранит сведения о покупках в настройках приложения
 */
public class PreferenceHelper {

	public enum Purchase {
		DISABLE_ADS
	}

	private static final String PREFERENCES = "FINES_PREFERENCE";

	// последнее сохранённое значение DISABLE_ADS: isAdsDisabled() вызывается без контекста
	private static boolean adsDisabled = false;

	public static void savePurchase(Context context, Purchase purchase, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putBoolean(purchase.name(), value).commit();
		if (purchase == Purchase.DISABLE_ADS)
			adsDisabled = value;
	}

	public static boolean isAdsDisabled() {
		return adsDisabled;
	}
}
