/*
 * Holds one client's GUID and its string-keyed map of bound records, with setters that mark the
 * object dirty through the Serializable base before storing.
 */
package fm.websync.chat;

import fm.Guid;
import fm.Serializable;
import fm.websync.Record;

import java.util.HashMap;

public class ChatClient extends Serializable
{
	private Guid __clientId;
	private HashMap<String, Record> __boundRecords;
	
	/**
	 * Assigns both fields directly, so construction does not call setIsDirty.
	 */
	public ChatClient(Guid clientId, HashMap<String, Record> boundRecords)
	{
		__clientId = clientId;
		__boundRecords = boundRecords;
	}

	public void setBoundRecords(HashMap<String, Record> boundRecords)
	{
		super.setIsDirty(true);
		__boundRecords = boundRecords;
	}

	public void setClientId(Guid clientId)
	{
		super.setIsDirty(true);
		__clientId = clientId;
	}
	
	public HashMap<String, Record> getBoundRecords()
	{
		return __boundRecords;
	}

	public Guid getClientId()
	{
		return __clientId;
	}
}
