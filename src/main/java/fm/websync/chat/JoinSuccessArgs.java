package fm.websync.chat;

import fm.Serializer;
import fm.StringExtensions;
import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 * The arguments issued to onSuccess when a call to Join successfully completes.
 */
public class JoinSuccessArgs extends BaseSuccessArgs
{
	/**
	 * Filled in by code in this package, with no public setters. Any field can be null if it was
	 * never assigned.
	 */
	String[] __channels;
	boolean __isRejoin;
	String __userId;
	String __userNickname;
	/**
	 * Null until assigned by code in this package.
	 */
	ChatUser[] __users;

	/**
	 * Gets the channel that the client joined.
	 */
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}
	
	/**
	 * Gets the channels that the client joined.
	 */
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}

	/**
	 * Gets the tag that was associated with the request.
	 */
	public String getTag() throws Exception
	{
		// Falls back to the empty string when the "fm.tag" extension is absent or null.
		return Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null
				? Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}

	/**
	 * Gets whether the join was a rejoin.
	 */
	public boolean getIsRejoin()
	{
		return __isRejoin;
	}
	
	/**
	 * Gets the ID of the user.
	 */
	public String getUserId()
	{
		return __userId;
	}
	
	/**
	 * Gets the nickname for the user.
	 */
	public String getUserNickname()
	{
		return __userNickname;
	}

	/**
	 * Gets the users in the joined channel.
	 */
	public ChatUser[] getUsers()
	{
		return __users;
	}
}
