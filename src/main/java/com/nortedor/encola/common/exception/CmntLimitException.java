/*
 * A BaseException subtype with no state of its own; its five constructors pass a message, a cause
 * or a message with a parameter array straight to the matching BaseException constructor.
 */
package com.nortedor.encola.common.exception;

import com.nortedor.enboard.exception.BaseException;

public class CmntLimitException extends BaseException {


    public CmntLimitException(){
        super();
    }

    public CmntLimitException(String message) {
        super(message);
    }

    public CmntLimitException(String message, Throwable cause) {
        super(message, cause);
    }

    public CmntLimitException(Throwable cause) {
        super(cause);
    }

    public CmntLimitException(String message, Object[] params) {
        super(message, params);
    }


}
