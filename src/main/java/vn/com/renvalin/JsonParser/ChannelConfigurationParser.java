/*
 * Parses channel configuration JSON by running the channel parser in configuration mode.
 */
package vn.com.renvalin.JsonParser;

public class ChannelConfigurationParser extends ChannelParser {
	// Tag name.
	private static final String TAG = "GetChannelConfigParser";

	public ChannelConfigurationParser(String json) {
		super(json, true);
	}
}
