package com.calmevio.putianapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started with no extras after a registration: sends the phone book's numbers to the server
 * (matchContracts), the same request ContractAddFriendActivity makes, so the new user's contacts
 * who use the app can be matched. Nothing reads the reply.
 */
public class MatchContractService extends IntentService {

	public MatchContractService() {
		super("MatchContractService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		List<String> tels = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
					new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				number = number.trim();
				if (number.startsWith("+86")) {
					number = number.substring(3);
				}
				tels.add(number.replaceAll(" ", ""));
			}
		} catch (SecurityException e) {
			// No contacts permission: nothing to match.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (tels.size() > 0) {
			Map<String, Object> params = new HashMap<>();
			params.put("tels", tels);
			params.put("isAutoAdd", 0);
			ApiClient.postSync(RequestEncoder.encode(ServiceInterface.matchContracts, params), ServiceInterface.matchContracts);
		}
	}
}
