/*
 * Receives each fully serialized response payload for delivery to the client.
 */
package com.evledex.usbproxy;

public interface ResponseSink {

    void send(byte[] data);

}
