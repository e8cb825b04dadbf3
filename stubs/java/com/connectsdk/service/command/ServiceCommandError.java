// Stand-in for Connect SDK (not served by any registry here): the error a command or a connection reports.
package com.connectsdk.service.command;

public class ServiceCommandError {

    private final int code;
    private final String message;
    private final Object payload;

    public ServiceCommandError(int code, String message, Object payload) {
        this.code = code;
        this.message = message;
        this.payload = payload;
    }

    public static ServiceCommandError getError(int code) {
        return new ServiceCommandError(code, "Error " + code, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "ServiceCommandError " + code + ": " + message;
    }
}
