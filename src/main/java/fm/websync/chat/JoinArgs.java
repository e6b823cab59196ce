package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/**
 * The input arguments to the <see cref="Join(JoinArgs)"/> method.
 */
public class JoinArgs extends BaseInputArgs
{
	/**
	 * Holds the only channel storage. setChannel and setChannels both overwrite it, so the last
	 * call wins and both getters read the same array. Package-private so other classes in this
	 * package can read it directly.
	 */
	String[] __channels;
	/**
	 * The callbacks start out null, and each getter returns null until its setter is called.
	 */
	private SingleAction<JoinCompleteArgs> _onComplete;
	private SingleAction<JoinFailureArgs> _onFailure;
	private SingleAction<JoinReceiveArgs> _onReceive;
	private SingleAction<JoinSuccessArgs> _onSuccess;
	private SingleAction<UserClientJoinArgs> _onUserClientJoin;
	private SingleAction<UserClientLeaveArgs> _onUserClientLeave;
	private SingleAction<UserJoinArgs> _onUserJoin;
	private SingleAction<UserLeaveArgs> _onUserLeave;
	/**
	 * The rejoin flag has only package-private accessors, so only code in this package can set it;
	 * it defaults to false.
	 */
	private boolean _rejoin;
	/**
	 * User ID and nickname are plain fields, unlike the tag, and are not validated or defaulted
	 * here.
	 */
	private String _userId;
	private String _userNickname;
	
	/**
	 * Gets the channel that the client will join.
	 */
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}
	
	/**
	 * Gets the channels that the client will join.
	 */
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}

	/**
	 * Gets the tag that will be associated with the request.
	 */
	public String getTag() throws Exception
	{
		// The tag lives in the "fm.tag" extension, not in a field. Absent or null deserializes to
		// the empty string, so callers never get null.
		return Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null
				? Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}

	/**
	 * Creates an instance of <b>JoinArgs</b>.
	 *
	 * @param channels The channels that the client will join.
	 */
	public JoinArgs(String[] channels) throws Exception
	{
		// Any exception from Extensible.sharedSetChannels propagates, so no instance is created.
		setChannels(channels);
	}
	
	/**
	 * Creates an instance of <b>JoinArgs</b>.
	 *
	 * @param channel The channel that the client will join.
	 */
	public JoinArgs(String channel) throws Exception
	{
		setChannel(channel);
	}

	/**
	 * Creates an instance of <b>JoinArgs</b>.
	 *
	 * @param channel The channel that the client will join.
	 * @param tag     The tag that will be associated with the request.
	 */
	public JoinArgs(String channel, String tag) throws Exception
	{
		// The channel is set before the tag, so a channel exception aborts construction before the
		// tag is stored.
		setChannel(channel);
		setTag(tag);
	}
	
	/**
	 * Creates an instance of <b>JoinArgs</b>.
	 *
	 * @param channels The channels that the client will join.
	 * @param tag      The tag that will be associated with the request.
	 */
	public JoinArgs(String[] channels, String tag) throws Exception
	{
		setChannels(channels);
		setTag(tag);
	}

	/**
	 * Sets the channel that the client will join.
	 */
	public void setChannel(String value) throws Exception
	{
		__channels = Extensible.sharedSetChannel(value);
	}

	/**
	 * Sets the channels that the client will join.
	 */
	public void setChannels(String[] value) throws Exception
	{
		__channels = Extensible.sharedSetChannels(value);
	}

	/**
	 * Sets the tag that will be associated with the request.
	 */
	public void setTag(String value) throws Exception
	{
		// A null tag is stored as the empty string, which getTag also returns when nothing was
		// set. So a null tag cannot be told apart from an unset one.
		super.setExtensionValueJson("fm.tag", Serializer.serializeString(
				(value == null) ? StringExtensions.empty : value), false);
	}

	/**
	 * Gets the callback invoked when a join attempt has been completed.
	 */
	public SingleAction<JoinCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	/**
	 * Gets the callback invoked when a join attempt has failed.
	 */
	public SingleAction<JoinFailureArgs> getOnFailure()
	{
		return _onFailure;
	}
	
	/**
	 * Gets the callback invoked when a message is received on the channel.
	 */
	public SingleAction<JoinReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}
	
	/**
	 * Gets the callback invoked when a join attempt has succeeded.
	 */
	public SingleAction<JoinSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Gets the callback invoked when a client of a user joins.
	 */
	public SingleAction<UserClientJoinArgs> getOnUserClientJoin()
	{
		return _onUserClientJoin;
	}

	/**
	 * Gets the callback invoked when a client of a user leaves.
	 */
	public SingleAction<UserClientLeaveArgs> getOnUserClientLeave()
	{
		return _onUserClientLeave;
	}

	/**
	 * Gets the callback invoked when a user joins the channel.
	 */
	public SingleAction<UserJoinArgs> getOnUserJoin()
	{
		return _onUserJoin;
	}

	/**
	 * Gets the callback invoked when a user leaves the channel.
	 */
	public SingleAction<UserLeaveArgs> getOnUserLeave()
	{
		return _onUserLeave;
	}
	
	/**
	 * Gets whether the client is performing a rejoin.
	 */
	boolean getRejoin()
	{
		return _rejoin;
	}
	
	/**
	 * Gets the ID of the user.
	 */
	public String getUserId()
	{
		return _userId;
	}
	
	/**
	 * Gets the nickname for the user.
	 */
	public String getUserNickname()
	{
		return _userNickname;
	}

	/**
	 * Sets the callback invoked when a join attempt has been completed.
	 */
	public void setOnComplete(SingleAction<JoinCompleteArgs> value)
	{
		_onComplete = value;
	}
	
	/**
	 * Sets the callback invoked when a join attempt has failed.
	 */
	public void setOnFailure(SingleAction<JoinFailureArgs> value)
	{
		_onFailure = value;
	}

	/**
	 * Sets the callback invoked when a message is received on the channel.
	 */
	public void setOnReceive(SingleAction<JoinReceiveArgs> value)
	{
		_onReceive = value;
	}

	/**
	 * Sets the callback invoked when a join attempt has succeeded.
	 */
	public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
	{
		_onSuccess = value;
	}

	/**
	 * Sets the callback invoked when a client of a user joins.
	 */
	public void setOnUserClientJoin(SingleAction<UserClientJoinArgs> value)
	{
		_onUserClientJoin = value;
	}

	/**
	 * Sets the callback invoked when a client of a user leaves.
	 */
	public void setOnUserClientLeave(SingleAction<UserClientLeaveArgs> value)
	{
		_onUserClientLeave = value;
	}

	/**
	 * Sets the callback invoked when a user joins the channel.
	 */
	public void setOnUserJoin(SingleAction<UserJoinArgs> value)
	{
		_onUserJoin = value;
	}

	/**
	 * Sets the callback invoked when a user leaves the channel.
	 */
	public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
	{
		_onUserLeave = value;
	}
	
	/**
	 * Sets whether the client is performing a rejoin.
	 */
	void setRejoin(boolean value)
	{
		_rejoin = value;
	}

	/**
	 * Sets the ID of the user.
	 */
	public void setUserId(String value)
	{
		_userId = value;
	}
	
	/**
	 * Sets the nickname for the user.
	 */
	public void setUserNickname(String value)
	{
		_userNickname = value;
	}
}
