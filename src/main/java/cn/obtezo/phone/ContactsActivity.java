/*
 * Dial-pad and contacts screen that can also place calls driven by voice recognition. Key presses
 * build strNumber, and each change starts a background search through ContactSearch whose result
 * replaces the adapter's list only if no newer search began meanwhile. Dialing reads the number
 * shown in vNumber, waits two seconds, checks CALL_PHONE and starts a call intent, finishing the
 * activity after three seconds when it was opened by voice. Voice input arrives through the
 * launching intent's extras, handled in onResume, or through handleAsrResult and
 * onAsrOnlyRawResult; names are resolved with PhoneModel and several matches are offered for a
 * spoken selection.
 */
package cn.obtezo.phone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obtezo.adapter.ContactsAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.JsonUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

import org.json.JSONObject;
import cn.obtezo.viewmodel.PageDefine;

public class ContactsActivity extends MyActivity implements View.OnClickListener {

    View vPhoneTab;
    Button vCallLogTab;
    Button vContactTab;
    TextView vNumber;
    private ListView vContactList;
    private ContactsAdapter adapterContacts;

    List<Contact> searchResult = null;

    String strNumber = "";
    String mCallingName = "";

    /**
     * True while the launching intent's voice request is still pending; onResume and
     * handlePhoneAsr reset it so the request is acted on at most once.
     */
    private boolean mIsVoice = false;

    static final String tag = "ContactsActivity";
    /**
     * Set when the user has been asked whom to call; only then does handleAsrResult accept a
     * search intent, and it clears the flag on use.
     */
    private boolean mIsAskingCallWhom = false;

    /**
     * Number of the most recent dial attempt, kept so onRequestPermissionsResult can dial it once
     * CALL_PHONE is granted.
     */
    String callingNumber = "";

    /**
     * Static counter of started searches; each search snapshots it and refreshes the list only if
     * its snapshot is still the newest.
     */
    static int lastest = 0;

    /**
     * Candidates from the last name lookup, indexed by the 1-based option of a spoken select
     * command.
     */
    private List<Contact> mListContactsFound = null;

    public static final int REQUEST_CODE_ASK_PHONE = 122;
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

    /**
     * Finishes the screen after the idle delay set in onUnexecuted; pausing or a wakeup cancels
     * it.
     */
    Runnable runnableDelayFinish = new Runnable() {
        @Override
        public void run() {
            ContactsActivity.this.finish();
        }
    };
    Handler handlerDelayFinish = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setMyContentView(R.layout.activity_phone_contacts);

