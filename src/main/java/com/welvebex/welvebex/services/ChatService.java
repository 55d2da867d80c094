/*
 * Runs a background Android service that holds one chat WebSocket and turns the server's JSON
 * frames into local database rows, notifications, broadcasts and call screens. A bound client
 * talks to it through a Messenger, sending integer commands (connect, check, disconnect, send raw
 * text). It gets replies as Message objects carrying a Bundle. Socket callbacks reach
 * handleServerMessage, which sends the login request on connect and starts the ping and contact
 * tasks after the first login reply. Each chat payload goes to the bound client if there is one,
 * or is decoded and stored locally by processIncomingMessage. The socket, the connected flag, the
 * user preferences and the pending-message fields are static, so static helpers and other classes
 * can reach them.
 */
package com.welvebex.welvebex.services;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.VoiceCallActivity;
import com.welvebex.welvebex.messages.GcmBroadcastReceiver;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.chat.SendMessageAndNotifyTask;
import app.chat.ChatServiceHandler;
import app.chat.ChatHistoryCallback;
import app.chat.ChatMessageCallback;
import app.chat.ChatStartTask;
import app.chat.NoOpChatTask;
import app.chat.NoOpChatListener;
import app.chat.SoundSettings;
import app.chat.ChatReconnectCallback;
import app.chat.TextMessageCallback;
import app.chat.ContactCallback;
import app.chat.SendMessageTask;
import app.chat.ChatRoomEnterTask;
import app.chat.ChatRoomExitTask;
import app.chat.AppUtils;
import app.chat.ChatDateUtils;
import app.chat.DialogUtils;
import app.chat.WebSocketClient;
import app.chat.JavaWebSocketClient;
import app.chat.SocketConnectException;
import app.chat.UserPrefs;
import app.chat.BroadcastSender;
import app.chat.MessageUrlBuilder;
import app.chat.ChatConstants;
import app.chat.ServerOverride;
import app.chat.DeviceUtils;
import app.chat.ParseFlagsTask;
import app.chat.ChatDatabase;
import app.chat.NotificationHelper;
import app.chat.UrlHelper;
import app.chat.MediaDownloader;
import app.chat.ContactIdsTask;
import app.chat.JsonFieldUpdateTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two entry points drive the service: the WebSocketListener callbacks, called by the socket
 * client, and IncomingHandler, fed by clients through the binder returned from onBind.
 */
public class ChatService extends Service implements WebSocketClient.WebSocketListener {

  /**
   * True after a login reply and false after setOffline; checkConnection reads it to pick which
   * status it reports.
   */
  boolean loggedIn = false;
  final String clientName = "WebSock-Client";
  /**
   * reconnectDelay is passed to sendEmptyMessageDelayed in onDisconnected, so it is in
   * milliseconds: one second before a reconnect attempt.
   */
  final int reconnectDelay = 1000, connectTimeout = 60000, maxRetries = 1, retryCount = 0;
  /**
   * authenticated becomes true on any login reply, success or not, and from then on onDisconnected
   * stops scheduling reconnects; initialized makes startTasks run at most once per service
   * instance.
   */
  boolean authenticated = false, initialized = false;

  /**
   * Wraps IncomingHandler; its binder is what onBind hands to clients, so every client command
   * lands in IncomingHandler.handleMessage.
   */
  final Messenger messenger = new Messenger(new IncomingHandler());
  /**
   * Set from replyTo by a what == 2 message; while it is null, chat frames are processed in this
   * service instead of being relayed.
   */
  Messenger clientMessenger = null;
  /**
   * Created lazily in connect and reused across service instances; static so that sendRaw and
   * sendToSocket can send without a service reference.
   */
  public static WebSocketClient webSocket = null;
  /**
   * Set true only by a login reply whose status equals ChatWire.LOGIN_OK, and set false by a
   * failed login or a disconnect.
   */
  public static boolean connected = false;
  public static HashMap<String, Boolean> requestFlags = new HashMap<>();
  /**
   * A single static thread shared by all instances, so scheduled pings never overlap each other.
   */
  private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  /**
   * Handle of the repeating ping, kept so onDestroy can cancel it.
   */
  private ScheduledFuture<?> pingFuture;
  /**
   * Filled by IncomingHandler for any unrecognised inttype; hasPendingMessage mirrors whether
   * pendingMessage is non-null.
   */
  public static String pendingMessage = null;
  public static boolean hasPendingMessage = false;
  /**
   * Receives what 0 to start pinging after a successful login; what 1 messages are removed before
   * that and on disconnect or destroy.
   */
  public Handler pingHandler;
  /**
   * Created empty in onCreate and sent under the "hashmap" key with every status message to the
   * client.
   */
  HashMap<String, Boolean> sessionState;
  /**
   * Passed as the notification id to every notification this class shows.
   */
  int notificationId;
  String currentGroupId;
  /**
   * Scratch fields reused by processIncomingMessage for the decoded body of the message being
   * handled; each branch overwrites them before use.
   */
  public String groupText, messageText;
  /**
   * Takes an empty message 0 from onDisconnected, delayed by reconnectDelay; it is cleared by the
   * disconnect command and by onDestroy.
   */
  Handler reconnectHandler = new ChatReconnectCallback(this);
  /**
   * Replaced with a fresh UserPrefs in every onCreate; the login request and message storage read
   * the user's own table key from it.
   */
  public static UserPrefs userInfo;
  NotificationHelper notificationHelper;
  ChatDatabase chatDatabase;
  private SoundSettings chatListener;

  /**
   * Returns true unconditionally; there is no device check.
   */
  public static boolean isSupported() {
    return true;
  }
  /**
   * Drops the frame silently when the socket is missing or closed, and swallows any send error, so
   * callers get no signal of failure.
   */
  public static void sendRaw(String json) {
    try {
      if ((webSocket != null) && webSocket.isConnected())
        webSocket.send(json);
    } catch (Exception e) { }
  }
  /**
   * Table whose entries, negated or combined with masks, become the arguments to decodeKey for
   * bundle keys, frame tokens and flag values.
   */
  private static final byte[] encodedData = ChatWire.encodedData;

  /**
   * Combined with bit masks to form further decodeKey arguments.
   */
  private static int seed = ChatWire.seed;
  /**
   * Sends a what 1 message holding a status, a command and the session map to the bound client;
   * with no client it does nothing, and a RemoteException is ignored with clientMessenger kept.
   */
  public void sendStatusToClient(CharSequence status, String command, HashMap<String, Boolean> hashMap) {
    if (clientMessenger != null) {
      Bundle bundle = new Bundle();
      bundle.putCharSequence(decodeKey(181, (short) 52, (byte) -encodedData[14]), status);
      bundle.putCharSequence(decodeKey((short) (seed & 0x3e3), (short) 68, (byte) -encodedData[43]), command);
      // HashMap is Serializable, so the whole map crosses the Messenger boundary as a copy.
      bundle.putSerializable("hashmap", hashMap);
      // The target is null because Messenger.send delivers it; what 1 is the code the client reads
      // for service-to-client data.
      Message sendMessage = Message.obtain(null, 1);
      sendMessage.setData(bundle);
      try {
        clientMessenger.send(sendMessage);
      } catch (RemoteException e) { }
    }
  }

