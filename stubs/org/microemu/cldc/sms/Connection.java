/*
 * Stand-in for the handset's SMS, a device that is not part of this project. MicroEmulator opens
 * "sms://" URLs through the class org.microemu.cldc.sms.Connection, and its own (microemu-jsr-120)
 * opens nothing; this one comes first on the emulator's class path. Sending prints the message's
 * address and text on standard output, so whoever runs the program sees what the handset would send.
 */
package org.microemu.cldc.sms;

import org.microemu.cldc.ClosedConnection;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import java.io.IOException;
import java.util.Date;

public final class Connection implements MessageConnection, ClosedConnection {
	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) {
		System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
	}

	public void close() {
	}

	// The rest of MessageConnection: nothing in the game calls it.
	public Message newMessage(String type, String address) {
		throw new IllegalArgumentException("not supported");
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("receiving is not supported");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("receiving is not supported");
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
