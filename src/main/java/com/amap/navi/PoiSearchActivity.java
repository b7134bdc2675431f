/*
 * Searches for places by keyword with the AMap POI search service, listing recently used places
 * while the box is empty and live results once text is typed, then handing the chosen place on
 * according to the "requestCode" intent extra. Typing, the category buttons, the Enter key, the
 * search button and voice commands all lead to startSearchKeyword, whose asynchronous reply comes
 * back through onPoiSearched to refreshSearchResults and the results list. A pick from either list
 * becomes a ShortPOI and is added to NaviModel's used places. It is then set as an end, start,
 * home or office point, returned to the caller, or previewed on a map. mIsvoice and mIsMapvoice
 * record whether the flow came from voice, and after onUnexecuted a 12-second delayed finish
 * closes the page unless a wakeup or a pause cancels it.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.adapter.PoiAdapter;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import cn.obtezo.viewmodel.PageDefine;

public class PoiSearchActivity extends MyActivity implements
        PoiSearch.OnPoiSearchListener, View.OnClickListener, TextWatcher, View.OnTouchListener {

    private PoiSearch poiSearch;
    private PoiSearch.Query query;

    private int currentPage = 0;// 当前页面，从0开始计数
    private ProgressDialog mProgressDialog = null;// 搜索时进度条
    AutoCompleteTextView keywordView = null;// 输入搜索key
    /**
     * Rows shown by mSearchResultAdapter; set to null when the keyword is cleared, so every reader
     * checks for null before indexing.
     */
    List<PoiItem> mLstSearchResults = null;
    PoiAdapter mSearchResultAdapter = null;
    SimpleAdapter historyPOIsAdapter = null;
    /**
     * Backing rows for historyPOIsAdapter, each a map with "name" and "address" keys;
     * refreshHistoryView refills this same list so the adapter keeps seeing it.
     */
    ArrayList<Map<String, Object>> historyPOIData = null;

    /**
     * Copy of the "requestCode" extra (default 0); it picks the hint in init, the search area in
     * startSearchKeyword and the action taken on a pick, and the pick handlers read it again from
     * the intent.
     */
    int mRequestCode = -1;
    TextView tvDeleteHistory, tvSearch;
    ListView mSearchResultsView;
    ImageView closeKeyword;

    /**
     * 可以判断语音的方式结束poi搜索
     */
    private boolean mIsvoice;

    /**
     * 结果界面
     */
    View vSearchResult;

    /**
     * 历史记录
     */
    View vSearchHistory;

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the key-down half of Enter, so one press searches once; returning true
            // consumes the key so the text view does not act on it as well.
            if (KeyEvent.KEYCODE_ENTER == keyCode
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKeyboard();
                String keyWord = keywordView.getText().toString().trim();
                // A blank keyword, after trimming, hides the clear icon and empties the results
                // instead of searching.
                if (keyWord.equals("")) {
                    closeKeyword.setVisibility(View.GONE);
                    refreshSearchResults(null);
                } else {
                    closeKeyword.setVisibility(View.VISIBLE);
                    currentPage = 0;
                    startSearchKeyword(keyWord);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Closes this page; onUnexecuted posts it with a delay, and onWakeupSuccess and onPause remove
     * it.
     */
    Runnable runnableDelayFinish = new Runnable() {
        @Override
        public void run() {
            PoiSearchActivity.this.finish();
        }
    };

    Handler handlerDelayFinish = new Handler();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        super.setMyContentView(R.layout.activity_poi_search);
        init(arg0);
        Log.d("navi", "onPoiSearched:===========");
    }

    private void init(Bundle savedInstanceState) {
        vSearchHistory = mViewRoot.findViewById(R.id.scroll_poi_history);
        vSearchResult = mViewRoot.findViewById(R.id.scroll_poi_result);

        tvDeleteHistory = (TextView) mViewRoot
                .findViewById(R.id.delete_history_record);
        tvDeleteHistory.setOnClickListener(this);
        tvSearch = (TextView) mViewRoot.findViewById(R.id.search);
        tvSearch.setOnClickListener(this);
        mViewRoot.findViewById(R.id.header_back).setOnClickListener(
                this);
        mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
        mViewRoot.findViewById(R.id.search_hotel).setOnClickListener(this);
        mViewRoot.findViewById(R.id.search_food).setOnClickListener(this);
        mViewRoot.findViewById(R.id.search_bank).setOnClickListener(this);
        mViewRoot.findViewById(R.id.search_gas_station).setOnClickListener(this);
        closeKeyword = (ImageView) mViewRoot.findViewById(R.id.close_edit);
        closeKeyword.setOnClickListener(this);

        keywordView = (AutoCompleteTextView) mViewRoot.findViewById(R.id.keyword);
        keywordView.setOnKeyListener(onKeyListener);
        keywordView.setOnTouchListener(this);
        // The text watcher is registered before the request-code switch below because
        // onRequestSearchKeyWord only sets the text and relies on onTextChanged to start the
        // search.
        keywordView.addTextChangedListener(this);

        // Codes 0 and 1 choose a destination, 2 a start point, 4 a place returned to the caller, 5
        // home, 6 office, and 7 a nearby search; any other code leaves the layout's hint in place.
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        switch (mRequestCode) {
            case 0:
            case 1:
                // 选择目的地
                String keywd = getIntent().getStringExtra("keyWord");
                if (keywd != null && !keywd.isEmpty()) {
                    onRequestSearchKeyWord(keywd);
                } else {
                    keywordView.setHint("请输入目的地");
                }
                break;
            case 4:
                keywordView.setHint("请输入收藏地址");
                break;
            case 5:
                keywordView.setHint("请输入家的地址");
                break;
            case 6:
                keywordView.setHint("请输入公司地址");
                break;
            case 7:
                // 周边搜索
                String keywd1 = getIntent().getStringExtra("keyWord");
                // Code 7 without a keyword sets no hint and starts no search.
                if (keywd1 != null && !keywd1.isEmpty()) {
                    keywordView.setHint("在\"我的位置\"附近搜索");
                    onRequestSearchKeyWord(keywd1);
                }
                break;
            case 2:
                keywordView.setHint("请输入起始点");
                break;
        }

        initSearchResults();
        initHistoryPOIs();
    }

    /**
     * Setting the text fires onTextChanged, which switches to the results view and starts the
     * search.
     */
    void onRequestSearchKeyWord(String keywd) {
        Log.i("", "");
        Log.i("search", "onSearchKey:" + keywd);
        keywordView.setText(keywd);
    }

    /**
     * Set when a voice command picks a result and cleared in onResume; onPOIItemClick(PoiItem)
     * reads it to decide between route and map preview.
     */
    private boolean mIsMapvoice = false;

    private int mAsrUnprocessedTimes = 0;

    /**
     * Only the instruction and setting domains are taken here and return true; any other domain
     * returns false and is left unhandled by this page.
     */
    @Override
    protected boolean handleAsrResult(AsrResult asrResult) {
        String domain = asrResult.domain;
        String intent = asrResult.intent;
        JSONObject obj = asrResult.intentObj;
        if (domain.equals("instruction") || domain.equals("setting")) {
            handleInstruction(intent, obj);
            return true;
        }

        return false;
    }

    private void handleInstruction(final String intent, final JSONObject obj) {
        // The command is run on the UI thread because it clicks list rows and may finish the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent.equals("select")) {
                        mAsrUnprocessedTimes = 0;
                        // The option is 1-based: option 3 maps to list position 2 and is used only
                        // when at least three results exist; 0, negative values or a null list
                        // give a spoken invalid-choice hint.
                        int selectId = obj.getInt("option");
                        Log.i("asr", "select :" + selectId);
                        if (mLstSearchResults == null || selectId < 1) {
                            BaiduAsrHelper.playHint("无效选择");
                            return;
                        }
                        if (selectId - 1 < mLstSearchResults.size()) {
                            // Marks the pick as voice-made, so the result handler routes straight
                            // away with the voice flag and, for default codes, skips the map
                            // preview.
                            mIsMapvoice = true;

                            // performItemClick runs the list's item listener, so a voice pick
                            // takes the same path as a tap.
                            mSearchResultsView.performItemClick(
                                    mSearchResultsView.getChildAt(selectId - 1),
                                    selectId - 1,
                                    mSearchResultsView
                                            .getItemIdAtPosition(selectId - 1));
                        } else {
                            BaiduAsrHelper.playHint("无效选择");
                        }

                    } else if (intent.equals("no")) {
                        finish();
                    } else if (intent.equals("yes")) {
                        // Yes takes the first result when there is one; with no results it does
                        // nothing.
                        if (mLstSearchResults != null && mLstSearchResults.size() > 0) {
                            mIsMapvoice = true;
                            mSearchResultsView.performItemClick(
                                    mSearchResultsView.getChildAt(0),
                                    0,
                                    mSearchResultsView.getItemIdAtPosition(0));
                        }

                    } else if (intent.equals("set")) {
                        // Only a setting type of back closes the page; other setting types are
                        // ignored.
                        String settingType = obj.getString("settingtype");
                        if (settingType.equals("back")) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A missing option or settingtype key lands here, and the command is dropped
                    // after the trace is printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles a pick from the history list: records it as used, then acts by request code; here
     * codes 0, 1, 5 and 6 all set an end point and request a route, and no code opens a map
     * preview.
     */
    private void onPOIItemClick(ShortPOI poi) {
        Log.d("fixing", "onPOIClkItem");
        if (poi == null) {
            return;
        }
        NaviModel.getInstance().addNewUsedPOI(poi);

        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        switch (mRequestCode) {
            case 0:
            case 1: {
                NaviModel.getInstance().setEndPoint(poi);
                NaviModel.getInstance().requestCalculateRoute(this, false);
            }
            break;
            case 4: {
                // Returns the place to the caller as a Parcelable PoiItem under the "PoiItem" key,
                // rebuilt from the stored id, coordinates, title and address, with result code 0.
                Intent it = getIntent();
                Bundle bData = new Bundle();
                LatLonPoint llPoint = new LatLonPoint(poi.latitude,
                        poi.longitude);
                PoiItem poiResult = new PoiItem(poi.id, llPoint, poi.title,
                        poi.address);
                bData.putParcelable("PoiItem", poiResult);
                it.putExtras(bData);
                this.setResult(0, it);
                finish();
            }
            break;
            case 5: {
                NaviModel.getInstance().setHomeAddress(poi);
                NaviModel.getInstance().setEndPoint(poi);
                NaviModel.getInstance().requestCalculateRoute(this, false);
            }
            break;
            case 6: {
                NaviModel.getInstance().setEndPoint(poi);
                NaviModel.getInstance().setOfficeAdress(poi);
                NaviModel.getInstance().requestCalculateRoute(this, false);
            }
            break;
            case 7: {
                // Putting the title in the box re-runs the nearby search through onTextChanged
                // instead of closing the page.
                keywordView.setText(poi.title);
            }
            break;
            case 2: {
                NaviModel.getInstance().setStartPoint(poi);
                NaviModel.getInstance().requestCalculateRoute(this, false);
            }
            break;

        }
    }

    /**
     * The dialog is built on the first call, so its message comes from that call; later calls only
     * show the existing dialog again.
     */
    private void showProgressDialog(String posThis) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(posThis);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles a pick from the search results: copies id, title, snippet as address, and
     * coordinates into a ShortPOI and records it as used before acting on the request code.
     */
    private void onPOIItemClick(PoiItem poiResult) {
        if (poiResult == null) {
            return;
        }
        ShortPOI poi = new ShortPOI();
        poi.id = poiResult.getPoiId();
        poi.title = poiResult.getTitle();
        poi.address = poiResult.getSnippet();
        poi.latitude = poiResult.getLatLonPoint().getLatitude();
        poi.longitude = poiResult.getLatLonPoint().getLongitude();
        NaviModel.getInstance().addNewUsedPOI(poi);

        // Search results handle fewer codes than history picks. Codes 0, 4 and 7 fall to
        // default, which previews the place on a map unless the pick came by voice.
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        switch (mRequestCode) {
            case 1: {
                Log.i("isvoice", "isvoice====poi:" + mIsMapvoice);
                NaviModel.getInstance().setEndPoint(poi);
                NaviModel.getInstance().requestCalculateRoute(this, mIsMapvoice);
            }
            break;
            case 5: {
                // In this handler codes 5 and 6 only store the address and close the page; no end
                // point is set and no route is requested.
                NaviModel.getInstance().setHomeAddress(poi);
                finish();
            }
            break;
            case 6: {
                NaviModel.getInstance().setOfficeAdress(poi);
                finish();
            }
            break;
            case 2: {
                NaviModel.getInstance().setStartPoint(poi);
                NaviModel.getInstance().requestCalculateRoute(this, false);
            }
            break;
            default: {
                if (mIsMapvoice) {
                    NaviModel.getInstance().setEndPoint(poi);
                    NaviModel.getInstance().requestCalculateRoute(this, mIsMapvoice);
                    return;
                }

                // 在地图上预览所选地点
                Intent it = new Intent(PoiSearchActivity.this,
                        ViewMapActivity.class);
                // Opens ViewMapActivity with request code 8 and the original PoiItem; this
                // activity is not finished, so it stays behind the preview.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("requestCode", 8);
                it.putExtra("PoiItem", poiResult);
                startActivity(it);
            }
            break;

        }
    }

    /**
     * The list starts over an empty ArrayList so the adapter never sees null at first; the
     * "isvoice" extra read here is passed to the adapter and later steers the spoken question.
     */
    private void initSearchResults() {
        mIsvoice = getIntent().getBooleanExtra("isvoice", false);

        mSearchResultsView = ((ListView) mViewRoot
                .findViewById(R.id.search_results));
        mLstSearchResults = new ArrayList<PoiItem>();
        mSearchResultAdapter = new PoiAdapter(
                mLstSearchResults, this, mIsvoice);
        mSearchResultsView.setAdapter(mSearchResultAdapter);


        mSearchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, final View v,
                                    int pos, long id) {
                if (mLstSearchResults == null) {
                    return;
                }
                // Positions past the result list close the page with RESULT_OK.
                if (pos < mLstSearchResults.size()) {
                    // v is null when a voice pick names a row that has no child view at that
                    // index, since getChildAt returns null out of range; the highlight is then
                    // skipped but the pick still goes through.
                    if (v != null) {
                        View vItemBg = v.findViewById(R.id.ll_amplist_item);
                        if (vItemBg != null) {
                            // Paints the chosen row light grey and tells the adapter which
                            // position and view were selected.
                            vItemBg.setBackgroundColor(Color.rgb(
                                    0xf7, 0xf7, 0xf7));
                        }
                        mSearchResultAdapter.setSeletItem(pos, v);
                    }

                    PoiItem poiItem = mLstSearchResults.get(pos);
                    // 扩充NaviModel的短POI列表
                    onPOIItemClick(poiItem);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * The delete-all text shows only when NaviModel holds at least one used place; a null list
     * hides it, the same as an empty one.
     */
    private void initHistoryPOIs() {
        ListView historyListView = (ListView) mViewRoot
                .findViewById(R.id.history_pois);
        historyPOIData = new ArrayList<Map<String, Object>>();
        final List<ShortPOI> lstUsedPOI = NaviModel.getInstance()
                .getUsedShortPOIs();
        if (lstUsedPOI != null) {
            if (lstUsedPOI.size() > 0) {
                tvDeleteHistory.setVisibility(View.VISIBLE);
            } else {
                tvDeleteHistory.setVisibility(View.GONE);
            }
            for (ShortPOI shortPOI : lstUsedPOI) {
                Log.d("navi", "normal result item:" + shortPOI.title);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", shortPOI.title);
                map.put("address", shortPOI.address);
                historyPOIData.add(map);
            }

        } else {
            tvDeleteHistory.setVisibility(View.GONE);
        }

        historyPOIsAdapter = new SimpleAdapter(this, historyPOIData,
                R.layout.poi_item, new String[]{"name", "address"},
                new int[]{R.id.result_name, R.id.result_address});
        historyListView.setAdapter(historyPOIsAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                    long id) {
                // The click and long-click listeners both index lstUsedPOI, the list fetched when
                // these listeners were created; positions at or past its size close the page with
                // RESULT_OK.
                if (pos < lstUsedPOI.size()) {
                    ShortPOI poi = lstUsedPOI.get(pos);
                    onPOIItemClick(poi);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        historyListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // A long press asks to delete that one entry; returning true consumes the
                        // long press so no normal click follows it.
                        ShortPOI poi = lstUsedPOI.get(position);
                        onLongClickPOIItem(poi);
                        return true;
                    }
                });
    }

    private void onLongClickPOIItem(final ShortPOI poi) {
        if (poi == null) {
            return;
        }
        Log.d("fixing", "onLongClkItem");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该记录吗");
        // NaviModel is updated first, then the rows are rebuilt, so the list and the delete-all
        // text match the stored data.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NaviModel.getInstance().deleteUsedPOI(poi);
                refreshHistoryView();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Refills historyPOIData in place because historyPOIsAdapter holds that list, and
     * notifyDataSetChanged only redraws the rows the adapter already holds.
     */
    private void refreshHistoryView() {
        if (historyPOIData == null) {
            historyPOIData = new ArrayList<Map<String, Object>>();
        } else {
            historyPOIData.clear();
        }
        List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
        if (lstUsedPOI != null) {
            if (lstUsedPOI.size() > 0) {
                tvDeleteHistory.setVisibility(View.VISIBLE);
            } else {
                tvDeleteHistory.setVisibility(View.GONE);
            }
            for (ShortPOI shortPOI : lstUsedPOI) {
                Log.d("navi", "normal result item:" + shortPOI.title);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", shortPOI.title);
                map.put("address", shortPOI.address);
                historyPOIData.add(map);
            }
        }

        historyPOIsAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token, because the
     * input method manager needs that token to hide the keyboard.
     */
    private void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null || focus.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 刷新搜索结果
     */
    private void refreshSearchResults(PoiResult results) {
        String key = keywordView.getText().toString();
        // A null result or an empty box sets the list to null and passes that null list both to
        // the adapter and to AsrSender.
        if (results == null || key.equals("")) {
            mLstSearchResults = null;
            mSearchResultAdapter.setListItem(mLstSearchResults);
            mSearchResultAdapter.notifyDataSetChanged();
            AsrSender.sendSearchedPOIResult(mLstSearchResults);
            return;
        }
        // Replies for an older keyword are dropped: typing "ba" and then "bank" sends two
        // searches, and if the "ba" reply arrives while the box reads "bank", its query string
        // differs and the list stays as it was.
        if (key.equals(results.getQuery().getQueryString())) {
            mLstSearchResults = results.getPois();
            mSearchResultAdapter.setListItem(mLstSearchResults);
            mSearchResultAdapter.notifyDataSetChanged();

            AsrSender.sendSearchedPOIResult(mLstSearchResults);

        }
        //语音请求
        if (mIsvoice) {
            BaiduAsrHelper.requestVoiceAnswer("目的地是第几个？");
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        Log.d("navi", "onPoiSearched:" + rCode + "keyword:"
                + result.getQuery().getQueryString());

        // Code 1000 applies the result; 1802, 1804 and 1806 show the network-error toast; any
        // other code is shown in a search-error toast.
        if (rCode == 1000) {
            refreshSearchResults(result);
        } else if (rCode == 1802
                || rCode == 1804
                || rCode == 1806) {
            ToastUtil.showToast(this, "网络异常");
        } else {
            ToastUtil.showToast(this, "搜索错误:" + rCode);
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("AsrResult", "AsrResult====onresume:");
        // Clears the voice-pick flag so that, after returning here, a tap on a result is not taken
        // as a voice pick.
        mIsMapvoice = false;

        // Registers this page with ViewModel as the POI search page; onBack later asks the same
        // ViewModel for the previous page.
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_POI_SEARCH, this);
        if (mSearchResultAdapter != null) {
            // Posting to the list view runs the redraw on the UI thread after the current resume
            // work has finished.
            mSearchResultsView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes any pending delayed finish and hides the progress dialog, so neither outlives
        // the page once it is paused.
        handlerDelayFinish.removeCallbacks(runnableDelayFinish);

        dismissProgressDialog();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and consumed, so the default back action never runs and onBack
        // decides where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void onBack() {

        Log.d("ui", "onback pre-page:" + ViewModel.getIns().getPrevPage());
        // When the previous page is 56, MainActivity is brought to the front instead of closing.
        // Otherwise the page closes with RESULT_OK.
        if (ViewModel.getIns().getPrevPage() == PageDefine.PAGE_ROUTE_PLAN) {
            Intent it = new Intent(this, MainActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(it);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The category buttons only fill the box; the search itself is started by onTextChanged.
        int id = v.getId();
        if (id == R.id.header_back) {
            onBack();
        } else if (id == R.id.map_start_voice) {
            showVoiceMmDlg();
        } else if (id == R.id.search_hotel) {
            keywordView.setText("酒店");
        } else if (id == R.id.search_food) {
            keywordView.setText("美食");
        } else if (id == R.id.search_bank) {
            keywordView.setText("银行");
        } else if (id == R.id.search_gas_station) {
            keywordView.setText("加油站");
        } else if (id == R.id.delete_history_record) {
            onClkDeleteRecords();
        } else if (id == R.id.close_edit) {
            // Clearing the text already switches back to the history view through onTextChanged;
            // the extra calls hide the clear icon and empty the result list as well.
            keywordView.setText("");
            closeKeyword.setVisibility(View.GONE);
            refreshSearchResults(null);
        } else if (id == R.id.search) {
            hideKeyboard();
            // The button searches the text as typed, without trimming; only a fully empty box
            // shows the toast asking for input.
            String keyWord = keywordView.getText().toString();// 输入语句
            if (keyWord != null && !keyWord.equals("")) {
                startSearchKeyword(keyWord);
            } else {
                ToastUtil.showToast(this, "请输入要搜索的内容");
            }

        }
    }

    /**
     * Asks for confirmation before NaviModel clears every used place, then rebuilds the history
     * rows and hides the delete-all text.
     */
    void onClkDeleteRecords() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage("清空历史记录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NaviModel.getInstance().deleteAllUsedPOI();
                refreshHistoryView();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before,
                              int arg3) {
        // Each edit with non-blank text starts a new search, so typing "bank" one letter at a time
        // sends four requests; blank text brings back the history view and hides the search
        // button.
        String key = text.toString().trim();
        if (key != null && !(key.isEmpty())) {
            closeKeyword.setVisibility(View.VISIBLE);
            vSearchHistory.setVisibility(View.GONE);
            vSearchResult.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.VISIBLE);
            startSearchKeyword(key);

        } else {
            closeKeyword.setVisibility(View.GONE);
            vSearchHistory.setVisibility(View.VISIBLE);
            vSearchResult.setVisibility(View.GONE);
            tvSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds a new query for page 0 with up to 10 items in NaviModel's current city and runs it
     * asynchronously; the reply comes back to onPoiSearched on this activity.
     */
    void startSearchKeyword(String keyWord) {
        currentPage = 0;
        String cityName = NaviModel.getInstance().getCurCityName();
        // A nearby search (code 7) uses the caller's "cityName" extra instead, or an empty string
        // when that extra is absent.
        if (mRequestCode == 7) {
            cityName = getIntent().getStringExtra("cityName");
            if (cityName == null) {
                cityName = "";
            }
        }

        query = new PoiSearch.Query(keyWord, "", cityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        if (mRequestCode == 7) {
            double latitude = getIntent().getDoubleExtra("latitude", 0);
            double longitude = getIntent().getDoubleExtra("longtitude", 0);
            // The bound is a circle of radius 10000 around the "latitude" and "longtitude" extras;
            // when both are 0, their defaults, the search has no bound.
            if (latitude != 0 || longitude != 0) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude,
                        longitude), 10000));// 设置搜索区域为以该点为中心的周边范围
            }
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    @Override
    public void onUnexecuted() {
        super.onUnexecuted();

        // Schedules the delayed finish for 12 seconds later; removing it first means repeated
        // calls leave only one pending finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handlerDelayFinish.removeCallbacks(runnableDelayFinish);
                handlerDelayFinish.postDelayed(runnableDelayFinish, 12 * 1000);
            }
        });
    }

    @Override
    public void onWakeupSuccess() {
        super.onWakeupSuccess();

        // A successful wakeup removes the pending delayed finish, so the page stays open.
        handlerDelayFinish.removeCallbacks(runnableDelayFinish);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A finger down on the keyword box ends voice mode, so later results no longer ask the
        // spoken question; returning false lets the text view handle the touch as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsvoice = false;
        }
        return false;
    }
}
