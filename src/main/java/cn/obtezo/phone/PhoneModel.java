/*
 * Tracks call state and loads the device's contacts and call log, reporting state and caller names
 * over Bluetooth. The constructor registers PhoneReceiver: outgoing-call broadcasts go to
 * onOutgoing, and other actions attach MyPhoneStateListener, whose callbacks update mPhoneState
 * and send it plus a looked-up contact name through BluetoothModel. Contacts and call log come
 * from asynchronous content queries whose completion handlers fill allContacts, contactIdMap and
 * callLogs and set the loaded flags. onRecvMsg answers request bytes by resending the current
 * state or name, and searchContactByName matches names through Hanzi2PinYinUtil conversions.
 */
package cn.obtezo.phone;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.ContactNameUtil;
import cn.obtezo.utils.Hanzi2PinYinUtil;
import cn.obtezo.mediaplayer.util.SimilarityUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Phone model
 * 1. Obtain contact data
 * 2. Monitor phone state, send phone state
 * 3. Send contact name
 * 
 */
public class PhoneModel {
  private static final String tag = "phone";
  Context context;

  /* Contacts information */
  private List<Contact> allContacts = null;
  /**
   * Null until a call-log query returns rows or getCalllogs creates an empty list; each successful
   * reload replaces the whole list.
   */
  private List<CallLog> callLogs = null;
  /**
   * Keyed by CONTACT_ID so a contact with several phone rows is kept once, with the number from
   * its first row.
   */
  private Map<Integer, Contact> contactIdMap = null;
  /**
   * Previous call state seen by MyPhoneStateListener; used to detect the end of a call and to
   * suppress repeated OFFHOOK sends.
   */
  int oldPhoneState = TelephonyManager.CALL_STATE_IDLE;
  /**
   * Set true when a call-log reload yields rows; readers clear it through setCalllogUpdated.
   */
  private boolean isCalllogNeedUpdate = false;
  /**
   * Becomes true only when the contacts query returns at least one contact, and is never reset, so
   * later loadContacts calls do nothing.
   */
  private boolean mIsContactsLoaded = false;
  private boolean mIsCalllogFirstLoaded = false;
  private AsyncQueryHandler asyncQueryHandler; // Used for the management of asynchronous operations.
  private AsyncQueryHandler asyncQueryCalllog;

  /**
   * Value sent over Bluetooth: 0 for idle, 1 for ringing, 2 after onOutgoing, and 3 when the
   * listener reports off-hook.
   */
  int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
  /**
   * Written on the lookup worker thread and read again when the peer requests the name.
   */
  String mCallName = "";
  PhoneReceiver mPhoneReceiver = new PhoneReceiver();
  MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();
  MyOnPhoneStateListener mOnPhoneStateListener = null;

  OnContactsLoaded onContactsLoaded = null;

  /**
   * Process-wide instance created by getIns.
   */
  static PhoneModel instance;

  /**
   * Double-checked creation: the context passed on the first call is the one kept; contexts from
   * later calls are ignored.
   */
  public static PhoneModel getIns(Context context) {
    if (instance == null) {
      synchronized (PhoneModel.class) {
        if (instance == null) {
          instance = new PhoneModel(context);
        }
      }
    }
    return instance;
  }

  /**
   * Registration happens on every construction, including direct use of this public constructor,
   * so each instance needs a matching uninit.
   */
  public PhoneModel(Context context) {
    super();
    this.context = context;
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.PHONE_STATE");
    filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
    context.registerReceiver(mPhoneReceiver, filter);
  }

  /**
   * unregisterReceiver throws IllegalArgumentException if the receiver is no longer registered, so
   * call this once per construction.
   */
  public void uninit() {
    context.unregisterReceiver(mPhoneReceiver);
  }

  public void setOnPhoneStateListener(MyOnPhoneStateListener listener) {
    mOnPhoneStateListener = listener;
  }

