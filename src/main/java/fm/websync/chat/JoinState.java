package fm.websync.chat;

import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeSuccessArgs;

/**
 * Internal state information used to join to a chat channel.
 */
class JoinState
{
	/**
	 * Every field stays null or false until the matching update call runs. Bind and subscribe are
	 * tracked independently.
	 */
	private BindFailureArgs _bindFailureArgs;
	private boolean _bindSuccess;
	private BindSuccessArgs _bindSuccessArgs;
	private SubscribeFailureArgs _subscribeFailureArgs;
	private boolean _subscribeSuccess;
	private SubscribeSuccessArgs _subscribeSuccessArgs;

	/**
	 * Creates an instance of <b>JoinState</b>.
	 */
	public JoinState()
	{
	}

	/**
	 * Updates the state after a failed bind.
	 */
	public void updateBindFailure(BindFailureArgs args)
	{
		// A failure clears the flag but leaves any earlier success args in place. Check
		// getBindSuccess before trusting either args getter.
		setBindSuccess(false);
		setBindFailureArgs(args);
	}

	/**
	 * Updates the state after a successful bind.
	 */
	public void updateBindSuccess(BindSuccessArgs args)
	{
		// A success sets the flag but keeps any earlier failure args. The flag alone tells which
		// outcome came last.
		setBindSuccess(true);
		setBindSuccessArgs(args);
	}

	/**
	 * Updates the state after a failed subscribe.
	 */
	public void updateSubscribeFailure(SubscribeFailureArgs args)
	{
		// As with bind, earlier subscribe success args survive a failure. Read getSubscribeSuccess
		// first.
		setSubscribeSuccess(false);
		setSubscribeFailureArgs(args);
	}

	/**
	 * Updates the state after a successful subscribe.
	 */
	public void updateSubscribeSuccess(SubscribeSuccessArgs args)
	{
		setSubscribeSuccess(true);
		setSubscribeSuccessArgs(args);
	}

	/**
	 * Sets the bind failure information.
	 */
	private void setBindFailureArgs(BindFailureArgs value)
	{
		_bindFailureArgs = value;
	}

	/**
	 * Sets the bind success flag.
	 */
	private void setBindSuccess(boolean value)
	{
		_bindSuccess = value;
	}

	/**
	 * Sets the bind success information.
	 */
	private void setBindSuccessArgs(BindSuccessArgs value)
	{
		_bindSuccessArgs = value;
	}

	/**
	 * Sets the subscribe failure information.
	 */
	private void setSubscribeFailureArgs(SubscribeFailureArgs value)
	{
		_subscribeFailureArgs = value;
	}

	/**
	 * Sets the subscribe success flag.
	 */
	private void setSubscribeSuccess(boolean value)
	{
		_subscribeSuccess = value;
	}

	/**
	 * Sets the subscribe success information.
	 */
	private void setSubscribeSuccessArgs(SubscribeSuccessArgs value)
	{
		_subscribeSuccessArgs = value;
	}

	/**
	 * Gets the bind failure information.
	 */
	public BindFailureArgs getBindFailureArgs()
	{
		return _bindFailureArgs;
	}

	/**
	 * Gets the bind success flag.
	 */
	public boolean getBindSuccess()
	{
		return _bindSuccess;
	}

	/**
	 * Gets the bind success information.
	 */
	public BindSuccessArgs getBindSuccessArgs()
	{
		return _bindSuccessArgs;
	}

	/**
	 * Gets the subscribe failure information.
	 */
	public SubscribeFailureArgs getSubscribeFailureArgs()
	{
		return _subscribeFailureArgs;
	}

	/**
	 * Gets the subscribe success flag.
	 */
	public boolean getSubscribeSuccess()
	{
		return _subscribeSuccess;
	}

	/**
	 * Gets the subscribe success information.
	 */
	public SubscribeSuccessArgs getSubscribeSuccessArgs()
	{
		return _subscribeSuccessArgs;
	}
}