  /**
   * Called from handleServerMessage with the sender, the message identifier as message, and the
   * undecoded payload as status, so status holds the base64 chat data rather than a state.
   */
  void sendMessageToClient(String from, String message, CharSequence status) {
    // The command key is computed before the client check; it only matters when a client is bound.
    String command = decodeKey(102, (short) 64, (byte) -encodedData[43]);
    if (clientMessenger != null) {
      Bundle bundle = new Bundle();
      bundle.putCharSequence(decodeKey(181, (short) 52, (byte) -encodedData[14]), status);
      bundle.putCharSequence(decodeKey((short) (seed & 0x3e3), (short) 68, (byte) -encodedData[43]), command);
      bundle.putCharSequence(decodeKey(64, (short) 51, (byte) -encodedData[6]), message);
      bundle.putCharSequence(decodeKey(193, (byte) -encodedData[210], (byte) -encodedData[49]), from);
      Message sendMessage = Message.obtain(null, 1);
      sendMessage.setData(bundle);
      try {
        clientMessenger.send(sendMessage);
      } catch (RemoteException e) {
        // Clearing the client makes handleServerMessage process later frames locally; the failed
        // frame is handed to handleIncoming so it is not lost.
        clientMessenger = null;
        handleIncoming(from, message, String.valueOf(status));
      }
    }
  }

