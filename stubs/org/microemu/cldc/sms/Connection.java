/*
 * SMS stand-in for running TouryChat under MicroEmulator.
 *
 * MicroEmulator's own jsr-120 class of this name is empty (open() returns null), so an "sms://" URL gives the
 * client a null MessageConnection. This class shadows it (test-classes come before the jars on the classpath).
 * MicroEmulator's ConnectorImpl turns "sms://..." into Class.forName("org.microemu.cldc.sms.Connection"),
 * makes one with newInstance() and, as it is a ConnectionImplementation, calls openConnection(url, mode, timeouts)
 * (the jar's own class uses the older, deprecated ClosedConnection.open(url) route).
 * The connection is a javax.wireless.messaging.MessageConnection: newMessage gives a TextMessage (the only kind
 * the client sends), send() prints the number and the text to standard output and sends nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** The URL this connection was opened with, e.g. "sms://1234". */
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (TEXT_MESSAGE.equals(type)) {
            return new Text(to);
        }
        throw new IllegalArgumentException(type);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("the SMS stand-in receives nothing");
    }

    /** Prints the number and the text; nothing is sent. */
    public void send(Message message) throws IOException {
        String to = message.getAddress();
        String number = to != null && to.startsWith("sms://") ? to.substring(6) : to;
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    /** A text message: its address, time and text. */
    static final class Text implements TextMessage {
        private String to;
        private final Date time = new Date();
        private String text;

        Text(String to) {
            this.to = to;
        }

        public String getAddress() {
            return to;
        }

        public Date getTimestamp() {
            return time;
        }

        public void setAddress(String to) {
            this.to = to;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
