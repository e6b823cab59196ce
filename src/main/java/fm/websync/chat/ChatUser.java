/*
 * Describes one chat user: a string ID and nickname, an optional client GUID, bound records, and
 * the user's clients. loadClientSet turns a map from client-ID strings to record maps into
 * ChatClient objects and stores them through setClients. Every setter marks the object dirty via
 * Serializable.
 */
package fm.websync.chat;

import fm.HashMapExtensions;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.Serializable;
import fm.websync.Record;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatUser extends Serializable
{
	private HashMap<String, Record> __boundRecords;
	private NullableGuid __clientId = new NullableGuid();
	private ChatClient[] __clients;
	private String __userId;
	private String __userNickname;

	/**
	 * ID and nickname go through their setters and so set the dirty flag, while client ID and
	 * bound records are assigned directly.
	 */
	public ChatUser(String userId, String userNickname, NullableGuid clientId, HashMap<String, Record> boundRecords)
	{
		setUserId(userId);
		setUserNickname(userNickname);
		__clientId = clientId;
		__boundRecords = boundRecords;
	}

	/**
	 * Any exception from parsing a key propagates before setClients runs, so the user's existing
	 * clients are kept.
	 */
	void loadClientSet(HashMap<String, HashMap<String, Record>> clientSet) 
			throws Exception
	{
		ArrayList<ChatClient> clients = new ArrayList<ChatClient>();

		// Build one client per entry, keyed by client ID.
		for (String clientId : HashMapExtensions.getKeys(clientSet))
			clients.add(new ChatClient(
					ParseAssistant.parseGuidValue(clientId),
					HashMapExtensions.getItem(clientSet).get(clientId)));

		// Replaces the whole client array and marks the user dirty; an empty map yields a
		// zero-length array, not null.
		setClients(clients.toArray(new ChatClient[0]));
	}

	public void setBoundRecords(HashMap<String, Record> boundRecords)
	{
		super.setIsDirty(true);
		__boundRecords = boundRecords;
	}

	public void setClientId(NullableGuid clientId)
	{
		super.setIsDirty(true);
		__clientId = clientId;
	}

	public void setClients(ChatClient[] clients)
	{
		super.setIsDirty(true);
		__clients = clients;
	}

	public void setUserId(String userId)
	{
		super.setIsDirty(true);
		__userId = userId;
	}

	public void setUserNickname(String userNickname)
	{
		super.setIsDirty(true);
		__userNickname = userNickname;
	}

	public HashMap<String, Record> getBoundRecords()
	{
		return __boundRecords;
	}

	public NullableGuid getClientId()
	{
		return __clientId;
	}

	public ChatClient[] getClients()
	{
		return __clients;
	}

	public String getUserId()
	{
		return __userId;
	}

	public String getUserNickname()
	{
		return __userNickname;
	}
}
