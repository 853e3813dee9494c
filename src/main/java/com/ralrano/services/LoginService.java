/*
 * For each intent, runs a user-info refresh through LogicUtils on the IntentService worker thread;
 * the intent's contents are not read.
 */
package com.ralrano.services;

import android.app.IntentService;
import android.content.Intent;

import com.ralrano.utils.LogicUtils;

public class LoginService extends IntentService {

	public LoginService(String name) {
		super(name);
	}

	public LoginService() {
		super("gikoo");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		LogicUtils.getInstance().doRefreshUserInfoByLogin(this);
	}

}
