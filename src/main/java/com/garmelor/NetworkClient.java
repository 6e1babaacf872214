/*
 * Sends game commands to an HTTP server one at a time from a background thread and hands the
 * replies back to the caller's thread. enqueue appends each command to sendQueue as a (body, type)
 * pair. run() posts the head pair, removes it only after a 200 reply and files (type, reply) pairs
 * in pendingResults, which dispatchResults drains into the NetCallback. reset() sends a -2 ping
 * and diverts new commands into pendingQueue until the -2 reply drops the session and requeues
 * them. Failed requests are retried each second, and the fifth failure stops the thread.
 */
package com.garmelor;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class NetworkClient implements Runnable
{
  public final String serverAddress;
  public String token;
  
  public static int TIMEOUT_MS = 30000;
  /**
   * Six-digit number from 100000 upward, drawn once here. run() increments it before each fresh
   * authenticated request, and decodeKey mixes it into the password.
   */
  private int clientNumber;
  /**
   * First six characters of the last reply while encrypted is set; decodeKey derives the password
   * from it.
   */
  private String key;
  private long lastAckTime;
  /**
   * Running count of characters in enqueued command bodies and in received replies; reset()
   * appends it to the ping command.
   */
  private long bytesSent;
  /**
   * Flat list of pairs, body then type as a decimal string. The head pair is the request in flight
   * and stays until it succeeds; changes are made while holding its monitor.
   */
  private Vector sendQueue;
  /**
   * Non-null only between reset() and the -2 reply; while it is set, enqueue appends here instead
   * of to sendQueue.
   */
  private Vector pendingQueue;
  /**
   * Flat list of pairs, an Integer type then the reply text, filled by the network thread and
   * emptied by dispatchResults.
   */
  private Vector pendingResults;
  private HttpConnection connection;
  private DataOutputStream outStream;
  private InputStream inStream;
  private String sessionId;
  private String url;
  private String path;
  private NetCallback listener;
  private String heartbeatCommand;
  private String pingCommand;
  private int failureCount;
  /**
   * 0 posts straight to url; 1 posts through the fixed gateway, with url carried in the
   * X-Online-Host header.
   */
  private int mode;
  private boolean useAuth;
  private boolean encrypted;
  /**
   * True until the first successful reply; while true, mode flips after every attempt so both
   * routes get tried.
   */
  private boolean alternating;
  /**
   * Set after the first type 3 reply; from then on the auth path carries decodeKey() in place of
   * the password.
   */
  private boolean authed;
  private volatile boolean running;
  private Thread thread;
  static void addResult(NetworkClient client, int code, String data)
  {
    client.queueResult(code, data);
  }
  
  
  public NetworkClient()
  {
	// Reads the SERVER application property of the running MIDlet, which becomes the initial url.
	serverAddress = ((MIDlet)Main.instance).getAppProperty("SERVER");  
    this.connection = null;
    this.outStream = null;
    this.inStream = null;
    // "-1" means no session; reset() sends its ping only once a real session id has been received.
    this.sessionId = "-1";
    this.heartbeatCommand = "c=0004";
    this.pingCommand = "c=0003";
    this.mode = 0;
    this.pendingResults = new Vector();
    this.useAuth = false;
    this.encrypted = false;
    this.alternating = true;
    this.url = serverAddress;
    this.sendQueue = new Vector(2);
    this.clientNumber = Math.abs(new Random().nextInt()) % 900000 + 100000;
  }
  
  public final void setMode(byte m)
  {
    this.mode = m;
  }
  
  public final int getMode()
  {
    return this.mode;
  }

  public final void setServerUrl(String serverUrl)
  {
    // Blocks the caller, polling once per second, until every queued command has been sent, so a
    // request in flight never switches host.
    while(!this.sendQueue.isEmpty())
  	{
      try
  	  {
        Thread.sleep(1000L);
  	  }
      catch(InterruptedException e)
  	  {
  	  }
  	}
    this.url = serverUrl;
    if(!this.url.startsWith("http://"))
  	{
      this.url = "http://" + this.url;
  	}
  }
  
  public final void setListener(NetCallback listener)
  {
    this.listener = listener;
  }
  
  public final void enqueue(int commandType, String commandData)
  {
    // The type travels as a string and is parsed back with Integer.parseInt in run().
    String commandTypeStr = commandType + "";
    synchronized(this.sendQueue)
    {
    if(this.pendingQueue != null)
  	{
      this.pendingQueue.addElement(commandData);
      this.pendingQueue.addElement(commandTypeStr);
  	}
    else
  	{
      this.sendQueue.addElement(commandData);
      this.sendQueue.addElement(commandTypeStr);
  	}
    }
    this.bytesSent += commandData.length();
  }
  
  public final void start2()
  {
    this.thread = null;
    // Starts a new worker running run(), which first queues the type 0 handshake.
    this.thread = new Thread(this);
    this.thread.start();
  }
  
  public final void reset()
  {
    this.lastAckTime = 0L;
    // The ping is enqueued before the new pendingQueue exists. That queue then captures every
    // command enqueued until the -2 reply.
    if(!this.sessionId.equals("-1"))
    {
        enqueue(-2, this.pingCommand + " " + this.bytesSent);
        this.pendingQueue = null;
    this.pendingQueue = new Vector(2);
    }
  }
  
  public final void dispatchResults()
  {
    // With no listener set, results stay in pendingResults until one is set.
    if(this.listener == null)
    {
    	return;
    }
    
    // Runs on the caller's thread and takes a whole pair at a time; both elements are removed only
    // after onResult returns.
    while(this.pendingResults.size() > 1)
    {
        int commandType = ((Integer)this.pendingResults.elementAt(0)).intValue();
        String commandData = (String)this.pendingResults.elementAt(1);
        this.listener.onResult(commandType, commandData);
        this.pendingResults.removeElementAt(0);
        this.pendingResults.removeElementAt(0);
  	}
  }
  
  private void queueResult(int resultCode, String resultData)
  {
	  this.pendingResults.addElement(new Integer(resultCode));
	  this.pendingResults.addElement(resultData);
  }
  
  public final void setUseAuth(boolean useAuth)
  {
    this.useAuth = useAuth;
  }
  
  public final void setEncrypted(boolean encrypted)
  {
    this.encrypted = encrypted;
  }
  
  public final void run()
  {
    // Handshake body: space-separated fields, then channel id, custom value and 2 or 1 for pointer
    // support, joined by '#'. A body starting with "1 " that fails five times is reported as
    // onOffline.
    StringBuffer deviceInfo = new StringBuffer("1");
    deviceInfo.append(' ');
    deviceInfo.append(GameCanvas.instance.getSessionId());
    deviceInfo.append(' ');
    deviceInfo.append(GameCanvas.instance.getDataStore().getUserId());
    deviceInfo.append(' ');
    deviceInfo.append(GameCanvas.instance.getVersion());
    deviceInfo.append(' ');
    deviceInfo.append('1');
    deviceInfo.append(' ');
    deviceInfo.append("31323");
    deviceInfo.append(' ');
    deviceInfo.append(GameCanvas.instance.getChannelId());
    deviceInfo.append('#');
    deviceInfo.append(GameCanvas.instance.getCustomValue());
    deviceInfo.append('#');
    deviceInfo.append(GameCanvas.pointerSupported ? 2 : 1);
    enqueue(0, deviceInfo.toString());
    this.running = true;
    
    String requestBody = "";
    String serverUrl;
    while(this.running)
  	{
      // Polls every 100 ms until a full (body, type) pair is queued.
      while(this.sendQueue.size() < 2)
  	  {
        try
  		{
          Thread.sleep(100L);
  		}
        catch(InterruptedException e1)
  		{
  		}
  	  }
        if(this.mode == 1)
  	  {
        // Gateway proxy; the real host is sent in X-Online-Host
    	serverUrl = "http://10.0.0.172:80";  
  	  }
      else
  	  {
        serverUrl = this.url;
  	  }
      if(this.useAuth)
  	  {
        StringBuffer pathBuilder = new StringBuffer(20);
        // Fresh requests, where failureCount is 0, take a new clientNumber; retries of the same
        // head pair reuse it.
        if(this.failureCount == 0)
  		{
          this.clientNumber++;
  		}
        
        // Path is /name/password/sessionId/clientNumber/31323/ followed by the GameCanvas session
        // id. "user" and "pass" fill in for an empty name or password.
        pathBuilder.append("/");
        String userName = GameCanvas.instance.getUserName();
        if(userName.equals(""))
  		{
          userName = "user";
  		}
        pathBuilder.append(userName);
        pathBuilder.append("/");
        String password = GameCanvas.instance.getPassword();
        if(password.equals(""))
  		{
          password = "pass";
  		}
        if(this.authed)
  		{
          password = decodeKey();
  		}
        pathBuilder.append(password);
        pathBuilder.append("/");
        pathBuilder.append(this.sessionId);
        pathBuilder.append("/");
        pathBuilder.append(this.clientNumber);
        pathBuilder.append("/");
        pathBuilder.append("31323");
        pathBuilder.append("/");
        pathBuilder.append(GameCanvas.instance.getSessionId());
        this.path = null;
        this.path = pathBuilder.toString();
  	  }
      else
  	  {
        this.path = "/";
  	  }
      String fullUrl = serverUrl + this.path;
      try
  	  {
        // Mode 3 is Connector.READ_WRITE. The true flag asks for timeout exceptions, which the
        // catch below counts as failures.
        this.connection = (HttpConnection)Connector.open(fullUrl, 3, true);
        // Peeks at the head body without removing it, so a failed attempt leaves the same command
        // to be retried.
        requestBody = (String)this.sendQueue.firstElement();
        byte[] bytes = requestBody.getBytes("UTF-8");
        this.connection.setRequestProperty("Content-Language", "zh-cn");
        this.connection.setRequestProperty("Accept", "*/*");
        this.connection.setRequestMethod("POST");
        // Content-Length counts UTF-8 bytes, which exceeds the character count for non-ASCII text.
        this.connection.setRequestProperty("Content-Length", bytes.length + "");
        if(this.mode == 1)
  		{
          this.connection.setRequestProperty("X-Online-Host", this.url);
  		}
        (this.outStream = this.connection.openDataOutputStream()).write(bytes);
        this.outStream.close();
        
        int responseCode;
        // Any status other than 200 is thrown into the generic catch and counts toward the five
        // failures.
        if((responseCode = this.connection.getResponseCode()) != 200)
  		{
          throw new Exception("服务器返回值不对: " + responseCode);
  		}
        this.inStream = this.connection.openInputStream();
        bytes = GameUtil.readBytes(this.inStream, -1);
        this.inStream.close();
        String data = new String(bytes, "UTF-8");
        // Encrypted replies carry a six-character key up front: "123456abc" sets key "123456" and
        // leaves "abc".
        if(this.encrypted && data.length() >= 6)
  		{
          this.key = data.substring(0, 6);
          data = data.substring(6, data.length());
  		}
        int commandType = Integer.parseInt((String)this.sendQueue.elementAt(1));
        if(data != null)
  		{
          this.bytesSent += data.length();
  		}
        String response;
        if(commandType == 8)
  		{
          response = data;
          response = response.substring(4, response.length());
          
          if(response != null && response != null && response.startsWith("0"))
          {
            String[] responseParams = GameCanvas.split(response, ' ', 4);
            if(!responseParams[1].equals("0.0.0.0"))
    		  this.url = (responseParams[1].startsWith("http://") ? "" : "http://") + responseParams[1] + ":" + responseParams[2];
            GameCanvas.instance.setStatusText(responseParams[3]);
          }
  		}
        else if(commandType != 3)
  		{
          // The -2 reply ends the session. sendQueue is emptied, including this ping, then
          // refilled with the commands diverted since reset(). pendingQueue goes back to null, so
          // enqueue writes directly again.
          if(commandType == -2)
    	  {
    	    this.encrypted = false;
    		    this.lastAckTime = 0L;
    			    this.sessionId = "-1";
    	    synchronized(this.sendQueue)
    	    {
    	    this.sendQueue.removeAllElements();
    	    if(this.pendingQueue != null)
    	    {
    	      int size = this.pendingQueue.size();
    	      for(int i = 0; i < size; i++)
    	      {
    	        this.sendQueue.addElement(this.pendingQueue.elementAt(i));
    	      }
    	      this.pendingQueue.removeAllElements();
    	      this.pendingQueue = null;
    	    }
    	    }
    	    // continue still runs the finally block but skips result queuing, the failureCount
    	    // reset and the mode flip at the end of the loop.
    	    continue;
    	  }
  		}
        else
  		{
          // Type 3 reply: four characters and one trailing '|' are dropped, so "0 77 tk|" yields
          // session id "77" and token "tk" and stamps lastAckTime. authed is set whatever the
          // status field says.
          response = data;
          response = response.substring(4, response.length());
          if(response.endsWith("|"))
  		  {
            response = response.substring(0, response.length() - 1);
  		  }
          String[] responseParams = GameCanvas.instance.split(response, ' ');
          if(responseParams[0].equals("0"))
    	  {
            this.sessionId = responseParams[1];
            this.lastAckTime = System.currentTimeMillis();
            this.token = responseParams[2];
    	  }
          this.authed = true;
  		}
        if(this.listener != null && data != null)
  		{
          // failureCount returns to 0 only on a successful reply while a listener is set.
          this.failureCount = 0;
          if(commandType != -2)
    	  {
            queueResult(commandType, data);
    	  }
  		}
  		
        synchronized(this.sendQueue)
  		{
          // The head pair leaves the queue only here, after its reply was handled, under the lock
          // that enqueue also takes.
          if(this.sendQueue.size() > 1)
    	  {
            this.sendQueue.removeElementAt(0);
            this.sendQueue.removeElementAt(0);
    	  }
  		}
        if(this.alternating)
  		{
          // The first success fixes mode for good and reports it through sendByte.
          this.alternating = false;
          GameCanvas.instance.sendByte((byte)this.mode);
  		}
  	  }
      catch(SecurityException e)
  	  {
        // The loop stops for good, and no retry follows a SecurityException.
        this.running = false;
        if(this.listener != null)
  		{
          this.listener.onSecurityError();
  		}
  	  }
      catch(Exception e)
  	  {
        // Other failures wait one second and retry the same head pair; the fifth since the last
        // reset to 0 ends the loop. If Connector.open itself failed, requestBody still holds the
        // previous body, or "" on the first request.
        this.failureCount++;
        try
  		{
          Thread.sleep(1000L);
  		}
        catch(InterruptedException e1)
  		{
  		}
        if(this.failureCount == 5)
  		{
          this.running = false;
          if(this.listener != null)
    	  {
            // A failed handshake or login body means onOffline; any other command means
            // onRetryFailed.
            if(!requestBody.startsWith("1 ") && !requestBody.startsWith("c=0000+"))
    	    {
              this.listener.onRetryFailed();
    	    }
            else
    	    {
              this.listener.onOffline();
    	    }
    	  }
  		}
  	  }
      finally
  	  {
        try
  		{
          // Close errors are ignored, and the fields are nulled so the next pass opens a fresh
          // connection.
          if(this.outStream != null)
    	  {
            this.outStream.close();
    	  }
          if(this.inStream != null)
    	  {
            this.inStream.close();
    	  }
          if(this.connection != null)
    	  {
            this.connection.close();
    	  }
  		}
        catch(Exception invalid)
  		{
  	  }
        this.connection = null;
        this.outStream = null;
        this.inStream = null;
  	  }
      // Until the first success, switch between direct and gateway connection
      if(this.alternating)
  	  {
        this.mode = 1 - this.mode;
  	  }
  	}
  }
  
  // Password derived from the server key and the current client number
  private String decodeKey()
  {
	// Example: key "120034" reversed is 430021. With clientNumber 100001 the sum is 530022, which
	// is XORed with 120034 and returned in decimal.
	int length = this.key.length();
	StringBuffer reverseKey = new StringBuffer(length);

    for(int i = length - 1; i >= 0; i--)
  	{
      reverseKey.append(this.key.charAt(i));
  	}

    int parsedKey = Integer.parseInt(reverseKey.toString());
    parsedKey += this.clientNumber;
    parsedKey ^= Integer.parseInt(this.key);
    return String.valueOf(parsedKey);
  }
  
  public final void sendLogin()
  {
    String userId = GameCanvas.instance.getUserName();
    if(userId.equals(""))
  	{
      userId = "user";
  	}
    // Login body is "c=0000+" plus session id, user, channel id, custom value, version and 2 or 1
    // for pointer support, joined by '|'. Type 8 routes its reply to the url switch in run().
    String commandData = "c=0000+" + GameCanvas.instance.getSessionId() + "|" + userId + "|" + GameCanvas.instance.getChannelId();
    String commandData2 = commandData + "|" + GameCanvas.instance.getCustomValue();
    String commandData3 = commandData2 + "|" + GameCanvas.instance.getVersion();
    String finalCommand = commandData3 + "|" + (GameCanvas.pointerSupported ? 2 : 1);
    enqueue(8, finalCommand);
  }
  
  public static String fillTemplate(String format, String token)
  {
    String result = format;
    int ypower;
    // Replaces only the first "$[YO]" with the user id, then the first "$[CONTENT]" with token.
    // "a$[YO]b$[CONTENT]" with id 42 and token "t" gives "a42bt".
    if((ypower = format.indexOf("$[YO]")) > -1)
  	{
      result = result.substring(0, ypower) + GameCanvas.instance.getDataStore().getUserId() + result.substring(ypower + 5);
  	}
    int contentIndex;
    if((contentIndex = result.indexOf("$[CONTENT]")) > -1)
  	{
      result = result.substring(0, contentIndex) + token + result.substring(contentIndex + 10);
  	}
    return result;
  }
  
  public final void sendAsync(int type, String destination, String message)
  {
    (new SmsSender(this, destination, message, type)).start();
  }
  
  /**
   * Set to the time of the last successful type 3 reply; reset() and the -2 reply clear it to 0.
   */
  public final long getLastAckTime()
  {
    return this.lastAckTime;
  }
  
  public final void setLastAckTime(long time)
  {
    this.lastAckTime = time;
  }
  
  public final String getHeartbeatCommand()
  {
    return this.heartbeatCommand;
  }
}
