/*
 * Converts a Territory to and from a byte array with Java object serialization; each method logs
 * failures and returns null instead of throwing, so callers must check for null.
 */
package com.bridara.territorymanagerfree.utils;

import android.util.Log;

import com.brilalio.territorymanagerfree.data.Territory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {

	//serialize the territory to a byte array, or null on failure
	public static byte[] serializeTer(Territory territory) {

		byte[] bytes = null;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ObjectOutput o;
			o = new ObjectOutputStream(b);
			o.writeObject(territory);
			// Closing before reading the buffer flushes the object stream's buffered data into b,
			// so the bytes are complete.
			o.close();
			bytes = b.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	public static Territory deserializeTer(byte[] bytes) {
		Territory ter = null;
		ObjectInputStream objectIn;
		try {
			objectIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// Reads back one object, which must be a Territory.
			ter = (Territory) objectIn.readObject();
			objectIn.close();
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
		}

		return ter;
	}

}