        initView();
    }

    private void initView() {
        vContactList = mViewRoot.findViewById(R.id.phone_contact_list);

        // Starts from the model's current contacts, which may be null or empty before loading;
        // onResume handles both cases.
        searchResult = PhoneModel.getIns(getApplicationContext()).getContacts();
        adapterContacts = new ContactsAdapter(searchResult, this);
        vContactList.setAdapter(adapterContacts);
        vContactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        vContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("contact", "onItemClick:" + position);
                adapterContacts.setSelectedPos(position);
                onContactItemClk(position);
            }

        });

        vPhoneTab = mViewRoot.findViewById(R.id.phone_tab);
        vNumber = mViewRoot.findViewById(R.id.dial_number);
        mViewRoot.findViewById(R.id.phone_calllog_tab).setOnClickListener(this);
        // 长按删除键清空号码
        mViewRoot.findViewById(R.id.quickautonavi_drawable_padding).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                strNumber = "";
                vNumber.setText(strNumber);
                searchInAllContacts(strNumber);
                return true;
            }
        });

        mIsVoice = getIntent().getBooleanExtra("isvoice", false);
    }

    private void onContactItemClk(int position) {
        List<Contact> list = adapterContacts.getList();
        if (list != null && position < list.size()) {
            Contact contact = list.get(position);
            // Only the display changes, not strNumber, so the dial button, which reads vNumber,
            // calls the tapped contact, while a further key press shows the typed digits again.
            vNumber.setText(contact.getNumber().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,};
            // Only READ_CONTACTS is checked; when it is missing, all four permissions are
            // requested together.
            int check = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (check != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_CODE_ASK_PHONE);
            }
        }
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PHONE_CONTACT, this);
        // searchResult stays null until contacts exist or a search runs; loading here covers a
        // model filled after initView.
        if (searchResult == null) {
            searchResult = PhoneModel.getIns(getApplicationContext()).getContacts();
            refreshList(searchResult);
        }
        // A voice launch carrying a number dials it directly and clears mIsVoice, which makes
        // handlePhoneAsr below do nothing.
        if (mIsVoice) {
            String strPhoneNumber = getIntent().getStringExtra("telnumber");
            if (strPhoneNumber != null && !strPhoneNumber.isEmpty()) {
                handleCallByNumber(strPhoneNumber);
                mIsVoice = false;
            }
        }
        // With contacts present the voice request can be resolved now; otherwise it waits for
        // loadContactsAndCalllog to call handlePhoneAsr after loading.
        if (searchResult != null && searchResult.size() > 0) {
            handlePhoneAsr();
        } else {
            loadContactsAndCalllog();
        }
        BDVoiceModel.getInstance().setResultProcessor(this);
    }

    private void handlePhoneAsr() {
        Log.i(tag, "handle PhoneAsr:" + mIsVoice);
        if (!mIsVoice) {
            return;
        }
        // Cleared first so a later resume or load callback cannot repeat the question or the call.
        mIsVoice = false;
        String strPerson = getIntent().getStringExtra("voicename");
        if (strPerson == null || strPerson.isEmpty()) {
            BaiduAsrHelper.requestVoiceAnswer("您要打给谁?");
            mIsAskingCallWhom = true;
        } else {
            if (searchResult != null && searchResult.size() > 0)
                handleCallByName(strPerson);
        }
    }

    private void loadContactsAndCalllog() {
        // activity没有数据，准备获取数据
        PhoneModel.getIns(getApplicationContext()).loadContactCalllog(new PhoneModel.OnContactsLoaded() {
            @Override
            public void onLoaded() {
                // Runs when PhoneModel finishes loading: refreshes the list, updates the loading
                // progress view through ViewModel and then resolves any pending voice request,
                // which needs the loaded contacts.
                ContactsActivity.this.searchResult = PhoneModel.getIns(getApplicationContext()).getContacts();
                refreshList(searchResult);
                ViewModel.getIns().setViewVisible(R.id.phonebook_loading_progress, 0);
                handlePhoneAsr();
            }
        });
    }

    private void refreshList(List<Contact> contactsFound) {
        Log.d("contact", "refresh contact list");
        adapterContacts.setContactListItem(contactsFound);
        adapterContacts.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.d0:
                onClkNum("0");
                break;
            case R.id.d1:
                onClkNum("1");
                break;
            case R.id.d2:
                onClkNum("2");
                break;
            case R.id.d3:
                onClkNum("3");
                break;
            case R.id.d4:
                onClkNum("4");
                break;
            case R.id.d5:
                onClkNum("5");
                break;
            case R.id.d6:
                onClkNum("6");
                break;
            case R.id.d7:
                onClkNum("7");
                break;
            case R.id.d8:
                onClkNum("8");
                break;
            case R.id.d9:
                onClkNum("9");
                break;
            case R.id.s1:
                onClkNum("*");
                break;
            case R.id.s2:
                onClkNum("#");
                break;
            case R.id.phone_calllog_tab:
                ViewModel.getIns().startActivity(CallLogActivity.class);
                break;
            case R.id.phone_dial:
                onBtnDial();
                break;
            case R.id.quickautonavi_drawable_padding:
                // The delete key removes the last typed character and searches again; an empty
                // number is left as is, while a long press clears it entirely.
                if (strNumber.length() > 0) {
                    strNumber = strNumber.substring(0, strNumber.length() - 1);
                    vNumber.setText(strNumber);
                    searchInAllContacts(strNumber);
                }
                break;
        }
    }

    private void onBtnDial() {
        String number = vNumber.getText().toString().trim();
        callWithPhoneNumber(number);
    }

    private void onClkNum(String n) {
        // Input is capped at 18 characters; further presses are ignored.
        if (strNumber.length() >= 18) return;
        strNumber += n;
        vNumber.setText(strNumber);

        searchInAllContacts(strNumber);
    }

    void searchInAllContacts(final String strNumber) {
        new Thread(new Runnable() {
            // 只刷新最后一次搜索的结果
            final int i = ++lastest;

            @Override
            public void run() {
                final List<Contact> result;
                if (TextUtils.isEmpty(strNumber)) {
                    // An empty input restores the full contact list instead of filtering.
                    result = PhoneModel.getIns(ContactsActivity.this).getContacts();
                } else {
                    result = ContactSearch.search(strNumber, PhoneModel.getIns(ContactsActivity.this).getContacts());
                }
                searchResult = result;
                // Checked here to skip posting for a search already superseded, and again on the
                // UI thread because a newer search may start before the post runs. Example: typing
                // 5 then 6 quickly gives snapshots 1 and 2; if the search for "5" finishes last,
                // both checks fail for it and the list keeps the result for "56".
                if (i == lastest) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (i == lastest) refreshList(result);
                        }
                    });
                }

            }
        }, "searchInContacts").start();

    }

    @Override
    public void updateUI(Bundle data) {
        super.updateUI(data);
    }

    private void callWithPhoneNumber(final String number) {
        // Inputs shorter than three characters are not dialed; callDirectly repeats the same
        // checks for the permission path.
        if (number == null || number.isEmpty()) return;
        if (number.length() < 3) return;

        callingNumber = number;
        Intent intent = getIntent();

        // For a voice launch a spoken hint plays, and the page is hidden and the activity finished
        // after three seconds, one second after the call below is placed.
        if (intent.getBooleanExtra("isvoice", false)) {
            BaiduAsrHelper.playHint("好的");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsrSender.sendHideAsrPage();
                    ContactsActivity.this.finish();
                }
            }, 3000);
        }
        // The dial waits two seconds; on API 23 and later a missing CALL_PHONE permission triggers
        // a request, and the call then continues in onRequestPermissionsResult with callingNumber.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23) {
                    int check = checkSelfPermission(Manifest.permission.CALL_PHONE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
                    } else callDirectly(number);
                } else {
                    callDirectly(number);
                }
            }
        }, 2000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {
            // An empty result array means the request was interrupted, so it is treated as a
            // denial.
            if (grantResults == null || grantResults.length == 0) {
                Toast.makeText(ContactsActivity.this, "没有打电话的权限", Toast.LENGTH_SHORT).show();
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDirectly(callingNumber);
            } else {
                Toast.makeText(ContactsActivity.this, "没有打电话的权限", Toast.LENGTH_SHORT).show();
            }

        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the call intent without the delay or permission check; it is reached only from paths
     * where callWithPhoneNumber has already done those.
     */
    private void callDirectly(String number) {
        if (number == null || number.isEmpty()) return;
        if (number.length() < 3) return;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public boolean handleAsrResult(AsrResult result) {
        String domain = result.domain;
        String intent = result.intent;
        JSONObject jo = result.intentObj;
        Log.i(tag, "domain:" + domain + " intent:" + intent + " json:" + jo.toString());

        // Dispatches on the recognition domain: a person result calls by name, a telephone call
        // intent tries name then number before asking again, an instruction picks a listed
        // candidate or cancels, and a search intent is accepted only right after asking whom to
        // call. Returning false leaves the result unhandled.
        if (domain.equals("person")) {
            String person = JsonUtil.getJsonString(jo, "person");
            if (person != null) {
                handleCallByName(person);
            }
            return true;
        } else if (domain.equals("telephone")) {
            if (intent.equals("call")) {
                String name = JsonUtil.getJsonString(jo, "name");
                if (name != null && !name.isEmpty()) {
                    handleCallByName(name);
                    return true;
                }
                String number = JsonUtil.getJsonString(jo, "number");
                if (number != null && !number.isEmpty()) {
                    handleCallByNumber(number);
                    return true;
                }
                // Neither a name nor a number was recognised, so the user is asked again and the
                // next search result is accepted.
                BaiduAsrHelper.requestVoiceAnswer("您要打给谁");
                mIsAskingCallWhom = true;
                return true;
            }
        } else if (domain.equals("instruction")) {
            if (intent.equals("select")) {
                int option = JsonUtil.getJsonInt(jo, "option");
                // option is 1-based: with three candidates, option 2 dials
                // mListContactsFound.get(1); zero, negative values or values past the list size
                // return false.
                if (option > 0 && mListContactsFound != null && mListContactsFound.size() > 0 && option >= 1 && option <= mListContactsFound.size()) {
                    String number = mListContactsFound.get(option - 1).getNumber();
                    callWithPhoneNumber(number);
                } else {
                    return false;
                }
                return true;
            } else if (intent.equals("no")) {
                onCancelCommand();
                return true;
            }
            return false;
        } else if (intent.equals("search")) {
            if (!mIsAskingCallWhom) return false;
            mIsAskingCallWhom = false;

            String name = JsonUtil.getJsonString(jo, "name");
            if (name != null && !name.isEmpty()) {
                handleCallByName(name);
                return true;
            }
            // Falls back to the item field when no name was recognised.
            String item = JsonUtil.getJsonString(jo, "item");
            if (item != null && !item.isEmpty()) {
                handleCallByName(item);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAsrOnlyRawResult(String str) {
        if (str == null || str.isEmpty()) return;
        Log.i(tag, "Contact activity handle raw result:" + str);
        // Raw text with no parsed intent is taken as a contact name.
        handleCallByName(str);
    }

    private void handleCallByName(final String name) {
        // Runs on the UI thread so the adapter, the number view and the dial handlers are touched
        // there whichever thread calls this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (name == null || name.isEmpty()) return;
                List<Contact> list = PhoneModel.getIns(ContactsActivity.this).searchContactByName(name);
                if (list != null && list.size() > 0) {
                    // The first match's name is reported to the voice model even when several
                    // matches follow.
                    mCallingName = list.get(0).getName();
                    BDVoiceModel.getInstance().sendNametel(mCallingName);
                    updateContactsView(list);
                    // A single match is dialed at once; several matches are shown and spoken as
                    // candidates, to be picked with a select command.
                    if (list.size() == 1) {
                        callWithPhoneNumber(list.get(0).getNumber());
                    } else {
                       BaiduAsrHelper.requestVoiceAnswer("有多个结果，您要打给哪一个");
                    }
                } else {
                  BaiduAsrHelper.playHint("找不到该联系人");
                }
            }
        });
    }

    private void handleCallByNumber(final String number) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (number == null || number.isEmpty()) return;
                // The number is shown and mCallingName cleared, since no contact is tied to it.
                vNumber.setText(number.trim());
                mCallingName = "";
                callWithPhoneNumber(number);
            }
        });
    }

    private void updateContactsView(List<Contact> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        if (mListContactsFound != null) {
            mListContactsFound.clear();
        }
        mListContactsFound = list;

        adapterContacts.setContactListItem(list);
        adapterContacts.notifyDataSetChanged();

        if (mListContactsFound == null || mListContactsFound.size() == 0) return;
        // 最多发送前4个候选联系人
        int size = mListContactsFound.size();
        // Each candidate is sent as the name followed by the number in parentheses; seven matches
        // give an array of four.
        String[] strings = new String[size > 4 ? 4 : size];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = mListContactsFound.get(i).getName() + " (" + mListContactsFound.get(i).getNumber() + ")";
        }
        AsrSender.sendContactsFound(strings);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending idle finish is cancelled when the screen leaves the foreground.
        handlerDelayFinish.removeCallbacks(runnableDelayFinish);
    }

    @Override
    public void onUnexecuted() {
        super.onUnexecuted();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing first restarts the ten-second countdown instead of stacking several
                // finishes.
                handlerDelayFinish.removeCallbacks(runnableDelayFinish);
                handlerDelayFinish.postDelayed(runnableDelayFinish, 10000);
            }
        });
    }

    @Override
    public void onCancelCommand() {
        super.onCancelCommand();
        // The finish is posted to the UI thread, as in onUnexecuted, so it runs there whichever
        // thread delivers the command.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactsActivity.this.finish();
            }
        });
    }

    @Override
    public void onWakeupSuccess() {
        super.onWakeupSuccess();
        // The idle finish scheduled by onUnexecuted is cancelled, so the screen stays open after a
        // wakeup.
        handlerDelayFinish.removeCallbacks(runnableDelayFinish);
    }
}
