package com.veltenia;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoder in the host: every Geocoder resolves a location to the address the start
 * gives the phone (Robolectric's own shadow answers only on the instance it was told about).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
	/**
	 * Static, so every Geocoder shares it. serve fills it, and it is empty by default, meaning no
	 * address is found.
	 */
	static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Returns a copy of at most maxResults addresses; maxResults 0 gives an empty list.
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
