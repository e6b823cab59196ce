package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/**
 * The arguments passed to the Leave method.
 */
public class LeaveArgs extends BaseInputArgs
{
	/**
	 * Shared by setChannel and setChannels; the last call wins, and both getters read this array.
	 * Package-private so this package can read it directly.
	 */
	String[] __channels;
	/**
	 * All callbacks are null until their setters are called.
	 */
	private SingleAction<LeaveCompleteArgs> _onComplete;
	private SingleAction<LeaveFailureArgs> _onFailure;
	private SingleAction<LeaveSuccessArgs> _onSuccess;
	
	/**
	 * Gets the channel to leave.
	 */
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}

	/**
	 * Gets the channels to leave.
	 */
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}
	
	/**
	 * Gets the optional tag describing the request.
	 */
	public String getTag() throws Exception
	{
		// The tag is kept in the "fm.tag" extension. Absent or null gives the empty string, never
		// null.
		return Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null
				? Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}

	/**
	 * Creates an instance of the <b>LeaveArgs</b>.
	 *
	 * @param channel The channel to leave.
	 * @param tag     The optional tag describing the request.
	 */
	public LeaveArgs(String channel, String tag) throws Exception
	{
		// The channel is set first, so an exception from Extensible.sharedSetChannel aborts
		// construction before any tag is stored.
		setChannel(channel);
		setTag(tag);
	}

	/**
	 * Creates an instance of the <b>LeaveArgs</b>.
	 *
	 * @param channels The channels to leave.
	 * @param tag      The optional tag describing the request.
	 */
	public LeaveArgs(String[] channels, String tag) throws Exception
	{
		setChannels(channels);
		setTag(tag);
	}
	
	/**
	 * Creates an instance of the <b>LeaveArgs</b>.
	 * @param channel The channel to leave.
	 */
	public LeaveArgs(String channel) throws Exception
	{
		// Without a tag argument, the tag extension is left unset, and getTag still returns the
		// empty string.
		setChannel(channel);
	}

	/**
	 * Creates an instance of the <b>LeaveArgs</b>.
	 * @param channels The channels to leave.
	 */
	public LeaveArgs(String[] channels) throws Exception
	{
		setChannels(channels);
	}

	/**
	 * Sets the channel to leave.
	 */
	public void setChannel(String value) throws Exception
	{
		__channels = Extensible.sharedSetChannel(value);
	}

	/**
	 * Sets the channels to leave.
	 */
	public void setChannels(String[] value) throws Exception
	{
		__channels = Extensible.sharedSetChannels(value);
	}
	
	/**
	 * Sets the optional tag describing the request.
	 */
	public void setTag(String value) throws Exception
	{
		// Null is stored as the empty string, so a null tag reads back the same as an unset one.
		super.setExtensionValueJson("fm.tag", Serializer.serializeString(
				(value == null) ? StringExtensions.empty : value), false);
	}

	/**
	 * Gets the callback invoked when a <b>Leave</b> call has completed.
	 */
	public SingleAction<LeaveCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	/**
	 * Gets the callback invoked when a <b>Leave</b> call has failed.
	 */
	public SingleAction<LeaveFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * Gets the callback invoked when a <b>Leave</b> call has succeeded.
	 */
	public SingleAction<LeaveSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Sets the callback invoked when a <b>Leave</b> call has completed.
	 */
	public void setOnComplete(SingleAction<LeaveCompleteArgs> value)
	{
		_onComplete = value;
	}

	/**
	 * Sets the callback invoked when a <b>Leave</b> call has failed.
	 */
	public void setOnFailure(SingleAction<LeaveFailureArgs> value)
	{
		_onFailure = value;
	}

	/**
	 * Sets the callback invoked when a <b>Leave</b> call has succeeded.
	 */
	public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
