package com.ISales;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The ISales main activity: a Cordova host that opens the page set in res/xml/config.xml. */
public class ISales extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
