/*
 * Persists server configuration instead of filling a response, and puts nothing into args. Each
 * CityCenters child becomes a row in the "CityCenters" table, and each AppConfig child's Key and
 * Value are stored through ConfigurationManager. Any exception during the walk, such as a missing
 * field or a child that is not a SoapObject, stops processing and returns 2. Otherwise the method
 * returns 0.
 */
package com.ralvevan.mybustrip.parser;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.utils.Log;

import org.ksoap2.serialization.SoapObject;

public class GetConfigurationParser extends Parser {

	private static final long serialVersionUID = -1146044586601432066L;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject temp;

		try {
			DBHelper dbHelper = DBHelper.getInstance(context);
			if (rootElement != null && rootElement.getPropertyCount() > 0) {
				
				// City centres are handled before AppConfig, so a failure here means no settings
				// are stored.
				if (rootElement.hasProperty("CityCenters")) {
					Log.d("SOAP", "CityCenters OK");
					temp = (SoapObject) rootElement.getProperty("CityCenters");
					if (temp.getPropertyCount() > 0) {
						for (int i = 0; i < temp.getPropertyCount(); i++) {
							SoapObject cityCenter = (SoapObject) temp.getProperty(i);
							ContentValues values = new ContentValues();
							// Every column is stored as the field's string form, and a missing
							// field ends the whole parse with code 2.
							values.put("id", cityCenter.getProperty("id").toString());
							values.put("title", cityCenter.getProperty("title").toString());
							values.put("latitude", cityCenter.getProperty("latitude").toString());
							values.put("longitude", cityCenter.getProperty("longitude").toString());
							values.put("defaultLocation", cityCenter.getProperty("defaultLocation").toString());
							
							dbHelper.insertValuesIntoTable("CityCenters", values);
						}
					}
				}

				if (rootElement.hasProperty("AppConfig")) {
					Log.d("SOAP", "AppConfig OK");
					temp = (SoapObject) rootElement.getProperty("AppConfig");
					if (temp.getPropertyCount() > 0) {
						ConfigurationManager manager = ConfigurationManager.getInstance(context);
						for (int i = 0; i < temp.getPropertyCount(); i++) {
							SoapObject property = (SoapObject) temp.getProperty(i);
							// Each entry must hold both a Key and a Value child, and the pair is
							// saved as a string setting.
							manager.storeString(property.getProperty("Key").toString(), property.getProperty("Value").toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Code 2 separates a failed configuration parse from success, which returns 0.
			return 2;
		}

		return 0;

	}
}
