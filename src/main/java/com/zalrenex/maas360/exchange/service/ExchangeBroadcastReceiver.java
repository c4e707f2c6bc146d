/*
 * Passes every intent this receiver handles straight to AccountEventHandler.dispatchIntent,
 * without inspecting it or using the context.
 */
package com.zalrenex.maas360.exchange.service;

import android.content.Context;
import android.content.Intent;

import unnamed.AccountEventHandler;
import unnamed.BaseReceiver;

public class ExchangeBroadcastReceiver extends BaseReceiver {

	@Override
	public void handleReceive(Context context, Intent intent) {
		AccountEventHandler.dispatchIntent(intent);
	}

}
