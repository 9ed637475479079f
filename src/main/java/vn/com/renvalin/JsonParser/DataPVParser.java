/*
 * Parses channel values by running the channel parser in value mode.
 */
package vn.com.renvalin.JsonParser;

public class DataPVParser extends ChannelParser
{
	public DataPVParser(String json) {
		super(json, false);
	}
}
