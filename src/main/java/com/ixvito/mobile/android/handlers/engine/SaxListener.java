package com.ixvito.mobile.android.handlers.engine;

import java.util.List;

/**
 * Callback interface for listening to parse events.
 */
public interface SaxListener {

	/**
	 * Will be invoked when SaxEngine parses the input source provided to it.
	 * @param messages
	 */
	public void parsingSuccess(List<Message> messages);

	/**
	 * Could not get proper resultss from the web service call as expected by the parsers implemented on SaxEngine
	 * hence raise error as parsingError().
	 * @param message
	 */
	public void parsingError(String message);

	/**
	 * Invoked when the input could not be fetched or read.
	 * @param message
	 */
	public void connectionError(String message);
}
