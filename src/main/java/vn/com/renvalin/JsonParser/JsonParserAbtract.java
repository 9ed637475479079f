package vn.com.renvalin.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill mItemList and set mIsJsonParseOK in their constructors.
 */
public abstract class JsonParserAbtract<ListItemType> {
	// ArrayList need to parser
	protected List<ListItemType> mItemList = new ArrayList<ListItemType>();
	// Main key in json object root(Target id)
	protected String jsonMainKey = "";
	// Check if json parse successfully
	protected boolean mIsJsonParseOK = false;

	public abstract boolean IsJsonParseOK();

	public abstract void insertDataToList(List<ListItemType> items);
}
