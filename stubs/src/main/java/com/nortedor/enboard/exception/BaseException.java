/* Stand-in for the Enboard board module's BaseException (not the real product): a checked exception whose message is a message key. */
package com.nortedor.enboard.exception;

/**
 * Checked exception of the board module and the cafe. getMessage() is a message key resolved through
 * MultiResourceBundle.getMessage(key[, args]); getMsgArgs() is never null.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final Object[] NO_ARGS = new Object[0];

	private Object[] msgArgs = NO_ARGS;

	public BaseException() {
		super();
	}

	public BaseException(String msgKey) {
		super(msgKey);
	}

	public BaseException(String msgKey, Object[] msgArgs) {
		super(msgKey);
		if (msgArgs != null) this.msgArgs = msgArgs;
	}

	/**
	 * A BaseException cause keeps its key and arguments.
	 */
	public BaseException(Throwable cause) {
		super(cause instanceof BaseException ? cause.getMessage() : (cause == null ? null : cause.toString()), cause);
		if (cause instanceof BaseException) this.msgArgs = ((BaseException)cause).getMsgArgs();
	}

	public BaseException(String msgKey, Throwable cause) {
		super(msgKey, cause);
	}

	public Object[] getMsgArgs() {
		return msgArgs;
	}
}
