/*
 * Queues chat server requests and carries them out. Each add method builds an Element whose type
 * code selects a handler, appends it to requestQueue and calls signalWork; addCancelRequest is the
 * exception, since with no logged-in user it completes at once. handleRequest dispatches a queued
 * Element by that code to a private handler, which usually calls login first, then sends one or
 * more commands through the shared writer and connection and attaches the reply to the Element for
 * its listener. Several handlers also refresh the user's coin balance or reload chat configuration
 * and retry a command once.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ChatSession extends ServerSession {

  public ChatSession(GameCore midlet) {
    super(midlet);
  }

  // ================== Element Creation Methods ==================

  public final synchronized Element addPointRequest(PacketListener listener, ImageAsset imageData)
      throws IllegalArgumentException {
    if (listener == null || imageData == null || imageData.getPrice() == null) {
      throw new IllegalArgumentException();
    }

    // Items are read back by position in handleKeepAlive, so the order path, first, second, third
    // must be kept.
    Element request = new Element(14, listener);
    request.addItem(imageData.getPrimaryPath());
    request.addItem(new Integer(imageData.getPrice().firstIndex));
    request.addItem(new Integer(imageData.getPrice().secondIndex));
    request.addItem(new Integer(imageData.getPrice().thirdIndex));

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addTextRequest(PacketListener listener, String text)
      throws IllegalArgumentException {
    if (listener == null || text == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(17, listener);
    request.addItem(text);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addNameRequest(PacketListener listener, String name)
      throws IllegalArgumentException {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(13, listener);
    request.addItem(name);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  /**
   * Type 18 has no listener; its handler only refreshes the balance and attaches nothing.
   */
  public final synchronized Element addEmptyRequest() {
    Element request = new Element(18);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addListRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(12, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addDeleteRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(10, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  /**
   * Type 2 is answered by handleEnterRoom with a two-element array, which
   * ChatListScreen.showChatList unpacks.
   */
  public final synchronized Element addOpenRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(2, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addSaveRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(16, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addRemoveRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(3, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  /**
   * Type 19: the value must be a String or an Integer; any other type is sent to no command and
   * comes back with a null status.
   */
  public final synchronized Element addSetRequest(PacketListener listener, String key, Object value) {
    if (listener == null || key == null || value == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(19, listener);
    request.addItem(key);
    request.addItem(value);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addStartRequest(String message) {
    Element request = new Element(6);
    request.addItem(new StringBlob(message));

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addLoadRequest(String key, Integer value) {
    Element request = new Element(6);
    request.addItem(new ChatRecord(key, value, true));

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  /**
   * The int is narrowed to one byte when queued: 300 is sent as 44.
   */
  public final synchronized Element addByteRequest(PacketListener listener, String key, int value,
      boolean isBinary) {
    if (listener == null || key == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(11, listener);
    request.addItem(key);
    request.addItem(new Byte((byte) value));
    request.addItem(new Boolean(isBinary));

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addQueryRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(15, listener);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addArrayRequest(PacketListener listener, String[] keys, String[] values) {
    if (listener == null || keys == null || values == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(22, listener);
    request.addItem(keys);
    request.addItem(values);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addCancelRequest(PacketListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    // With a logged-in user the cancel is queued and the timer stopped. Without one there is
    // nothing to close, so the listener is called right away, on the caller's thread, with a null
    // target and code 0.
    Element request = new Element(4, listener);

    if (userId != null) {
      requestQueue.addElement(request);
      timer.cancel();
      signalWork();
    } else {
      request.assignTarget(null, 0);
      listener.onPacket(request);
    }

    return request;
  }

  public final synchronized Element addFetchRequest(PacketListener listener, String key) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(23, listener);
    request.addItem(key);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addDropRequest(PacketListener listener, String key)
      throws IllegalArgumentException {
    if (listener == null || key == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(26, listener);
    request.addItem(key);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addFlagRequest(PacketListener listener, String key, boolean value) {
    if (listener == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(25, listener);
    request.addItem(key);
    request.addItem(new Boolean(value));

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addPairRequest(PacketListener listener, String key, String value) {
    if (listener == null || key == null || value == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(1, listener);
    request.addItem(key);
    request.addItem(value);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  public final synchronized Element addSendRequest(PacketListener listener, String key, String value) {
    if (listener == null || key == null || value == null) {
      throw new IllegalArgumentException();
    }

    Element request = new Element(27, listener);
    request.addItem(key);
    request.addItem(value);

    requestQueue.addElement(request);
    signalWork();

    return request;
  }

  // ================== Request Processing ==================

  public final void handleRequest(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    // The type codes map to handlers as follows: 2 enters a room, 10 leaves it, 3 saves profile
    // changes, 4 logs out, 11 adds, 12 loads the profile, 13 queries text, 14 checks a purchase,
    // 15 and 16 query, 17 checks ownership, 18 polls the balance, 19 changes a setting, 22 loads
    // config, 23 sends a callback, 25 rates, 1 sends an SMS, 26 accepts, 27 requests a PIN; any
    // other code is ignored.
    int requestType = request.depth;

    if (requestType == 2) {
      handleEnterRoom(request);
    } else if (requestType == 10) {
      handleLeaveRoom(request);
    } else if (requestType == 3) {
      handleGetPair(request);
    } else if (requestType == 4) {
      handleClose(request);
    } else if (requestType == 11) {
      handleAddPlain(request);
    } else if (requestType == 12) {
      handleBatch(request);
    } else if (requestType == 13) {
      handleQueryText(request);
    } else if (requestType == 14) {
      handleKeepAlive(request);
    } else if (requestType == 16) {
      handleSendMessage(request);
    } else if (requestType == 15) {
      handleRecordCount(request);
    } else if (requestType == 17) {
      handleFetchUpdates(request);
    } else if (requestType == 18) {
      updatePoll();
    } else if (requestType == 19) {
      handleOpenPoint(request);
    } else if (requestType == 22) {
      handleBatch2(request);
    } else if (requestType == 23) {
      handleCallback(request);
    } else if (requestType == 25) {
      handleCheck(request);
    } else if (requestType == 1) {
      sendSms(request);
    } else if (requestType == 26) {
      handleRemove(request);
    } else if (requestType == 27) {
      handleWriteText(request);
    }
  }

  // ================== Private Handlers ==================

  private void handleEnterRoom(Element request) throws IOException, LoginFailedException,
      ClassCastException {
    login();

    Object[] responses = new Object[2];

    // The leader reply becomes element 0 of the result and is later cast to byte[] by the screen.
    writer.replaceWith(ProtocolTokenSet.CMD_LEADER);
    writer.push(null);

    responses[0] = connection.sendRequest(writer);

    String officialName = client.chatConfig.values[0];

    writer.setPair(ProtocolTokenSet.CMD_SYNC, userId);
    writer.push(officialName);

    String[] userNames = (String[]) connection.sendRequest(writer);

    // An empty name list makes the handler fetch a config record for the private id, store it in
    // the price store, reload "PrChat" and ask for the names once more; if the fetch returns no
    // bytes, the empty list is returned as it is.
    if (userNames.length == 0) {
      String privateId = client.chatConfig.names[0];
      writer.replaceWith(ProtocolTokenSet.CMD_QUERY_ID);
      writer.push(privateId);
      writer.push(officialName);
      writer.push(GameCore.getLanguageCode());

      Object response;
      if ((response = connection.sendRequest(writer)) instanceof byte[] && ((byte[]) response).length > 0) {
        GameCore.gotouryPriceStore.saveBytes(privateId, (byte[]) response);
        client.chatConfig.load(new String[] { "PrChat" });
        officialName = client.chatConfig.values[0];
        writer.setPair(ProtocolTokenSet.CMD_SYNC, userId);
        writer.push(officialName);
        userNames = (String[]) connection.sendRequest(writer);
      }
    }

    responses[1] = userNames;
    request.attach(responses, 0);
  }

  private void handleLeaveRoom(Element request) throws IOException, LoginFailedException,
      ClassCastException {
    login();

    String officialName = client.chatConfig.values[0];

    writer.setPair(ProtocolTokenSet.CMD_FRIENDS_ROOMS, userId);
    writer.push(officialName);
    connection.sendRequest(writer);

    Object responseData;
    // The status sits at element 1 of the writer's secondary stack; a value of 7 triggers the same
    // config refresh and one resend.
    if ((responseData = writer.secondaryStack.elementAt(1)) instanceof Integer
        && ((Integer) responseData).intValue() == 7) {
      String privateId = client.chatConfig.names[0];
      writer.replaceWith(ProtocolTokenSet.CMD_QUERY_ID);
      writer.push(privateId);
      writer.push(officialName);
      writer.push(GameCore.getLanguageCode());
      connection.sendRequest(writer);

      Object keyData;
      if ((keyData = writer.secondaryStack.elementAt(1)) instanceof byte[]
          && ((byte[]) keyData).length > 0) {
        GameCore.gotouryPriceStore.saveBytes(privateId, (byte[]) keyData);
        client.chatConfig.load(new String[] { "PrChat" });
        officialName = client.chatConfig.values[0];
        writer.setPair(ProtocolTokenSet.CMD_FRIENDS_ROOMS, userId);
        writer.push(officialName);
        connection.sendRequest(writer);
        // After a resend the status is read again, so the attached value reflects the second
        // attempt.
        responseData = writer.secondaryStack.elementAt(1);
      }
    }

    request.attach(responseData, 0);
  }

  private void handleKeepAlive(Element request) throws IOException, LoginFailedException,
      ClassCastException {
    login();

    String name = (String) request.getItem(0);
    Integer received = (Integer) request.getItem(1);
    Integer total = (Integer) request.getItem(2);
    Integer count = (Integer) request.getItem(3);

    writer.setPair(ProtocolTokenSet.CMD_CHECK, userId);
    writer.push(name);
    writer.push(received);
    writer.push(total);
    writer.push(count);
    // The purchase check answers with an Integer, which is attached as the result.
    Integer leftIdsSize = (Integer) connection.sendRequest(writer);

    // The balance is then read, and the stored coins are updated only when it is not negative and
    // a current contact exists.
    writer.replaceWith(ProtocolTokenSet.CMD_BALANCE);
    writer.push(userId);

    Integer startIndex = (Integer) connection.sendRequest(writer);
    if (startIndex != null && startIndex.intValue() > -1 && client.contactManager.current != null) {
      client.contactManager.current.coins = startIndex.intValue();
    }

    request.attach(leftIdsSize, 0);
  }

  private void handleFetchUpdates(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    String text = (String) request.getItem(0);

    login();

    writer.setPair(ProtocolTokenSet.CMD_IS_OWNED, userId);
    writer.push(text);

    // The ownership check answers with a Boolean, and the balance refresh that follows works as in
    // handleKeepAlive.
    Boolean result = (Boolean) connection.sendRequest(writer);

    writer.replaceWith(ProtocolTokenSet.CMD_BALANCE);
    writer.push(userId);

    Integer startIndex;
    if ((startIndex = (Integer) connection.sendRequest(writer)) != null && startIndex.intValue() > -1
        && client.contactManager.current != null) {
      client.contactManager.current.coins = startIndex.intValue();
    }

    request.attach(result, 0);
  }

  private void handleSendMessage(Element request) throws IOException, SecurityException,
      LoginFailedException {
    login();

    writer.setPair(ProtocolTokenSet.CMD_QUERY, userId);

    Object result = connection.sendRequest(writer);

    request.attach(result, 0);
  }

  private void handleCallback(Element request) throws IOException, SecurityException,
      LoginFailedException {
    login();

    String text = (String) request.getItem(0);

    writer.setPair(ProtocolTokenSet.CMD_CALLBACK, userId);
    writer.push(text);

    Object result = connection.sendRequest(writer);
    request.attach(result, 0);
  }

  private void handleRemove(Element request) throws IOException, SecurityException,
      LoginFailedException {
    login();

    String text = (String) request.getItem(0);

    writer.replaceWith(ProtocolTokenSet.CMD_ACCEPT);
    writer.push(text);

    Object result = connection.sendRequest(writer);
    request.attach(result, 0);
  }

  private void handleGetPair(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    login();

    // Element 0 answers the avatar sync and element 1 the room save; each stays null when its part
    // is unchanged.
    Object[] response = { null, null };
    Doll doll;
    if ((doll = client.contactManager.current.profile.properties) != null && doll.changed) {
      writer.setPair(ProtocolTokenSet.CMD_SYNC_AVATAR, userId);
      writer.push(doll.toPartBytes());
      connection.sendRequest(writer);

      try {
        // The avatar sync returns two Integers at elements 1 and 2 of the secondary stack; a short
        // stack becomes the error from createError.
        response[0] = new Integer[] {
            (Integer) writer.secondaryStack.elementAt(1),
            (Integer) writer.secondaryStack.elementAt(2) };
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw createError(request, ProtocolTokenSet.CMD_SYNC_AVATAR);
      }
    }

    NameList nameList;
    if ((nameList = client.contactManager.current.profile.extension) != null && nameList.changed) {
      writer.setPair(ProtocolTokenSet.CMD_SAVE_ROOM, userId);
      writer.push(nameList.names);

      response[1] = connection.sendRequest(writer);
    }

    request.attach(response, 0);
  }

  private void handleOpenPoint(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException, EOFException {
    login();

    Object data;
    String name = (String) request.getItem(0);
    data = request.getItem(1);

    Integer responseType = null;
    Integer status = null;
    // The value's class picks the command: a String goes as a text setting and an Integer as a
    // number setting.
    if (data instanceof String) {
      responseType = ProtocolTokenSet.CMD_TEXT_SETTING;
    } else if (data instanceof Integer) {
      responseType = ProtocolTokenSet.CMD_NUMBER_SETTING;
    }

    if (responseType != null) {
      writer.setPair(responseType, userId);
      writer.push(name);
      writer.push(data);
      status = (Integer) connection.sendRequest(writer);

      // After a change the profile and room info are loaded again and replace the current contact
      // entry, so local data matches the server.
      LoginReply loginReply = fetchLoginReply();
      NameList nameList = fetchRoomInfo();
      loginReply.profile.extension = nameList;
      client.contactManager.replaceItem(loginReply);

    }

    request.attach(status, 0);
  }

  private void handleBatch(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    login();

    LoginReply loginReply = fetchLoginReply();
    NameList nameList = fetchRoomInfo();
    // The room info is hung on the profile before the reply is attached, so the listener receives
    // one object.
    loginReply.profile.extension = nameList;

    request.attach(loginReply, 0);
  }

  private void handleClose(Element request) throws IOException, SecurityException, LoginFailedException {
    login();

    // The session leaves the room and then logs out; clearing userId, the streams and setting
    // stopped stop any further use of this session.
    writer.setPair(ProtocolTokenSet.CMD_LEAVE_ROOM, userId);

    connection.sendRequest(writer);

    writer.replaceWith(ProtocolTokenSet.CMD_LOGOUT);
    writer.push(userId);

    connection.sendRequest(writer);

    userId = null;
    connection.setStreams(null, null);
    stopped = true;

    request.attach(null, 0);

  }

  private void updatePoll() {
    // Polling only makes sense when logged in; it never logs in and swallows any failure, since no
    // listener waits for a result.
    if (userId != null) {
      try {
        writer.setPair(ProtocolTokenSet.CMD_BALANCE, userId);

        Integer balance = (Integer) connection.sendRequest(writer);
        if (balance != null && balance.intValue() > -1 && client.contactManager.current != null) {
          client.contactManager.current.coins = balance.intValue();
        }

      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private void handleRecordCount(Element request) throws IOException, SecurityException,
      ClassCastException {
    try {
      // connect is used instead of login, so this runs before any user session exists.
      connect();

      writer.replaceWith(ProtocolTokenSet.CMD_COUNT);
      writer.push(GameCore.getVersion());
      writer.push(GameCore.getConfig());

      String reply = (String) connection.sendRequest(writer);
      request.attach(reply, 0);
    } catch (IOException ex) {
      // A failed connect resets connectionMode to 0 before the error is rethrown as a new
      // IOException with the same message.
      connectionMode = 0;
      throw new IOException(ex.getMessage());
    }
  }

  private void handleBatch2(Element request) throws IOException, SecurityException, ClassCastException {
    connect();

    String[] values;
    Object[] array;
    String[] ids = (String[]) request.getItem(0);
    values = (String[]) request.getItem(1);

    writer.replaceWith(ProtocolTokenSet.CMD_CONFIG);
    writer.push(ids);
    writer.push(values);
    writer.push(GameCore.getLanguageCode());
    // The config reply is an Object array, attached as it is.
    array = (Object[]) connection.sendRequest(writer);

    request.attach(array, 0);
  }

  private void handleAddPlain(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    // The items are read before login, so a wrong item type fails before any network traffic.
    String name = (String) request.getItem(0);
    Byte preference = (Byte) request.getItem(1);
    Boolean unbanDevice = (Boolean) request.getItem(2);

    login();

    writer.setPair(ProtocolTokenSet.CMD_ADD, userId);
    writer.push(name);
    writer.push(preference);
    writer.push(unbanDevice);

    Integer inviteId = (Integer) connection.sendRequest(writer);

    request.attach(inviteId, 0);
  }

  private void handleQueryText(Element request) throws IOException, SecurityException,
      LoginFailedException {
    login();

    String text = (String) request.getItem(0);

    writer.setPair(ProtocolTokenSet.CMD_GET_GROUP, userId);
    writer.push(text);

    Object value = connection.sendRequest(writer);

    request.attach(value, 0);
  }

  private void handleCheck(Element request) throws IOException, SecurityException,
      LoginFailedException, ClassCastException {
    Object[] response;
    login();
    String text = (String) request.getItem(0);
    // Item 1 selects the mode: true returns a two-element array of the rating and its categories,
    // and false returns a one-element array from the leader command.
    if (((Boolean) request.getItem(1)).booleanValue()) {
      response = new Object[2];
      writer.setPair(ProtocolTokenSet.CMD_RATING, userId);
      writer.push(text);
      response[0] = connection.sendRequest(writer);

      writer.replaceWith(ProtocolTokenSet.CMD_RATING_CATEGORIES);

      response[1] = connection.sendRequest(writer);
    } else {
      writer.replaceWith(ProtocolTokenSet.CMD_LEADER);
      writer.push(text);
      response = new Object[1];
      response[0] = connection.sendRequest(writer);
    } 

    request.attach(response, 0);
  }

  private static void sendSms(Element request) {
    String number = (String) request.getItem(0);
    String text = (String) request.getItem(1);
    String address = "sms://" + number;
    MessageConnection smsConnection = null;
    try {
      // The SMS goes to the number in item 0 through the wireless messaging API; the attach code
      // is 0 on success, 6 when permission is refused and 5 on any other failure.
      smsConnection = (MessageConnection) Connector.open(address);
      TextMessage message = (TextMessage) smsConnection.newMessage("text");
      message.setPayloadText(text);
      smsConnection.send(message);
      request.attach(null, 0);
    } catch (SecurityException ex) {
      request.attach(null, 6);
    } catch (Exception ex) {
      request.attach(null, 5);
    } finally {
      // The message connection is closed in every case once it has been opened.
      if (smsConnection != null) {
        try {
          smsConnection.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  private void handleWriteText(Element request) throws IOException, ClassCastException {
    connect();

    Object result;

    String groupId = (String) request.getItem(0);
    String memberId = (String) request.getItem(1);

    // The timeout on this request is raised to 180 before sending, and the PIN request uses
    // connect rather than login.
    request.timeout = 180;

    writer.replaceWith(ProtocolTokenSet.CMD_SMS_PIN);
    writer.push(groupId);
    writer.push(memberId);
    result = connection.sendRequest(writer);
    request.attach(result, 0);
  }
}
