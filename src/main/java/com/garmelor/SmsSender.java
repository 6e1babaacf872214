/*
 * Thread that sends one text message to a given number through the Wireless Messaging API and
 * reports the outcome to a NetworkClient. On success it records "TRUE" under resultId. Any
 * exception instead closes the connection if it was opened and records "FALSE", so each run adds
 * one result.
 */
package com.garmelor;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender
        extends Thread
{
    private final String phoneNumber;
    private final String messageText;
    private final int resultId;
    private final NetworkClient listener;

    SmsSender(NetworkClient listener, String phoneNumber, String messageText, int resultId)
    {
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        this.messageText = messageText;
        this.resultId = resultId;
    }

    public final void run()
    {
        MessageConnection conn = null;
        try
        {
            conn = (MessageConnection)Connector.open("sms://" + phoneNumber);
            TextMessage msg = (TextMessage)conn.newMessage("text");
            // The address is set on the message as well as in the connection URL.
            msg.setAddress("sms://" + phoneNumber);
            msg.setPayloadText(messageText);
            conn.send(msg);
            conn.close();
        }
        catch (Exception e)
        {
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception ignored)
                {
                }
            }
            NetworkClient.addResult(listener, resultId, "FALSE");
            return;
        }

        NetworkClient.addResult(listener, resultId, "TRUE");
    }
}
