// Stand-in for Connect SDK (not served by any registry here): a request to a device service; send() hands it to its processor.
package com.connectsdk.service.command;

import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * Keeps a request's target, payload, HTTP method (POST by default), content type and listener;
 * send() hands the command itself to the processor given at construction.
 */
public class ServiceCommand<T extends ResponseListener<?>> {

    public interface ServiceCommandProcessor {
        void sendCommand(ServiceCommand<?> command);
    }

    public static final String TYPE_POST = "POST";

    private final ServiceCommandProcessor processor;
    private final String target;
    private Object payload;
    private final T responseListener;
    private String httpMethod = TYPE_POST;
    private String type = "text/plain; charset=\"utf-8\"";

    public ServiceCommand(ServiceCommandProcessor processor, String target, Object payload, T listener) {
        this.processor = processor;
        this.target = target;
        this.payload = payload;
        this.responseListener = listener;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public T getResponseListener() {
        return responseListener;
    }

    public void send() {
        processor.sendCommand(this);
    }
}
