/*
 * Asks a prize service for a player's prizes and stores the reply in engine shared data.
 */
package com.obrerex.base.magicrampage;

import android.util.Log;

import java.util.Locale;

import net.asantee.ethanon.Utils;
import net.asantee.gs2d.GS2DJNI;
import net.asantee.gs2d.Util;

public class PlayerPrizeChecker implements Utils.GetRequestListener{
	
	public static final String SERVICES_URL = "https://services.example/mr-prizes/";

	public static final String SD_PRIZES_FOR_PLAYER = "com.magicrampage.prizes.latest";
		
	public PlayerPrizeChecker(String playerAccount) {
		
		final String rawPlayerEmail = playerAccount.toLowerCase(Locale.US);
		
		final String hashedPlayerEmail = Util.sha1Hash(rawPlayerEmail).toLowerCase(Locale.US);
		
		final String url = SERVICES_URL + hashedPlayerEmail;
		Log.d("MR-PRIZE", "Loading prizes for: " + hashedPlayerEmail);
		Utils.executeAsyncGetRequest(url, this);
	}
	
	@Override
	public void onSuccess(String result) {
		// A null or empty reply leaves any earlier prize data in place.
		if (result != null && !result.equals("")) {
			GS2DJNI.setSharedData_safe(SD_PRIZES_FOR_PLAYER, result);
		}
	}

	@Override
	public void onFailure(Exception e) {
	}
}
