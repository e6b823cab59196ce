package fm.websync.chat;

import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;

/**
 * Internal state information used to leave a chat channel.
 */
class LeaveState
{
	/**
	 * Every field stays null or false until the matching update call runs. Unbind and unsubscribe
	 * are tracked independently.
	 */
	private UnbindFailureArgs _unbindFailureArgs;
	private boolean _unbindSuccess;
	private UnbindSuccessArgs _unbindSuccessArgs;
	private UnsubscribeFailureArgs _unsubscribeFailureArgs;
	private boolean _unsubscribeSuccess;
	private UnsubscribeSuccessArgs _unsubscribeSuccessArgs;

	/**
	 * Creates an instance of <b>LeaveState</b>.
	 */
	public LeaveState()
	{
	}

	/**
	 * Updates the state after a failed unbind.
	 */
	public void updateUnbindFailure(UnbindFailureArgs args)
	{
		// A failure clears the flag but leaves any earlier success args in place. Check
		// getUnbindSuccess before reading either args getter.
		setUnbindSuccess(false);
		setUnbindFailureArgs(args);
	}

	/**
	 * Updates the state after a successful unbind.
	 */
	public void updateUnbindSuccess(UnbindSuccessArgs args)
	{
		// A success sets the flag but keeps any earlier failure args. The flag alone shows which
		// outcome came last.
		setUnbindSuccess(true);
		setUnbindSuccessArgs(args);
	}

	/**
	 * Updates the state after a failed unsubscribe.
	 */
	public void updateUnsubscribeFailure(UnsubscribeFailureArgs args)
	{
		// Earlier unsubscribe success args survive a failure. Read getUnsubscribeSuccess first.
		setUnsubscribeSuccess(false);
		setUnsubscribeFailureArgs(args);
	}

	/**
	 * Updates the state after a successful unsubscribe.
	 */
	public void updateUnsubscribeSuccess(UnsubscribeSuccessArgs args)
	{
		// Leaves any earlier failure args untouched.
		setUnsubscribeSuccess(true);
		setUnsubscribeSuccessArgs(args);
	}

	/**
	 * Sets the unbind failure information.
	 */
	private void setUnbindFailureArgs(UnbindFailureArgs value)
	{
		_unbindFailureArgs = value;
	}

	/**
	 * Sets the unbind success flag.
	 */
	private void setUnbindSuccess(boolean value)
	{
		_unbindSuccess = value;
	}

	/**
	 * Sets the unbind success information.
	 */
	private void setUnbindSuccessArgs(UnbindSuccessArgs value)
	{
		_unbindSuccessArgs = value;
	}

	/**
	 * Sets the unsubscribe failure information.
	 */
	private void setUnsubscribeFailureArgs(UnsubscribeFailureArgs value)
	{
		_unsubscribeFailureArgs = value;
	}

	/**
	 * Sets the unsubscribe success flag.
	 */
	private void setUnsubscribeSuccess(boolean value)
	{
		_unsubscribeSuccess = value;
	}

	/**
	 * Sets the unsubscribe success information.
	 */
	private void setUnsubscribeSuccessArgs(UnsubscribeSuccessArgs value)
	{
		_unsubscribeSuccessArgs = value;
	}

	/**
	 * Gets the unbind failure information.
	 */
	public UnbindFailureArgs getUnbindFailureArgs()
	{
		return _unbindFailureArgs;
	}

	/**
	 * Gets the unbind success flag.
	 */
	public boolean getUnbindSuccess()
	{
		return _unbindSuccess;
	}

	/**
	 * Gets the unbind success information.
	 */
	public UnbindSuccessArgs getUnbindSuccessArgs()
	{
		return _unbindSuccessArgs;
	}

	/**
	 * Gets the unsubscribe failure information.
	 */
	public UnsubscribeFailureArgs getUnsubscribeFailureArgs()
	{
		return _unsubscribeFailureArgs;
	}

	/**
	 * Gets the unsubscribe success flag.
	 */
	public boolean getUnsubscribeSuccess()
	{
		return _unsubscribeSuccess;
	}

	/**
	 * Gets the unsubscribe success information.
	 */
	public UnsubscribeSuccessArgs getUnsubscribeSuccessArgs()
	{
		return _unsubscribeSuccessArgs;
	}
}
