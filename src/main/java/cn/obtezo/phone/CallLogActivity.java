/*
 * Shows the phone call log held by PhoneModel in a list and dials an entry as soon as it is
 * tapped, by starting an ACTION_CALL intent with its number. The list is loaded in onCreate and
 * reloaded by updateCalllogList, either from onResume when the model reports the log needs
 * updating, or from updateUI when the bundle's id names the list view. Each load is followed by
 * setCalllogUpdated, which clears that flag so the next resume does not reload unchanged data. The
 * contacts tab opens ContactsActivity through ViewModel.
 */
package cn.obtezo.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.CallLogAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class CallLogActivity extends MyActivity implements View.OnClickListener {
    TextView vNumber;
    private ListView vContactList;
    private CallLogAdapter adapterContacts;

    List<CallLog> callLogs=null;

    String strNumber="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setMyContentView(R.layout.activity_phone_calllog);
        callLogs= PhoneModel.getIns(getApplicationContext()).getCalllogs();
        initView();
    }

    private void initView(){
        vContactList=(ListView) mViewRoot.findViewById(R.id.phone_calllog_list);
        adapterContacts=new CallLogAdapter(callLogs,this);
        vContactList.setAdapter(adapterContacts);
        vContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onContactItemClk(position);
            }

        });
        // Marks the log just handed to the adapter as current; without it the first onResume would
        // reload the same list.
        PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();

        vNumber=(TextView)mViewRoot.findViewById(R.id.dial_number);

        mViewRoot.findViewById(R.id.phone_contacts_tab).setOnClickListener(this);
    }

    private void onContactItemClk(int position){
        // Guards against a tap arriving before any log was loaded or after the list shrank;
        // position indexes callLogs, which updateCalllogList keeps as the same list the adapter
        // shows.
        if(callLogs!=null&&position<callLogs.size()) {
            CallLog log=callLogs.get(position);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+log.getNumber()));
            startActivity(intent);
        }
    }

    private void setAdapter(List<CallLog> contactsFound){
        Log.d("contact","refresh calllog list");

        adapterContacts.setListItem(contactsFound);
        adapterContacts.notifyDataSetChanged();
    }


    private void onClkNum(String n){
        if(strNumber.length()>=11)return;
        strNumber+=n;
        vNumber.setText(strNumber);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.phone_contacts_tab:
                ViewModel.getIns().startActivity(ContactsActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_PHONE_CALL_LOG,this);
        if (!PhoneModel.getIns(getApplicationContext()).isCallogNeedUpdate())return;
        updateCalllogList();
    }

    @Override
    public void updateUI(Bundle data) {
        super.updateUI(data);
        // A missing id yields -1, which matches no view id, so unrelated updates are ignored.
        int id=data.getInt("id",-1);
        if (id==R.id.phone_calllog_list){
            updateCalllogList();
        }
    }

   private void updateCalllogList(){
        Log.d("contact","updateCalllogList");
        callLogs=PhoneModel.getIns(getApplicationContext()).getCalllogs();
        adapterContacts.setListItem(callLogs);
        adapterContacts.notifyDataSetChanged();
        PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();
    }

}