  /**
   * Matches the number exactly against the phone table and returns the display name from the first
   * matching row, or an empty string when none matches.
   */
  public String getContactNameFromPhoneBook(Context context, String phoneNum) {
    //cursor contains the contact records with this number
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr
        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {
                phoneNum
            }, null);
    String CallName = "";
    if (cursor.moveToFirst ()) {
      String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
      CallName = userName;
      cursor.close();
    }
    return CallName;
  }

  /**
   * The lookup runs on its own thread so the broadcast or telephony callback that triggers it is
   * not blocked; null or empty numbers send nothing.
   */
  void getAndSendContactName(final String phoneNum) {
    if (null == phoneNum) {
      return;
    }
    if (phoneNum.isEmpty()) {
      return;
    }
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        Log.e(tag, "thread to read contact name");
        ContactNameUtil mcallname = new ContactNameUtil();
        mCallName = mcallname.getContackNameByPhone(ObtezoApplication.getInstance(), phoneNum);
        Log.e(tag, "Contact name:" + mCallName);
        send2ServiceCallName(mCallName);
      }
    }, "sendContact");
    thread.start();
  };

  /**
   * The state frame (value 2) goes out before the name lookup starts, so the peer receives the
   * state first.
   */
  public void onOutgoing(String strContact) {
    mPhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
    send2ServicePhoneState(mPhoneState);
    getAndSendContactName(strContact);
  }

  /**
   * Results arrive in MyAsyncQueryHandler.onQueryComplete; nothing is stored until then.
   */
  public void loadContacts() {
    if (mIsContactsLoaded) {
      return;
    }
    asyncQueryHandler = new MyAsyncQueryHandler(context.getContentResolver());

    Uri contractUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    // Order matters: onQueryComplete reads these columns by index 1 to 6.
    String[] projection =
        { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
    asyncQueryHandler.startQuery(
        0, /* Token */
        null, /* Cookie */
        contractUri, /* Uri */
        projection, /* Projection */
        null, /* Where to get the data */
        null, /* Where the variables */
        "sort_key COLLATE LOCALIZED asc"/* Sort */
    );
  }

  /**
   * Has no loaded guard: each call re-queries, newest first, and the handler replaces callLogs.
   */
  public void loadCalllog() {
    asyncQueryCalllog = new CalllogAsyncQueryHandler(context.getContentResolver());

    Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
    String[] projection = { "date", "number", "type", "name", "_id" };

    asyncQueryCalllog.startQuery(0, null, uri, projection, null, null, "date DESC");
  }

  public List<Contact> getContacts() {
    return allContacts;
  }

  /**
   * The callback is stored even when contacts are already loaded, but then it is not invoked, so
   * callers should check isContactsLoaded themselves. new Handler() requires a Looper on the
   * calling thread, and the queries start 50 ms later on that looper.
   */
  public void loadContactCalllog(OnContactsLoaded onLoaded) {
    onContactsLoaded = onLoaded;
    if (isContactsLoaded()) {
      return;
    }
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        loadContacts();
        loadCalllog();
      }
    }, 50);
  }

  public void setCalllogUpdated() {
    isCalllogNeedUpdate = false;
  }

  public boolean isCallogNeedUpdate() {
    return isCalllogNeedUpdate;
  }

  /**
   * Never returns null; an empty list is created on first access if no query has filled it.
   */
  public List<CallLog> getCalllogs() {
    if (callLogs == null) {
      callLogs = new ArrayList<CallLog>();
    }
    return callLogs;
  }

  public boolean isContactsLoaded() {
    return mIsContactsLoaded;
  }

  public boolean isCalllogFirstLoaded() {
    return mIsCalllogFirstLoaded;
  }

  public void setCalllogFirstLoaded(boolean isFirstLoaded) {
    mIsCalllogFirstLoaded = isFirstLoaded;
  }

  /**
   * Content is two bytes, command 0x10 then the state; ringing becomes {0x10, 0x01} before
   * framing.
   */
  private void send2ServicePhoneState(int state) {
    /*
     * Send phone state over bluetooth
     */
    Log.e(tag, "sendPhoneState:" + state);
    byte sendb[] = new byte[2];
    sendb[0] = 0x10;
    sendb[1] = (byte) state;
    packAndSendMsg(sendb, sendb.length);
  }

  /**
   * The whole name is encoded with the platform default charset and sent as a single frame with
   * offset 0.
   */
  private void send2ServiceCallName(String strCallName) {
    if (null == strCallName) {
      return;
    }
    if (strCallName.isEmpty()) {
      return;
    }
    Log.e(tag, "sendCallName:" + strCallName);
    byte[] datab = strCallName.getBytes();
    sendCallNameFrame(datab.length, 0, datab, datab.length);
  }

  /**
   * Layout is 0x12, total length, offset, then splitLen bytes copied from data starting at off;
   * length and offset keep only their low 8 bits, so values above 255 wrap.
   */
  private void sendCallNameFrame(int length, int off, byte[] data, int splitLen) {

    byte sendb[] = new byte[1 + 2 + splitLen];
    sendb[0] = 0x12;
    sendb[1] = (byte) length;
    sendb[2] = (byte) off;

    System.arraycopy(data, off, sendb, 3, splitLen);

    packAndSendMsg(sendb, sendb.length);
  }

  /**
   * Frame is 0xFF, 0x55, length byte, 0x35, content, checksum. For content {0x10, 0x01}: ff 55 03
   * 35 10 01 plus a checksum of 0x03+0x35+0x10+0x01 = 0x49.
   */
  private void packAndSendMsg(byte[] content, int length) {
    byte[] sendb = new byte[5 + length];
    sendb[0] = (byte) 0xff;
    sendb[1] = 0x55;
    // The length counts the 0x35 command byte plus the content bytes, not the header or the
    // checksum.
    sendb[2] = (byte) (1 + length);
    sendb[3] = 0x35;
    System.arraycopy(content, 0, sendb, 4, length);
    // checksum over length byte, command byte and payload
    int sum = 0;
    for (int i = 2; i < 4 + length; i++) {
      // Masking treats each byte as unsigned, so 0x80 to 0xFF add 128 to 255 instead of a negative
      // value.
      sum += 0xff & sendb[i];
    }
    // Only the low 8 bits of the sum are kept.
    sendb[4 + length] = (byte) (sum & 0xff);

    BluetoothModel.getInstance().sendMessage(sendb);
  }

  /**
   * Dispatches on the second byte, so msg needs at least two bytes: 0x11 requests the state and
   * 0x13 the last name; any other value is ignored.
   */
  public void onRecvMsg(byte[] msg, int length) {

    switch (msg[1]) {
    case 0x11:
      send2ServicePhoneState(mPhoneState);
      break;
    case 0x13:
      send2ServiceCallName(mCallName);
      break;
    default:
      break;
    }
  }

  /**
   * Runs under this object's lock. It returns first-pass similarity matches if any exist,
   * otherwise first-character matches, and null when nothing matches or contacts are not loaded;
   * it never returns an empty list.
   */
  public List<Contact> searchContactByName(String name) {
    synchronized (this) {
      Log.i(tag, "search name:" + name);

      if (allContacts != null) {
        String pinyinname = Hanzi2PinYinUtil.getPinYin(name);
        Log.i(tag, "pinyinname:" + pinyinname);

        List<Contact> contact_s = null;
        for (int i = 0; i < allContacts.size(); i++) {

          String pinyincontact = Hanzi2PinYinUtil.getPinYin(allContacts.get(i).getName());
          // Contacts whose converted name is null or empty are skipped in this pass.
          if (!(null == pinyincontact) && !pinyincontact.isEmpty()) {
            // check if the pinyin similar
            if (SimilarityUtil.isSimilarString(pinyincontact, pinyinname)) {
              if (null == contact_s) {
                contact_s = new ArrayList<Contact>();
              }
              contact_s.add(allContacts.get(i));
            }
          }
        }

        if (!(null == contact_s) && !(contact_s.size() <= 0)) {
          return contact_s;
        }

        // Fallback compares the first character of the query with that of each contact name.
        String firstname = Hanzi2PinYinUtil.getFirstChar(name);
        List<Contact> contact_first = null;

        for (int i = 0; i < allContacts.size(); i++) {
          String temp_contectname = Hanzi2PinYinUtil.getFirstChar(allContacts.get(i).getName());

          if (firstname.equals(temp_contectname)) {
            if (null == contact_first) {
              contact_first = new ArrayList<Contact>();
            }

            contact_first.add(allContacts.get(i));
          }
        }
        if (!(null == contact_first) && !(contact_first.size() <= 0)) {
          return contact_first;
        }
      } else {
        // Plays a spoken hint instead of searching when no contacts have been loaded.
        BaiduAsrHelper.playHint("没有加载电话本");
      }
    }

    return null;
  }

  /**
   * Only the outgoing-call action is handled directly; every other action attaches the call-state
   * listener, so call-state events flow through MyPhoneStateListener.
   */
  public class PhoneReceiver extends BroadcastReceiver {
    final String tag = "Phone";
    int oldPhoneState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
        // The extra may be absent; onOutgoing still sends the state, and the name lookup ignores a
        // null number.
        String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        onOutgoing(phoneNumber);
      } else {
        Log.i(tag, "other phone state: " + action);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
      }
    }
  }

  /**
   * The raw state is passed to the optional external listener before the state is translated and
   * sent.
   */
  public class MyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      if (mOnPhoneStateListener != null) {
        mOnPhoneStateListener.onPhoneState(state);
      }
      switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        Log.e(tag, "CALL_STATE_IDLE");
        mPhoneState = TelephonyManager.CALL_STATE_IDLE;
        send2ServicePhoneState(mPhoneState);
        // The idle state is sent on every idle callback, but the call log is reloaded only on a
        // transition out of a call, 3000 ms later.
        if (oldPhoneState != TelephonyManager.CALL_STATE_IDLE) {
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              loadCalllog();
            }
          }, 3000);

        }
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        Log.e(tag, "CALL_STATE_RINGING " + incomingNumber);
        mPhoneState = TelephonyManager.CALL_STATE_RINGING;
        send2ServicePhoneState(mPhoneState);
        // Each ringing callback resends the state, and also the name when a number is present.
        if (!(null == incomingNumber) && !incomingNumber.isEmpty()) {
          getAndSendContactName(incomingNumber);
        }
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        Log.e(tag, "CALL_STATE_OFFHOOK " + incomingNumber);
        // Off-hook is stored as 3 and sent only on a transition. For ringing then off-hook, 3 is
        // sent and the name is looked up again; repeated off-hook callbacks send nothing.
        mPhoneState = 3;
        if (oldPhoneState != state) {
          send2ServicePhoneState(mPhoneState);

          if (!(null == incomingNumber) && !incomingNumber.isEmpty()) {
            getAndSendContactName(incomingNumber);
          }
        }
        break;
      default:
        break;
      }
      // Updated last so the comparisons above always see the previous state.
      oldPhoneState = state;
    }
  }

  private class MyAsyncQueryHandler extends AsyncQueryHandler {

    public MyAsyncQueryHandler(ContentResolver cr) {
      super(cr);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
      // A null or empty cursor leaves the existing list, map and flags untouched.
      if (null != cursor && cursor.getCount() > 0) {
        contactIdMap = new HashMap<Integer, Contact>();
        allContacts = new ArrayList<Contact>();

        cursor.moveToFirst(); // move to the first item
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);

          // Columns are read by their position in the projection
          String name = cursor.getString(1);
          String number = cursor.getString(2);
          String sortKey = cursor.getString(3);
          int contactId = cursor.getInt(4);
          Long photoId = cursor.getLong(5);
          String lookUpKey = cursor.getString(6);

          // A contact's information only put in the List and Map when it is first time to appear.
          if (!(contactIdMap.containsKey(contactId))) {
            Contact contact = new Contact();
            contact.setName(name);
            contact.setNumber(number);
            contact.setSortKey(sortKey);
            contact.setPhotoId(photoId);
            contact.setLookUpKey(lookUpKey);

            allContacts.add(contact);
            contactIdMap.put(contactId, contact);
          }

        }
        // The loaded flag and callback fire only when at least one contact was added.
        if (allContacts.size() > 0) {
          // allContacts has load successfully
          Log.d("contact", "load contacts size:" + allContacts.size());
          mIsContactsLoaded = true;
          if (onContactsLoaded != null) {
            onContactsLoaded.onLoaded();
          }
        }
      }
      super.onQueryComplete(token, cookie, cursor);
    }
  }

  private class CalllogAsyncQueryHandler extends AsyncQueryHandler {
    public CalllogAsyncQueryHandler(ContentResolver cr) {
      super(cr);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
      Log.d("contact", "onQueryComplete:");

      if (null != cursor && cursor.getCount() > 0) {
        Log.d("contact", "count:" + cursor.getCount());
        callLogs = new ArrayList<CallLog>();
        // hh is the 12-hour field with no AM/PM marker, so 14:05 on March 7 formats as "03-07
        // 02:05".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm");
        cursor.moveToFirst(); // move to the first item
        for (int i = 0; i < cursor.getCount(); i++) {

          cursor.moveToPosition(i);

          // Columns are looked up by name here, so the order of this query's projection does not
          // matter.
          long dateLong = cursor.getLong(cursor.getColumnIndex("date"));
          Date date = new Date(dateLong);
          String number = cursor.getString(cursor.getColumnIndex("number"));
          int type = cursor.getInt(cursor.getColumnIndex("type"));
          String name = cursor.getString(cursor.getColumnIndex("name"));
          int id = cursor.getInt(cursor.getColumnIndex("_id"));
          CallLog calllog = new CallLog();
          calllog.setId(id);
          calllog.setNumber(number);
          calllog.setName(name);
          // Calls with no cached name show the number as their name.
          if ((name == null) || ("".equals(name))) {
            calllog.setName(number);
          }

          calllog.setType(type);
          calllog.setDate(format.format(date));

          callLogs.add(calllog);

        }

        // The view is refreshed and flags are set only for a non-empty result; the first-load flag
        // is set once and left true.
        if (callLogs.size() > 0) {
          Log.e("contact", "load calllog size:" + callLogs.size());
          ViewModel.getIns().refreshView(R.id.phone_calllog_list);
          isCalllogNeedUpdate = true;
          if (!mIsCalllogFirstLoaded) {
            setCalllogFirstLoaded(true);
          }
        }
      }
      super.onQueryComplete(token, cookie, cursor);
      // The cursor is closed after the superclass hook has run.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public interface MyOnPhoneStateListener {
    public void onPhoneState(int state);
  }

  public interface OnContactsLoaded {
    public void onLoaded();
  }
}
