package app.chat;

/**
 * Countries where PhoneNumberActivity refuses to send a verification code: the SIM's country
 * calling codes (mccCodes, compared with the number's country code) and indexes into
 * country_arrays (countryIndexes). Both lists are empty, so no country is refused.
 */
public class BlockedCountries {
	public static final Integer[] mccCodes = {};
	public static final String[] countryIndexes = {};
}
