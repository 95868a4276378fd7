package com.nortedor.encola.common.exception;

import com.nortedor.enboard.exception.BaseException;

/**
 * The cafe controllers' exception. Like CmntLimitException it is a BaseException, so the
 * message is a message key that the controllers resolve for the user.
 */
public class CafeException extends BaseException {

    public CafeException(){
        super();
    }

    public CafeException(String message) {
        super(message);
    }

    public CafeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CafeException(Throwable cause) {
        super(cause);
    }

    public CafeException(String message, Object[] params) {
        super(message, params);
    }
}