  /**
   * Answers the client's check command with one of two status values chosen by loggedIn, always
   * under the command "checkconn".
   */
  public void checkConnection() {
    if (loggedIn)
      sendStatusToClient(decodeKey(44, (byte) encodedData[141], (short) 24), "checkconn", sessionState);
    else
      sendStatusToClient(decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)), "checkconn", sessionState);
  }

  /**
   * Status and command carry the same computed key, so the client can match on either field.
   */
  public void setOffline() {
    loggedIn = false;
    sendStatusToClient(decodeKey(133, (byte) (encodedData[185] - 1), (byte) -encodedData[14]), decodeKey(133, (byte) (encodedData[185] - 1), (byte) -encodedData[14]), sessionState);
  }

  /**
   * Mirrors setOffline: flips loggedIn and reports the online key in both the status and the
   * command fields.
   */
  public void setOnline() {
    loggedIn = true;
    sendStatusToClient(decodeKey(196, (short) 51, (byte) -encodedData[14]), decodeKey(196, (short) 51, (byte) -encodedData[14]), sessionState);
  }

  /**
   * Created in a field initializer of the service, which the framework builds on the main thread,
   * so client commands are handled on the main looper.
   */
  class IncomingHandler extends Handler {
    /**
     * Seven-byte table that decodeDataKey walks to build the bundle key for a command's text.
     */
    private static final byte[] decodeTable = {109, -66, 75, 57, -3, 19, -19};
    private static int decodeSeed = 28;

    @Override
    public void handleMessage(Message msg) {
      try {
        switch (msg.what) {
          // what 1 is a command: the int under "inttype" picks the action and the text key carries
          // its payload.
          case 1:
            Bundle bundle = msg.getData();
            if (bundle != null) {
              // Reads the text key and calls length on it before the switch, so every what 1
              // message must carry that key, even connect or check; without it this line throws
              // and the command is ignored.
              StringBuilder stringBuilder = new StringBuilder(
                bundle.getCharSequence(decodeDataKey((byte) 0, (short) 0, (short) 0).intern()).length()
              );
              CharSequence message = bundle.getCharSequence(decodeDataKey((byte) 0, (short) 0, (short) 0).intern());
              // 100 reconnects, 1000 reports connection state, 400 disconnects, 1 sends the text
              // verbatim, and any other value stores the text as the pending message.
              int action = bundle.getInt("inttype");
              switch (action) {
                case 100:
                  connectService(ChatService.this);
                  break;
                case 1000:
                  checkConnection();
                  break;
                case 400:
                  // Cancels a queued reconnect and the ping before closing, so neither reopens or
                  // pings the socket after the client asked to disconnect.
                  reconnectHandler.removeMessages(0);
                  pingHandler.removeMessages(1);
                  // If the socket is already closed, nothing is sent and no offline status goes to
                  // the client.
                  if (webSocket.isConnected()) {
                    webSocket.close();
                    setOffline();
                  }
                  break;
                case 1:
                  // Unlike sendRaw, this sends without a connected check; a closed or null socket
                  // throws and the catch-all drops the text.
                  webSocket.send(stringBuilder
                    .append(bundle.getCharSequence(decodeDataKey((byte) 0, (short) 0, (short) 0).intern()))
                    .toString()
                  );
                  break;
                default:
                  // The cast needs a String; another CharSequence type throws and the pending
                  // message is left as it was.
                  pendingMessage = (String) message;
                  if (pendingMessage != null)
                    hasPendingMessage = true;
                  else
                    hasPendingMessage = false;
              }
            }
            break;
          case 2:
            // Registers the client's reply Messenger; a later what 2 from another client replaces
            // it.
            clientMessenger = msg.replyTo;
            break;
          default:
            super.handleMessage(msg);
        }
      } catch (Exception e) { }
    }

    /**
     * Builds a string from decodeTable. The first byte is base * 4 + 100, and each next byte adds
     * the table entry at keyStart, which starts at 4 - offset * 3 and advances by one. With length
     * 0 the result has 4 bytes, so it reads table entries at indexes 4, 5 and 6 when offset is 0.
     */
    private static String decodeDataKey(byte length, short base, short offset) {
      final byte[] key = decodeTable;
      int i = 0;
      int charBase = base * 4 + 100;
      int keyStart = 4 - offset * 3;
      int outputLength = 4 - length * 4;
      final byte[] result = new byte[outputLength];
      int lastIndex = outputLength - 1;
      if (key == null) {
        charBase = keyStart + lastIndex;
        keyStart += 1;
      }
      // Writes a byte and returns once the last index is written; the running sum is cast to byte
      // each time, so it wraps modulo 256.
      while (true) {
        result[i] = (byte)charBase;
        if (i == lastIndex) {
          // The String(byte[], int) constructor puts the given high byte above each byte, so each
          // char is in the range 0 to 255.
          return new String(result, 0);
        }
        int j = i + 1;
        charBase += key[keyStart];
        keyStart += 1;
        i = j;
      }
    }
  }
  /**
   * pingHandler is built here rather than in onCreate, so it exists before any socket callback can
   * use it.
   */
  public ChatService() {
    this.pingHandler  = new ChatServiceHandler(this);
  }


  @Override
  public void onCreate() {
    super.onCreate();
    notificationHelper = new NotificationHelper(getApplicationContext());
    sessionState = new HashMap<>();
    chatListener = new SoundSettings(this);
    chatDatabase = ChatDatabase.getInstance(this);
    ChatService.userInfo = new UserPrefs(App.getInstance());
    authenticated = false;
    connect();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Keeps the default, which returns false, so onRebind is not called when a client binds again.
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    // Messages for reconnect and ping are removed before closing, so a delayed reconnect cannot
    // reopen the socket after the service is gone; a null socket throws here and is caught.
    try {
      this.reconnectHandler.removeMessages(0);
      this.pingHandler.removeMessages(1);
      if (webSocket.isConnected()) {
        webSocket.close();
        setOffline();
      }
    } catch (Exception e) { }
    // cancel(false) lets a ping already running finish but stops all later runs of the static
    // scheduler's task.
    if (pingFuture != null)
      pingFuture.cancel(false);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Every client gets the same Messenger, so all clients share one IncomingHandler.
    return messenger.getBinder();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system may recreate the service after it is killed, and onCreate then reconnects. A
    // start by GcmBroadcastReceiver holds a wake lock, released here.
    if (intent != null)
      GcmBroadcastReceiver.completeWakefulIntent(intent);
    return START_STICKY;
  }

  @Override
  public void onConnected() {
    sendFunConRequest();
  }

  @Override
  public void onDisconnected(WebSocketClient.WebSocketListener.CloseReason reason, String wasClean) {
    setOffline();
    connected = false;
    // A reconnect is queued only before the first login reply; after that, a dropped socket stays
    // closed until a client sends command 100.
    if (!authenticated) reconnectHandler.sendEmptyMessageDelayed(0, reconnectDelay);
  }

  @Override
  public void onTextReceived(String message) {
    handleServerMessage(message);
  }

  @Override
  public void onBytesReceived(byte[] data) { /* not used */}

  @Override
  public void onFrameReceived(byte[] data) { /* not used */ }

  @Override
  public void onPongReceived(byte[] data) { /* not used */ }

  /**
   * Static entry point used by IncomingHandler command 100 to reach the private connect.
   */
  public static void connectService(ChatService service) {
    service.connect();
  }

  /**
   * Reuses the static client across instances and connects it to the address that
   * ServerOverride.url returns for a computed key, with this service as listener.
   */
  private void connect() {
    if (webSocket == null)
      webSocket = new JavaWebSocketClient();

    try {
      // A bad URI or a failed connect is swallowed here; this method does not schedule a retry
      // itself.
      webSocket.connect(new URI(ServerOverride.url(decodeKey(44, (byte) (seed >>> 1), (byte) encodedData[27]))), this);
    } catch (URISyntaxException | SocketConnectException e) { }
  }

  /**
   * Sends the login frame only when connected and only when the user's table key is non-empty; any
   * error is swallowed.
   */
  private void sendFunConRequest() {
    try {
      if (!webSocket.isConnected())
        return;
      // The device key is the first 20 hex characters of a SHA-1 of the device UUID; a
      // 40-character hex digest becomes, for example, its first half.
      String deviceKey = DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()).substring(0, 20);
      String payload = userInfo.getTableKeyI();
      if ((payload != null) && (payload.length() > 0)) {
        // For a table key 1234 and device key D, the frame is ["1", "funcon", "z1234", "D", 1];
        // the "z" prefix matches the one stripped from senders in handleServerMessage.
        String requestMessage = String.format("[\"1\", \"funcon\", \"%s\", \"%s\", 1]", "z" + userInfo.getTableKeyI(), deviceKey);
        webSocket.send(requestMessage);
      }
    } catch (Exception e) {  }
  }
  /**
   * Frames are JSON arrays whose first element names the kind; only a JSONException is caught
   * here, and an empty array is ignored.
   */
  private void handleServerMessage(String response) {
    try {
      JSONArray jsonArray = new JSONArray(response);
      int arrayLength = jsonArray.length();
      if (arrayLength <= 0)
        return;
      String token = (String) jsonArray.get(0);

      // A login reply of any status marks the session authenticated and reports online; only
      // LOGIN_OK sets connected and restarts the ping.
      if (token.equals(ChatWire.FRAME_LOGIN)) {
        String status = (String) jsonArray.get(1);
        if (status.equals(ChatWire.LOGIN_OK)) {
          connected = true;
          // Removing what 1 before sending what 0 keeps a single ping cycle running after repeated
          // login replies.
          pingHandler.removeMessages(1);
          pingHandler.sendEmptyMessage(0);
          authenticated = true;
        } else {
          connected = false;
          authenticated = true;
        }
        // The contact fetch and the two-minute ping are started only after the first login reply
        // of this instance.
        if (!initialized) {
          initialized = true;
          startTasks();
        }
        setOnline();
      } else if (token.equals(ChatWire.FRAME_CHAT)) {
        // A chat frame needs index 1 (message identifier), 2 (sender) and 3 (object holding the
        // payload under ChatWire.PAYLOAD_KEY).
        if (arrayLength < 4)
          return;
        String messageIdentifier = (String) jsonArray.get(1);
        String unprocessed = ((JSONObject) jsonArray.get(3)).getString(ChatWire.PAYLOAD_KEY);
        String sender = (String) jsonArray.get(2);
        // Server sender ids carry a leading "z"; "z1234" becomes "1234", the form used for local
        // tables and lookups.
        if (sender.length() > 0 && sender.startsWith("z"))
          sender = sender.substring(1);
        // The frame is acknowledged to the server before it is handled, so a payload that later
        // fails to decode is still acknowledged.
        sendRaw(MessageUrlBuilder.buildQuotedUrl(messageIdentifier));
        // A bound client gets the raw payload and decodes it itself; otherwise
        // processIncomingMessage stores it here.
        if (clientMessenger == null)
          handleIncoming(sender, messageIdentifier, unprocessed);
        else
          sendMessageToClient(sender, messageIdentifier, unprocessed);
      } else if (token.equals(decodeKey(44, (byte) encodedData[82], (short) 24))) {
        // The second element must be the array of flags that syncWithServer passes to
        // ParseFlagsTask.
        if (arrayLength < 2)
          return;
        syncWithServer((JSONArray) jsonArray.get(1));
      } else if (token.equals(ChatWire.FRAME_RECEIPT)) {
        // A receipt holds the message id at index 1 and an array of recipients at index 2.
        if (arrayLength < 3)
          return;
        String id = String.format("%s", (String) jsonArray.get(1));
        JSONArray farray = (JSONArray) jsonArray.get(2);

        // Only single-recipient receipts are applied; the message is marked delivered in the
        // sender's chat and the id is sent to the client as status with the delivered key as
        // command.
        if (farray.length() == 1) {
          String from = farray.getString(0);
          if (from.length() > 0 && from.startsWith("z"))
            from = from.substring(1);
          chatDatabase.updateMessageDelivered(from, id, ChatConstants.deliveredKey);
          sendStatusToClient(id, ChatConstants.deliveredKey, sessionState);
        }
      }
    } catch (JSONException e) { }
  }

  /**
   * Parses the flag array in a background task; ChatHistoryCallback receives the result with this
   * service.
   */
  public void syncWithServer(JSONArray flagsarray) {
    new ParseFlagsTask(getApplicationContext(), new ChatHistoryCallback(this))
            .execute(flagsarray);
  }

  /**
   * Called once per instance, from the first login reply.
   */
  public void startTasks() {
    fetchServerInfo();
    schedulePeriodicPing();
  }

  public void fetchServerInfo() {
    // The task is started with one computed key as its argument, and ChatMessageCallback gets the
    // result.
    new ContactIdsTask(getApplicationContext(), new ChatMessageCallback(this))
      .execute(decodeKey((short) (seed | 0x40), (short) 69, (byte) -encodedData[130]));
  }

  /**
   * The first ping runs after 120 seconds and then every 120 seconds. onDestroy cancels it.
   */
  public void schedulePeriodicPing() {
    ChatStartTask scheduledPing = new ChatStartTask(this);
    // Runs on the static single-thread scheduler; under scheduleAtFixedRate, an exception thrown
    // by the task stops all its later runs.
    pingFuture = scheduler.scheduleAtFixedRate(
      scheduledPing, 120, 120, TimeUnit.SECONDS
    );
  }
  /**
   * Builds a fresh map on every call and returns the mapped name, or the input unchanged when it
   * has no entry. For example "10furious" gives "tenfurious" and "cat-love.png" gives "cat_love".
   * A null input returns null, since HashMap.get(null) finds nothing.
   */
  public static String mapEmoticonToLocal(String msg) {
    HashMap<String, String> messageMapping = new HashMap<>();
    // Emoticon mappings
    messageMapping.put("1img_05", "oneimg_05");
    messageMapping.put("2img_01", "twoimg_01");
    messageMapping.put("3img_03", "threeimg_03");
    messageMapping.put("4img_07", "fourimg_07");
    messageMapping.put("5crying", "fivecrying");
    messageMapping.put("6sunglasses", "sixsunglasses");
    messageMapping.put("7img_11", "sevenimg_11");
    messageMapping.put("8img_06", "eightimg_06");
    messageMapping.put("9img_09", "nineimg_09");
    messageMapping.put("10furious", "tenfurious");
    messageMapping.put("11huh-cat", "elevenhuh_cat");
    messageMapping.put("12no", "twelveno");
    messageMapping.put("13beach", "thirteenbeach");
    messageMapping.put("14beach-jenny", "fourteenbeach_jenny");
    messageMapping.put("nrunning-jenny", "nrunning_jenny");
    messageMapping.put("catphoneanswer", "catphoneanswer");
    messageMapping.put("catburger", "catburger");
    messageMapping.put("catmirror", "catmirror");
    messageMapping.put("cattvscared", "cattvscared");
    messageMapping.put("catsms", "catsms");
    messageMapping.put("catschool", "catschool");
    messageMapping.put("cat-available", "cat_available");
    messageMapping.put("cat-marryme", "cat_marryme");
    messageMapping.put("cat-love.png", "cat_love");
    messageMapping.put("cat-sayhi.png", "cat_sayhi");
    messageMapping.put("cat-birthday.png", "cat_birthday");
    messageMapping.put("cat-congrats.png", "cat_congrats");
    messageMapping.put("cat-crying.png", "cat_crying");
    messageMapping.put("cat-angry.png", "cat_angry");
    messageMapping.put("cat-thumbdown.png", "cat_thumbdown");
    messageMapping.put("cat-running.png", "cat_running");
    // Both "cat-running" and "cat-running.png" lead to "cat_running", so the mapping is not
    // one-to-one.
    messageMapping.put("cat-running", "cat_running"); // alternative mapping
    messageMapping.put("cat-imissyou", "cat_imissyou");
    messageMapping.put("cat-smashiphone", "cat_smashiphone");
    messageMapping.put("cat-dance.png", "cat_dance");
    messageMapping.put("cat-dream.png", "cat_dream");
    messageMapping.put("cat-sleep.png", "cat_sleep");
    messageMapping.put("cat-hug.png", "cat_hug");
    messageMapping.put("cat-laughing.png", "cat_laughing");
    messageMapping.put("cat-popcorn.png", "cat_popcorn");
    messageMapping.put("cat-thumbup.png", "cat_thumbup");
    messageMapping.put("cat-thumbup", "cat_thumbup");

    // Bunny mappings
    messageMapping.put("bunny-count", "bunny_count");
    messageMapping.put("bunny-crying", "bunny_crying");
    messageMapping.put("bunny-kickturtle", "bunny_kickturtle");
    messageMapping.put("bunny-rain", "bunny_rain");
    messageMapping.put("bunny-tongue-out", "bunny_tongue_out");
    messageMapping.put("bunny-sleep", "bunny_sleep");
    messageMapping.put("bunny-smash", "bunny_smash");


    messageMapping.put("no-object", "no_object");
    // The value is kept as it stands; changing it changes which local name callers receive.
    messageMapping.put("tinder-box", "tider_box");
    messageMapping.put("tinder-box.mp3", "tinder_box.mp3");

    return messageMapping.get(msg) != null ? messageMapping.get(msg) : msg;
  }

  /**
   * Reverse lookup, but not an exact inverse. "cat_running" maps back to "cat-running.png", so
   * "cat-running" does not come back unchanged. Several ".gif" names are accepted, as in
   * "catsms.gif" to "catsms". Unknown input is returned unchanged.
   */
  public static String mapLocalToEmoticon(String msg) {
    HashMap<String, String> messageMapping = new HashMap<>();
    // Emoticon mappings
    messageMapping.put("oneimg_05", "1img_05");
    messageMapping.put("twoimg_01", "2img_01");
    messageMapping.put("threeimg_03", "3img_03");
    messageMapping.put("fourimg_07", "4img_07");
    messageMapping.put("fivecrying", "5crying");
    messageMapping.put("sixsunglasses", "6sunglasses");
    messageMapping.put("sevenimg_11", "7img_11");
    messageMapping.put("eightimg_06", "8img_06");
    messageMapping.put("nineimg_09", "9img_09");
    messageMapping.put("tenfurious", "10furious");
    messageMapping.put("elevenhuh_cat", "11huh-cat");
    messageMapping.put("twelveno", "12no");
    messageMapping.put("thirteenbeach", "13beach");
    messageMapping.put("fourteenbeach_jenny", "14beach-jenny");
    messageMapping.put("nrunning_jenny", "nrunning-jenny");
    messageMapping.put("catphoneanswer.gif", "catphoneanswer");
    messageMapping.put("catburger.gif", "catburger");
    messageMapping.put("catmirror.gif", "catmirror");
    messageMapping.put("cattvscared.gif", "cattvscared");
    messageMapping.put("catsms.gif", "catsms");
    messageMapping.put("catschool.gif", "catschool");
    messageMapping.put("cat_available.gif", "cat-available");
    messageMapping.put("cat_available", "cat-available");
    messageMapping.put("cat_marryme.gif", "cat-marryme");
    messageMapping.put("cat_marryme", "cat-marryme");
    messageMapping.put("cat_love", "cat-love.png");
    messageMapping.put("cat_sayhi", "cat-sayhi.png");
    messageMapping.put("cat_birthday", "cat-birthday.png");
    messageMapping.put("cat_congrats", "cat-congrats.png");
    messageMapping.put("cat_crying", "cat-crying.png");
    messageMapping.put("cat_angry", "cat-angry.png");
    messageMapping.put("cat_thumbdown", "cat-thumbdown.png");
    messageMapping.put("cat_running", "cat-running.png");
    messageMapping.put("cat_imissyou.gif", "cat-imissyou");
    messageMapping.put("cat_imissyou", "cat-imissyou");
    messageMapping.put("cat_smashiphone.gif", "cat-smashiphone");
    messageMapping.put("cat_smashiphone", "cat-smashiphone");
    messageMapping.put("cat_dance", "cat-dance.png");
    messageMapping.put("cat_dream", "cat-dream.png");
    messageMapping.put("cat_sleep", "cat-sleep.png");
    messageMapping.put("cat_hug", "cat-hug.png");
    messageMapping.put("cat_laughing", "cat-laughing.png");
    messageMapping.put("cat_popcorn", "cat-popcorn.png");
    messageMapping.put("cat_thumbup", "cat-thumbup.png");

    // Bunny mappings
    messageMapping.put("bunny_count", "bunny-count");
    messageMapping.put("bunny_crying", "bunny-crying");
    messageMapping.put("bunny_kickturtle", "bunny-kickturtle");
    messageMapping.put("bunny_rain", "bunny-rain");
    messageMapping.put("bunny_tongue_out", "bunny-tongue-out");
    messageMapping.put("bunny_sleep", "bunny-sleep");
    messageMapping.put("bunny_smash", "bunny-smash");


    messageMapping.put("no_object", "no-object");
    // Maps to "tider-box" as it stands; the forward table sends "tinder-box" to "tider_box", which
    // has no entry here.
    messageMapping.put("tinder_box", "tider-box");
    messageMapping.put("tinder_box.mp3", "tinder-box.mp3");

    return messageMapping.get(msg) != null ? messageMapping.get(msg) : msg;
  }

  /**
   * Applies only the two tinder-box entries of mapEmoticonToLocal and leaves every other name
   * unchanged.
   */
  public static String mapLegacyName(String msg) {
    HashMap<String, String> messageMapping = new HashMap<>();
    messageMapping.put("tinder-box", "tider_box");
    messageMapping.put("tinder-box.mp3", "tinder_box.mp3");

    return messageMapping.get(msg) != null ? messageMapping.get(msg) : msg;
  }

  /**
   * Only key presence matters; the stored value is ignored. "bunny-rain" gives true and "cat_love"
   * gives false. Every call rebuilds the map and evaluates decodeKey once per entry.
   */
  public static boolean isKnownSticker(String msg) {
    HashMap<String, String> messageMapping = new HashMap<>();
    // Animated sticker names
    messageMapping.put("catphoneanswer.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catphoneanswer", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catburger.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catburger", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catmirror.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catmirror", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cattvscared.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cattvscared", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catsms.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catsms", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catschool.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("catschool", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_available.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_available", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_marryme.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_marryme", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_imissyou.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_imissyou", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_smashiphone.gif", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("cat_smashiphone", decodeKey(44, (byte) encodedData[141], (short) 24));

    // Most bunny names appear in both underscore and hyphen forms, so either spelling is
    // recognised.
    messageMapping.put("bunny_count", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-count", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnycleaningcar", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_crying", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-crying", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnydance", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyfootball", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyhead", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyheart", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyhug", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyjump", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_kickturtle", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-kickturtle", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_rain", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-rain", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyredface", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_tongue_out", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-tongue-out", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_sleep", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-sleep", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny_smash", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunny-smash", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnysmoking", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnytea", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyflowerrun", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyno", decodeKey(44, (byte) encodedData[141], (short) 24));
    messageMapping.put("bunnyzangoo", decodeKey(44, (byte) encodedData[141], (short) 24));

    return messageMapping.get(msg) != null;
  }
  /**
   * Entry used by the socket path and by sendMessageToClient's fallback; it adds nothing to
   * processIncomingMessage.
   */
  public void handleIncoming(String from, String id, String message) {
    processIncomingMessage(from, id, message);
  }

  /**
   * The data is base64 of a URL-encoded JSON array. Element 0 is a header split on "__" into type,
   * message id, send date and, for some types, a target and more fields; element 1 is the body.
   * For example, a header "t__42__d__g7" gives type t, id 42, date d and target g7. Any exception
   * drops the message silently.
   */
  public void processIncomingMessage(String source, String id, String data) {
    // Without a sender or an id there is no table or row to store under, so the message is
    // ignored.
    if (source == null || id == null) return;
    try {
      String decoded = Uri.decode(AppUtils.base64Decode(data));
      JSONArray jsonArray = new JSONArray(decoded);
      // A header and a body are both needed; shorter arrays are ignored.
      if (jsonArray.length() < 2) return;
      String[] splitValues = ((String) jsonArray.get(0)).split("__");
      // Type, id and date are the minimum header; branches that read index 3 or above throw on
      // shorter headers and are dropped by the outer catch.
      if (splitValues.length < 3) return;

      String messageIdentifier = splitValues[0];
      // "localobjectimage" is handled exactly as "localimage" from here on.
      if (messageIdentifier.equals("localobjectimage"))
        messageIdentifier = "localimage";
      String messageId = splitValues[1];
      String dateSent = splitValues[2];

      // The three media types skip this whole block and go to the media branch at the end.
      if (!messageIdentifier.equals(ChatWire.TYPE_MEDIA_FIRST)
        && !messageIdentifier.equals(ChatWire.TYPE_MEDIA_SECOND)
        && !messageIdentifier.equals(ChatWire.TYPE_MEDIA_THIRD)) {

        if (messageIdentifier.equals(ChatWire.TYPE_PROFILE)) {
          // When the decoded body equals the set flag, the sender's data is fetched with the first
          // boolean true; otherwise it is refreshed only if the sender is already a friend.
          if (Uri.decode(AppUtils.base64Decode((String) jsonArray.get(1))).equals(ChatWire.FLAG_SET)) {
            App.getInstance().fetchRemoteData(source, true, false, new NoOpChatTask(this));
          } else {
            // The sender id must be numeric here; any other id throws and the message is dropped.
            Cursor friendCursor = chatDatabase.getFriend(Integer.parseInt(source));
            if (friendCursor.getCount() != 0) {
              App.getInstance().fetchRemoteData(source, false, true, new NoOpChatListener(this));
            }
            friendCursor.close();
          }
        }
        else if (messageIdentifier.equals(ChatWire.TYPE_TEXT)) {
          // The body goes through base64 and then URL decoding, the same layering as the whole
          // payload.
          messageText = (String) jsonArray.get(1);
          messageText = AppUtils.base64Decode(messageText);
          messageText = Uri.decode(messageText);
          Cursor friendsCursor = chatDatabase.getFriendsNotRequested(source);
          // A non-empty result means the sender is a known friend; otherwise the else branch
          // treats them as a stranger.
          if (friendsCursor.getCount() > 0) {
            if (!App.getInstance().isBlocked(source)) {
              Cursor messageCursor = chatDatabase.getMessageById(ChatConstants.chatTable(source), messageId);
              // Store the message only once
              if (messageCursor == null || messageCursor.getCount() == 0) {
                App.getInstance().updateMessageContent(App.getInstance().getIncomingMessages(), String.valueOf(source), "sender_id", false);
                App.getInstance().updateMessageContent(App.getInstance().getReadMessages(), String.valueOf(source), "sender_id", false);
                App.getInstance().storeUserMessage(messageId, source, userInfo.getTableKeyI(), messageText,
                        ChatConstants.textType, ChatConstants.receivedStatus, dateSent, null, ChatConstants.statusNone,
                        decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                        decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                        decodeKey(44, (byte) encodedData[141], (short) 24));
                if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
                  // Notification text is capped at 69 characters: a 100-character message shows
                  // its first 69.
                  if (messageText.length() <= 69) {
                    notificationHelper.showCustomNotification(source, messageText, notificationId, "chat", false);
                  } else {
                    notificationHelper.showCustomNotification(source, messageText.substring(0, 69), notificationId, "chat", false);
                  }
                }
                // Tells the server the message was stored, using the dated URL that sendToSocket
                // builds from sender and id.
                sendToSocket(source, messageId);
              }
              if (messageCursor != null)
                messageCursor.close();
            }
          } else {
            try {
              // A pending friend request from this sender means nothing is fetched; with none, the
              // sender's data is fetched and TextMessageCallback gets the id and date to finish
              // later.
              Cursor requestCursor = chatDatabase.getPendingFriendRequests(source);
              if (requestCursor != null) {
                if (requestCursor.getCount() > 0) {
                  requestCursor.close();
                } else {
                  App.getInstance().fetchRemoteDataSimple(source, new TextMessageCallback(this, messageId, source, dateSent));
                  requestCursor.close();
                }
              } else {
                App.getInstance().fetchRemoteDataSimple(source, new TextMessageCallback(this, messageId, source, dateSent));
                requestCursor.close();
              }
            } catch (Exception e) { }
          }
          friendsCursor.close();
        }
        else if (messageIdentifier.equals("groupchatmessage")) {
          // Group text needs header index 3 as the group id. The send date is reparsed and
          // reformatted with ChatDateUtils before it is stored.
          long sentTime = ChatDateUtils.parseDate(dateSent);
          // Index 3 is the group id.
          String groupId = splitValues[3];
          messageText = (String) jsonArray.get(1);
          messageText = AppUtils.base64Decode(messageText);
          messageText = Uri.decode(messageText);
          // Skips the user's own messages echoed back and groups with no local table.
          if (!source.equals(userInfo.getTableKeyI()) && chatDatabase.tableExists(groupId, true)) {
            chatDatabase.insertMessage(messageId, source, messageText, groupId, ChatDateUtils.formatLongTime(sentTime),
                    App.getInstance().getDisplayName(source), "false", messageIdentifier,
                    decodeKey(44, (byte) encodedData[141], (short) 24),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                    ChatConstants.groupStatusKey, "", groupId, ChatConstants.groupDefaultKey);
            // A badge counter row is created only the first time the group receives a message.
            Cursor badgeCursor = chatDatabase.getBadgeCounterById(groupId);
            if (badgeCursor.getCount() == 0) {
              chatDatabase.insertBadgeCounter(groupId, decodeKey(44, (byte) encodedData[141], (short) 24));
            }
            badgeCursor.close();
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), groupId, "groupdialog_id", true);
            // Tells open screens the group has a new message; the detail broadcast below carries
            // the text and a label such as "Group (Sender)".
            BroadcastSender.sendMessage(App.getInstance(), groupId, ChatConstants.groupChatMessageKey);
            if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
              if (messageIdentifier.equals(ChatConstants.groupTextType)) {
                if (messageText.length() <= 69) {
                  notificationHelper.showCustomNotification(groupId, messageText, notificationId,
                          decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
                } else {
                  notificationHelper.showCustomNotification(groupId, messageText.substring(0, 69), notificationId,
                          decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
                }
              } else if (messageIdentifier.equals(ChatConstants.stickerType) || messageIdentifier.equals(ChatConstants.gifStickerType)
                      || messageIdentifier.equals(ChatConstants.emoticonType)) {
                notificationHelper.showCustomNotification(groupId, getResources().getString(R.string.sticker_receive), notificationId,
                        decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
              }
            }
            BroadcastSender.sendMessageDetails(getApplicationContext(), groupId, messageText, ChatConstants.groupMessageText,
                    App.getInstance().getDisplayName(groupId) + " (" + App.getInstance().getDisplayName(source) + ")", messageId);
          }
        }
        else if (messageIdentifier.equals(ChatWire.TYPE_EDIT)) {
          // Index 3 is either ChatWire.TARGET_ONE_TO_ONE for a direct chat or the id of the group
          // whose message is edited.
          String targetId = splitValues[3];
          messageText = (String) jsonArray.get(1);
          messageText = AppUtils.base64Decode(messageText);
          messageText = Uri.decode(messageText);
          if (targetId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
            App.getInstance().saveChatMessage(source, messageId, messageText, decodeKey(44, (byte) encodedData[141], (short) 24),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)), Boolean.valueOf(true));
            App.getInstance().editMessage(App.getInstance().getIncomingMessages(), source, "sender_id", false);
          } else {
            App.getInstance().updateGroupMessage(targetId, messageId, decodeKey(44, (byte) encodedData[141], (short) 24),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)), messageText);
          }
        }
        else if (messageIdentifier.equals(ChatWire.TYPE_DELETE)) {
          // Unlike edit, delete checks the header length first; the content is replaced by a
          // single space instead of the row being removed.
          if (splitValues.length >= 4) {
            String targetId = splitValues[3];
            if (targetId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
              App.getInstance().saveChatMessage(source, messageId, " ", decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[141], (short) 24), Boolean.valueOf(true));
              App.getInstance().deleteMessage(App.getInstance().getIncomingMessages(), source, "sender_id", false);
            } else {
              App.getInstance().updateGroupMessage(targetId, messageId, decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[141], (short) 24), " ");
            }
          }
        }
        else if (messageIdentifier.equals("ugrimage")) {
          // A profile or group picture changed: the cached files for the new URLs are refreshed.
          String targetId = splitValues[3];
          if (targetId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
            App.getInstance().ensureCachedFiles(UrlHelper.buildFullUrl(source));
            App.getInstance().ensureCachedFiles(UrlHelper.buildApiUrl(source));
          } else {
            App.getInstance().ensureCachedFiles(UrlHelper.buildPath(targetId));
            // SimpleImageLoadingListener's callbacks do nothing, so this only warms the image
            // cache.
            ImageLoader.getInstance().loadImage(UrlHelper.buildPath(targetId), new SimpleImageLoadingListener());
          }
        }
        else if (messageIdentifier.equals(ChatWire.TYPE_STATUS)) {
          // The status is stored decoded in the friends table, while the task gets the raw reply.
          String reply = (String) jsonArray.get(1);
          String statusMsg = Uri.decode(AppUtils.base64Decode(reply));
          chatDatabase.updateFriendStatusMsg(statusMsg, source);
          new JsonFieldUpdateTask(getApplicationContext(), new ContactCallback(this))
                  .execute(source, reply);
        }
        else if (!messageIdentifier.equals(ChatWire.TYPE_TYPING_ON)
                && !messageIdentifier.equals(ChatWire.TYPE_TYPING_OFF)
                && !messageIdentifier.equals(ChatWire.TYPE_RECORDING_ON)
                && !messageIdentifier.equals(ChatWire.TYPE_RECORDING_OFF)) {

          if (messageIdentifier.equals(ChatWire.TYPE_SEEN)) {
            // Marks the sender's message as seen in the same column the delivery receipt writes.
            chatDatabase.updateMessageDelivered(source, messageId, ChatConstants.seenKey);
          }
          else if (messageIdentifier != null && (messageIdentifier.equals(ChatConstants.emoticonType) || messageIdentifier.equals(ChatConstants.gifStickerType)
                  || messageIdentifier.equals(ChatConstants.stickerType) || messageIdentifier.equals(ChatConstants.animatedStickerType))) {
            // Stickers and emoticons need index 3 to tell a direct chat from a group.
            String targetId = splitValues[3];
            messageText = (String) jsonArray.get(1);
            messageText = AppUtils.base64Decode(messageText);
            messageText = Uri.decode(messageText);
            if (targetId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
              // Direct-chat stickers follow the text path but without the duplicate check, so a
              // re-delivered sticker is stored again.
              Cursor friendsCursor = chatDatabase.getFriendsNotRequested(source);
              if (friendsCursor.getCount() != 0) {
                if (!App.getInstance().isBlocked(source)) {
                  App.getInstance().storeUserMessage(messageId, source, userInfo.getTableKeyI(), messageText,
                          messageIdentifier, ChatConstants.receivedStatus, dateSent, null, ChatConstants.statusNone,
                          decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                          decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                          decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)));
                  if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
                    notificationHelper.showCustomNotification(source, getResources().getString(R.string.sticker_receive),
                            notificationId, "chat", false);
                  }
                  sendToSocket(source, messageId);
                }
              } else {
                try {
                  Cursor requestCursor = chatDatabase.getPendingFriendRequests(source);
                  if (requestCursor != null) {
                    if (requestCursor.getCount() > 0) {
                      requestCursor.close();
                    } else {
                      App.getInstance().fetchRemoteDataSimple(source, new SendMessageTask(this, messageId, source, messageIdentifier, dateSent));
                      requestCursor.close();
                    }
                  } else {
                    App.getInstance().fetchRemoteDataSimple(source, new SendMessageTask(this, messageId, source, messageIdentifier, dateSent));
                    requestCursor.close();
                  }
                } catch (Exception e) { }
              }
              friendsCursor.close();
              // The chat-update broadcast is sent whether or not the sender is a friend.
              BroadcastSender.sendCall(App.getAppContext(), ChatConstants.chatUpdateAction, App.getInstance().getDisplayName(source), source);
            } else {
              long sentTime = ChatDateUtils.parseDate(dateSent);
              // Group stickers are stored only for other people's messages in groups with a local
              // table, as group text is.
              if (!source.equals(userInfo.getTableKeyI()) && chatDatabase.tableExists(targetId, true)) {
                chatDatabase.insertMessage(messageId, source, messageText, targetId, ChatDateUtils.formatLongTime(sentTime),
                        App.getInstance().getDisplayName(source), "false", messageIdentifier,
                        decodeKey(44, (byte) encodedData[141], (short) 24),
                        decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                        decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                        ChatConstants.groupStatusKey, "", targetId, ChatConstants.groupDefaultKey);
                Cursor badgeCursor = chatDatabase.getBadgeCounterById(targetId);
                if (badgeCursor.getCount() == 0) {
                  chatDatabase.insertBadgeCounter(targetId, decodeKey(44, (byte) encodedData[141], (short) 24));
                }
                badgeCursor.close();
                App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), targetId, "groupdialog_id", true);
                BroadcastSender.sendMessage(App.getInstance(), targetId, ChatConstants.groupChatMessageKey);
                if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
                  if (messageIdentifier.equals(ChatConstants.groupTextType)) {
                    if (messageText.length() <= 69) {
                      notificationHelper.showCustomNotification(targetId, messageText, notificationId,
                              decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
                    } else {
                      notificationHelper.showCustomNotification(targetId, messageText.substring(0, 69), notificationId,
                              decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
                    }
                  } else if (messageIdentifier.equals(ChatConstants.stickerType) || messageIdentifier.equals(ChatConstants.gifStickerType)
                          || messageIdentifier.equals(ChatConstants.emoticonType) || messageIdentifier.equals(ChatConstants.animatedStickerType)) {
                    notificationHelper.showCustomNotification(targetId, getResources().getString(R.string.sticker_receive), notificationId,
                            decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
                  }
                }
              }
            }
          }
          else if (messageIdentifier != null && (messageIdentifier.equals("mycall") || messageIdentifier.equals("myvidcall"))) {
            // Brings the main screen up first; FLAG_ACTIVITY_NEW_TASK is required to start an
            // activity from a service context.
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(mainIntent);
            String groupId = splitValues[3];
            String callData = (String) jsonArray.get(1);
            String callerName;
            // For a direct call the caller name is the sender's display name; for a group call it
            // is the group's.
            if (groupId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
              callerName = App.getInstance().getDisplayName(source);
            } else {
              callerName = App.getInstance().getDisplayName(groupId);
            }
            if (Build.VERSION.SDK_INT >= 16) {
              // Only ring for calls that are still fresh, otherwise log a missed call
              if (ChatDateUtils.timeDifference(dateSent, ChatDateUtils.currentDateTimeUtc()) < 10L) {
                // Rings only when the sender is a known, unblocked chat or the group is known, the
                // matching voice or video setting is enabled, and no call is active; && binds
                // tighter than ||, which gives this grouping.
                if ((App.getInstance().hasChat(source) && !App.getInstance().isBlocked(source) || App.getInstance().hasGroupRecord(groupId))
                        && (userInfo.getVoiceCallEnabled().equals(decodeKey(44, (byte) encodedData[141], (short) 24))
                        && messageIdentifier.equals("mycall") || userInfo.getVideoCallEnabled()
                        .equals(decodeKey(44, (byte) encodedData[141], (short) 24))
                        && messageIdentifier.equals("myvidcall")) && !App.getInstance().isCallActive()) {
                  // The call type and the raw call data are passed to VoiceCallActivity along with
                  // sender, group and send date.
                  String callType = messageIdentifier.equals("mycall") ? "incomingvoicecall" : "incomingvideocall";
                  Intent callIntent = new Intent(this, VoiceCallActivity.class);
                  callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  callIntent.putExtra(decodeKey(126, (byte) encodedData[175], (byte) -encodedData[14]), callerName);
                  callIntent.putExtra("calltype", callType);
                  callIntent.putExtra(decodeKey(72, (short) 67, (byte) -encodedData[130]), callData);
                  callIntent.putExtra(decodeKey(186, (short) 69, (byte) -encodedData[8]), source);
                  callIntent.putExtra(decodeKey(108, (short) 55, (byte) -encodedData[11]), groupId);
                  callIntent.putExtra("date_sent", dateSent);
                  startActivity(callIntent);
                }
              } else {
                try {
                  // A stale call becomes a missed-call entry whose text appends the send time; an
                  // unparsable date skips the entry.
                  App.getInstance().handleIncomingMessage(getApplicationContext(), source, userInfo.getTableKeyI(), dateSent,
                          getResources().getString(R.string.cll_missed_call) + "   "
                          + ChatDateUtils.formatLongTime(ChatDateUtils.parseUtcDate(dateSent)), groupId);
                } catch (ParseException e) { }
              }
            } else {
              // Below API 16 the call is refused with a toast, plus a notification naming the
              // caller when notifications are on.
              DialogUtils.showToast(getApplicationContext(), "call not supported");
              if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
                notificationHelper.showNotification(getResources().getString(R.string.cll_incoming_call_audio),
                        String.format(getResources().getString(R.string.cll_not_supported), callerName), notificationId);
              }
            }
          }
          else if (messageIdentifier != null && messageIdentifier.equals(ChatWire.TYPE_CALL_ACCEPT)) {
            // Each call-control type is forwarded as a local broadcast for whatever call screen is
            // listening; nothing is stored here.
            BroadcastSender.sendTextAlt(this, ChatConstants.callRejectedAction);
          }
          else if (messageIdentifier != null && messageIdentifier.equals(ChatWire.TYPE_CALL_REJECT)) {
            BroadcastSender.sendTextAlt(this, ChatConstants.callCancelledAction);
          }
          else if (messageIdentifier != null && messageIdentifier.equals(ChatWire.TYPE_CALL_BUSY)) {
            BroadcastSender.sendTextAlt(this, ChatConstants.callBusyAction);
          }
          else if (messageIdentifier != null && messageIdentifier.equals(ChatWire.TYPE_CALL_STOP)) {
            // A stopped call becomes a missed-call broadcast naming the sender.
            BroadcastSender.sendFullMessage(App.getInstance(), ChatConstants.missedCallAction, source, userInfo.getTableKeyI(), dateSent,
                    getResources().getString(R.string.cll_missed_call_from) + " " + App.getInstance().getDisplayName(source));
          }
          else if (messageIdentifier != null && messageIdentifier.equals(decodeKey(123, (short) 57, (byte) -encodedData[43]))) {
            // Marks the user stopped for currentGroupId and shows an alert through MainActivity's
            // static method.
            userInfo.setIsStopUser(currentGroupId);
            MainActivity.showAlert(getResources().getString(R.string.alreadexist),
                    getResources().getString(R.string.alreadexiststp), getResources().getString(R.string.OK)
            );
          }
          else if (messageIdentifier != null && messageIdentifier.equals("groupdel")) {
            // Header index 3 is the group id and index 4 the encoded name of the member who left;
            // the body is the updated member list.
            String groupId = splitValues[3];
            String users = (String) jsonArray.get(1);
            String userName = Uri.decode(AppUtils.base64Decode(splitValues[4]));
            new ArrayList<>(Arrays.asList(users.split("\\s*,\\s*")));
            if (chatDatabase.tableExists(groupId, true)) {
              chatDatabase.updateGroupUsers(groupId, users);
              String leftText = userName + " " + getResources().getString(R.string.user_left_group);
              notificationHelper.showCustomNotification(groupId, leftText, notificationId, "grouprequest", false);
              // The event row gets a random id and the current time, and is stored with a blank
              // sender and the group-left type.
              String eventId = AppUtils.randomShortId();
              long eventTime = ChatDateUtils.parseDate(ChatDateUtils.currentDate());
              String eventText = userName + " " + getResources().getString(R.string.user_left_group);
              chatDatabase.insertMessage(eventId, " ", eventText, groupId, ChatDateUtils.formatLongTime(eventTime), "", "false",
                      ChatConstants.groupLeftType, decodeKey(44, (byte) encodedData[141], (short) 24),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      ChatConstants.statusNone, "", groupId, ChatConstants.groupEventKey);
            }
          }
          else if (messageIdentifier != null && messageIdentifier.equals("groupadd")) {
            // Header index 3 is the group id, index 4 the encoded group name and index 5 the group
            // image.
            String groupId = splitValues[3];
            String users = (String) jsonArray.get(1);
            String encodedName = splitValues[4];
            String groupImage = splitValues[5];
            String groupName = Uri.decode(AppUtils.base64Decode(encodedName));
            App.getInstance().saveGroupMessage(source, groupId, groupName, groupImage, users, Boolean.valueOf(true));
          }
          else if (messageIdentifier != null && messageIdentifier.equals("groupinv")) {
            // Here the order is reversed: index 3 is the encoded name and index 4 the group id.
            String groupId = splitValues[4];
            String users = (String) jsonArray.get(1);
            String userName = Uri.decode(AppUtils.base64Decode(splitValues[3]));
            new ArrayList<>(Arrays.asList(users.split("\\s*,\\s*")));
            if (chatDatabase.tableExists(groupId, true)) {
              chatDatabase.updateGroupUsers(groupId, users);
              String invitedText = getResources().getString(R.string.new_user_invited) + " " + userName;
              notificationHelper.showCustomNotification(groupId, invitedText, notificationId, "grouprequest", false);
              String eventId = AppUtils.randomShortId();
              long eventTime = ChatDateUtils.parseDate(ChatDateUtils.currentDate());
              chatDatabase.insertMessage(eventId, " ", getResources().getString(R.string.new_user_added), groupId,
                      ChatDateUtils.formatLongTime(eventTime), "", "false", ChatConstants.groupAddedType,
                      decodeKey(44, (byte) encodedData[141], (short) 24),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      ChatConstants.statusNone, "", groupId, ChatConstants.groupEventKey);
            } else {
              // For a group not known locally, the invite is saved as a new group using the
              // decoded name as its name and the group id as its image value.
              App.getInstance().saveGroupMessage(source, groupId, userName, groupId, users, Boolean.valueOf(true));
            }
          }
          else if (messageIdentifier != null && messageIdentifier.equals("fq") && !App.getInstance().hasChat(source) && !App.getInstance().isBlocked(source)) {
            // A friend request is handled only from senders with no chat and no block.
            App.getInstance().fetchRemoteDataSimple(source, new SendMessageAndNotifyTask(this, messageId, source, messageIdentifier, dateSent));
          }
        }
      }
      else if (splitValues.length >= 4) {
        // Image, video and voice messages
        String targetId = splitValues[3];
        // The decoded body serves as both the stored content and the media reference passed to
        // MediaDownloader.
        groupText = (String) jsonArray.get(1);
        groupText = AppUtils.base64Decode(groupText);
        groupText = Uri.decode(groupText);
        // Direct-chat media is stored with the decoded body as both content and path, notified by
        // type, and then downloaded.
        if (targetId.equals(ChatWire.TARGET_ONE_TO_ONE)) {
          Cursor messageCursor = chatDatabase.getMessageById(ChatConstants.chatTable(source), messageId);
          Cursor friendsCursor = chatDatabase.getFriendsNotRequested(source);
          if (friendsCursor.getCount() != 0) {
            // The duplicate check and the friend check both come first, so a re-delivered media
            // message is neither stored nor downloaded again.
            if (!App.getInstance().isBlocked(source) && messageCursor.getCount() == 0) {
              App.getInstance().storeUserMessage(messageId, source, userInfo.getTableKeyI(), groupText,
                      messageIdentifier, ChatConstants.statusNone, dateSent, groupText, ChatConstants.statusNone,
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                      decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)));
              if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
                if (messageIdentifier.equals(ChatConstants.imageType)) {
                  notificationHelper.showCustomNotification(source, getResources().getString(R.string.image_receive), notificationId, "chat", false);
                } else if (messageIdentifier.equals(ChatConstants.videoType)) {
                  notificationHelper.showCustomNotification(source, getResources().getString(R.string.video_receive), notificationId, "chat", false);
                } else if (messageIdentifier.equals(ChatConstants.voiceType)) {
                  notificationHelper.showCustomNotification(source, getResources().getString(R.string.voice_receive), notificationId, "chat", false);
                }
              }
              // MediaDownloader is constructed for its side effects and the instance is not kept.
              new MediaDownloader(groupText, groupText, ChatConstants.receivedStatus, userInfo.getTableKeyI(), source, messageId, messageIdentifier, true, true);
            }
          } else {
            try {
              // For strangers, nothing happens if a request is pending; otherwise the sender's
              // data is fetched and a task stores the message later.
              Cursor requestCursor = chatDatabase.getPendingFriendRequests(source);
              if (requestCursor != null) {
                if (requestCursor.getCount() > 0) {
                  requestCursor.close();
                } else {
                  App.getInstance().fetchRemoteDataSimple(source, new ChatRoomEnterTask(this, messageId, source, messageIdentifier, dateSent));
                  requestCursor.close();
                }
              } else {
                App.getInstance().fetchRemoteDataSimple(source, new ChatRoomExitTask(this, messageId, source, messageIdentifier, dateSent));
                requestCursor.close();
              }
            } catch (Exception e) { }
          }
          friendsCursor.close();
          messageCursor.close();
          // The chat-update broadcast is sent whether or not the media was stored.
          BroadcastSender.sendCall(App.getAppContext(), ChatConstants.chatUpdateAction, App.getInstance().getDisplayName(source), source);
        } else {
          long sentTime = ChatDateUtils.parseDate(dateSent);
          // Only group media types from other members of a locally known group are stored.
          if ((messageIdentifier.equals(ChatConstants.groupImageType) || messageIdentifier.equals(ChatConstants.groupVideoType)
                  || messageIdentifier.equals(ChatConstants.groupVoiceType)) && !source.equals(userInfo.getTableKeyI())
                  && chatDatabase.tableExists(targetId, true)) {
            chatDatabase.insertMessage(messageId, source, groupText, targetId, ChatDateUtils.formatLongTime(sentTime),
                    App.getInstance().getDisplayName(source), "false", messageIdentifier,
                    decodeKey(44, (byte) encodedData[141], (short) 24),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                    decodeKey(44, (byte) encodedData[27], (byte) (encodedData[27] | 0x18)),
                    ChatConstants.statusNone, groupText, targetId, ChatConstants.groupDefaultKey);
            Cursor badgeCursor = chatDatabase.getBadgeCounterById(targetId);
            if (badgeCursor.getCount() == 0) {
              chatDatabase.insertBadgeCounter(targetId, decodeKey(44, (byte) encodedData[141], (short) 24));
            }
            badgeCursor.close();
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), targetId, "groupdialog_id", true);
            BroadcastSender.sendMessage(App.getInstance(), targetId, ChatConstants.groupChatMessageKey);
            // For groups the group id takes the place of the user's own key as the fourth
            // argument.
            new MediaDownloader(groupText, groupText, ChatConstants.receivedStatus, targetId, source, messageId, messageIdentifier, true, true);
            if (userInfo.getReceiveNotification().equals(ChatConstants.notificationOnKey)) {
              if (messageIdentifier.equals(ChatConstants.groupImageType)) {
                notificationHelper.showCustomNotification(targetId, getResources().getString(R.string.image_receive), notificationId,
                        decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
              } else if (messageIdentifier.equals(ChatConstants.groupVideoType)) {
                notificationHelper.showCustomNotification(targetId, getResources().getString(R.string.video_receive), notificationId,
                        decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
              } else if (messageIdentifier.equals(ChatConstants.groupVoiceType)) {
                notificationHelper.showCustomNotification(targetId, getResources().getString(R.string.voice_receive), notificationId,
                        decodeKey((short) encodedData[56], (byte) (encodedData[56] | 0x33), (byte) -encodedData[43]), false);
              }
            }
          }
        }
      }
    } catch (Exception e) { }
  }

  /**
   * Sends without a connected check; any failure, including a null socket, is swallowed, so the
   * acknowledgment is simply lost when offline.
   */
  public static void sendToSocket(String destination, String data) {
    try {
      String qdMessage = MessageUrlBuilder.buildDatedUrl(destination, data);
      webSocket.send(qdMessage);
    } catch (Exception e) { }
  }

  /**
   * Every computed key in this class goes through here to ChatWire.decodeKey.
   */
  private static String decodeKey(int index, short start, short size) {
    return ChatWire.decodeKey(index, start, size);
  }

}
