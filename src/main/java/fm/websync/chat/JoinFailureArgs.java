package fm.websync.chat;

import fm.Serializer;
import fm.StringExtensions;
import fm.websync.BaseFailureArgs;
import fm.websync.Extensible;

/**
 * The arguments issued to onFailure when a call to Join fails.
 */
public class JoinFailureArgs extends BaseFailureArgs
{
	/**
	 * Filled in by code in this package; there are no public setters, so callers only read these.
	 */
	String[] __channels;
	boolean __isRejoin;
	String __userId;
	String __userNickname;

	/**
	 * Gets the channel of the join request.
	 */
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}
	
	/**
	 * Gets the channels of the join request.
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
		// Returns the empty string when the "fm.tag" extension is absent or null.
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
}
