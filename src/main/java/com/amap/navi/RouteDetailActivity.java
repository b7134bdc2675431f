/*
 * Shows up to three routes that the navigation SDK has planned, with each route's length and
 * travel time, and lists the guide steps of the selected route. onCreate binds the views, then
 * initRouteDetailView attaches an adapter to lstRouteDetail and calls showRouteInfos.
 * showRouteInfos reads route ids from NaviModel, shows one row per route, fills in each row's
 * figures and reselects the index stored in NaviModel. A row tap goes through onRouteSelected,
 * which recolours the rows, stores the index, tells AMapNavi which route id is chosen and rebuilds
 * the step list. The two start buttons open SimpleNaviActivity with an "isemulator" flag.
 */
package com.amap.navi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class RouteDetailActivity  extends MyActivity implements View.OnClickListener
{
    /**
     * Row views for the first, second and third route; their order matches the selection index 0,
     * 1 and 2 used by onRouteSelected and changeRouteDetailColor.
     */
    private View vRoute1;

    private View vRoute2;

    private View vRoute3;

    private TextView tvDistanceRoute1;

    private TextView tvDistanceRoute2;

    private TextView tvDistanceRoute3;

    private TextView tvTimeRoute1;

    private TextView tvTimeRoute2;

    private TextView tvTimeRoute3;

    private TextView tvTrueNavi;

    private TextView tvEmulatorNavi;
    
    /**
     * Adapter over lstRouteDetail; onRouteSelected clears and refills that list in place and then
     * calls notifyDataSetChanged on this adapter.
     */
    RouteDetailAdapter routeDetailAdapter = null;

    ListView routeDetailView;
    List<RouteDetailItem> lstRouteDetail = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	super.setMyContentView(R.layout.activity_route_detail);
    	init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState)
    {
    	mViewRoot.findViewById(R.id.header_back).setOnClickListener(this);

        tvEmulatorNavi = (TextView) findViewById(R.id.emulator_navi);
        tvTrueNavi = (TextView) findViewById(R.id.true_navi);

        tvEmulatorNavi.setOnClickListener(this);
        tvTrueNavi.setOnClickListener(this);

        vRoute1 = findViewById(R.id.route1);
        vRoute2 = findViewById(R.id.route2);
        vRoute3 = findViewById(R.id.route3);

        vRoute1.setOnClickListener(this);
        vRoute2.setOnClickListener(this);
        vRoute3.setOnClickListener(this);

        // 显示路径总距离的TextView
        tvDistanceRoute1 = (TextView) findViewById(R.id.route1_distance);
        tvDistanceRoute2 = (TextView) findViewById(R.id.route2_distance);
        tvDistanceRoute3 = (TextView) findViewById(R.id.route3_distance);

        tvTimeRoute1 = (TextView) findViewById(R.id.route1_time);
        tvTimeRoute2 = (TextView) findViewById(R.id.route2_time);
        tvTimeRoute3 = (TextView) findViewById(R.id.route3_time);
        
        // Must run after all the row and label fields are bound, because it ends in
        // showRouteInfos, which writes to those views.
        initRouteDetailView();
    }

    // 根据路径数量，显示列表项
    private void showRouteView(int routeSize)
    {
        // Only counts 1 to 3 are handled; any other count, such as 4, leaves each row's visibility
        // as the layout set it. A count of 0 never reaches here because showRouteInfos returns
        // first.
        switch (routeSize)
        {
            case 1:
                vRoute1.setVisibility(View.VISIBLE);
                vRoute2.setVisibility(View.GONE);
                vRoute3.setVisibility(View.GONE);
                break;
            case 2:
                vRoute1.setVisibility(View.VISIBLE);
                vRoute2.setVisibility(View.VISIBLE);
                vRoute3.setVisibility(View.GONE);
                break;
            case 3:
                vRoute1.setVisibility(View.VISIBLE);
                vRoute2.setVisibility(View.VISIBLE);
                vRoute3.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    private void initRouteDetailView()
    {
    	routeDetailView = (ListView)mViewRoot.findViewById(R.id.search_results);
    	lstRouteDetail = new ArrayList<RouteDetailItem>();
		routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail,this);
		routeDetailView.setAdapter(routeDetailAdapter);
		// Tapping a step only logs its position; it does not change the selection.
		routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                Log.d("navi", "onItemClick:" + position);
			}
		});
		
		// Runs after setAdapter, because the selection step at its end calls notifyDataSetChanged
		// on routeDetailAdapter.
		showRouteInfos();
    }
    
    private void showRouteInfos()
    {
        int[] ids = NaviModel.getInstance().getRouteIds();
        // With no route ids, rows, labels and selection are all left as they are.
        if (ids == null || ids.length <= 0)
        {
            return;
        }
        showRouteView(ids.length);
        showRouteDetail();
        // Restores the selection kept in NaviModel; onRouteSelected ignores an index past the last
        // route id.
        onRouteSelected(NaviModel.getInstance().getSelectedRouteIndex());
    }

    private void showRouteDetail()
    {
        int[] ids = NaviModel.getInstance().getRouteIds();
        if (ids == null || ids.length <= 0)
        {
            return;
        }
        // With several routes each id is looked up in the SDK's id-to-path map; with a single
        // route the SDK's current path is used instead.
        if (ids.length > 1)
        {
            HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
            if (paths == null)
            {
                return;
            }
            int index = 0;
            for (int i : ids)
            {
                // The route id is the map key, while index below counts position in ids and picks
                // the row.
                AMapNaviPath path = paths.get(i);

                // 转换为公里，小数点后保留一位
                double pathDistance = ((int) (path.getAllLength() / (double) 1000 * 10)) / 10.0;

                // 算出小时数
                int hourTime = path.getAllTime() / 3600;

                // 将小时从总时间中减掉，算出分钟数
                int minuteTime = (path.getAllTime() - hourTime * 3600) / 60;

                String distance = pathDistance + "公里";
                String time = minuteTime + "分钟";
                // Under one hour only minutes appear, so a total below 60 shows "0分钟".
                if (hourTime > 0)
                {
                    time = hourTime + "小时" + time;
                }

                switch (index)
                {
                    case 0:
                        tvDistanceRoute1.setText(distance);
                        tvTimeRoute1.setText(time);
                        break;
                    case 1:
                        tvDistanceRoute2.setText(distance);
                        tvTimeRoute2.setText(time);
                        break;
                    case 2:
                        tvDistanceRoute3.setText(distance);
                        tvTimeRoute3.setText(time);
                        break;
                    default:
                        break;
                }
                index++;
                // Only three rows exist, so any ids past the third are not shown.
                if(index>=3){
                	break;
                }
            }

        }
        else if (ids.length == 1)
        {
            AMapNaviPath path = AMapNavi.getInstance(this).getNaviPath();
            if (path == null)
            {
                return;
            }
            // 转换为公里，小数点后保留一位
            double pathDistance = ((int) (path.getAllLength() / (double) 1000 * 10)) / 10.0;

            // 算出小时数
            int hourTime = path.getAllTime() / 3600;

            // 将小时从总时间中减掉，算出分钟数
            int minuteTime = (path.getAllTime() - hourTime * 3600) / 60;

            String distance = pathDistance + "公里";
            String time = minuteTime + "分钟";
            if (hourTime > 0)
            {
                time = hourTime + "小时" + time;
            }
            tvDistanceRoute1.setText(distance);
            tvTimeRoute1.setText(time);
        }
    }

    protected void onResume() 
    {
    	super.onResume();
    	// Registers this screen with ViewModel as PAGE_ROUTE_DETAIL each time it comes to the
    	// front.
    	ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_DETAIL, this);
    }
    
    @Override 
    public boolean onKeyUp(int keyCode,KeyEvent e)
    { 
        switch ( keyCode) 
        { 
	        case KeyEvent.KEYCODE_BACK:
	        	// onBack runs and super.onKeyUp is still called afterwards for every key,
	        	// including back.
	        	onBack();
	        break; 
        } 
		return super.onKeyUp(keyCode, e);
    } 
    
    private void onBack()
    {
    	// Coming from PAGE_NAVI_SIMPLE_SET, back jumps to PAGE_SIMPLE_NAVI through ViewModel;
    	// otherwise this screen simply closes.
    	if(ViewModel.getIns().getPrevPage() == PageDefine.PAGE_NAVI_SIMPLE_SET)
    	{
    		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
    	}
    	else
    	{
    		finish();
    	}
    }
    
    public void onClick(final View v)
    {
    	switch (v.getId())
    	{
		case R.id.header_back:
			onBack();
			break;
        case R.id.route1:
        	onRouteSelected(0);
        	break;
        case R.id.route2:
        	onRouteSelected(1);
        	break;
        case R.id.route3:
        	onRouteSelected(2);
        	break;
        case R.id.true_navi:
        	final Bundle bundleNaviTrue = new Bundle();
        	// false asks SimpleNaviActivity for real navigation; the emulator button below sends
        	// true.
        	bundleNaviTrue.putBoolean("isemulator", false);

        	final Intent intentNaviTrue = new Intent(this, SimpleNaviActivity.class);
        	intentNaviTrue.putExtras(bundleNaviTrue);

        	startActivity(intentNaviTrue);
            break;
        case R.id.emulator_navi:
        	final Bundle bundleNaviMulator = new Bundle();
        	bundleNaviMulator.putBoolean("isemulator", true);

        	final Intent intentNaviMulator = new Intent(this, SimpleNaviActivity.class);
        	intentNaviMulator.putExtras(bundleNaviMulator);

        	startActivity(intentNaviMulator);
        	break;
		default:
			break;
    	}
    }
    
    private void onRouteSelected(final int index) // 0,1,2
    {
        int[] ids = NaviModel.getInstance().getRouteIds();
        // A negative index is not caught here. With an empty id array, ids.length - 1 is -1, so
        // index 0 also returns.
        if (ids == null || index > (ids.length-1))
        {
            return;
        }
        
        // Highlight, stored index and list clearing happen before the path lookup, so if
        // getNaviPaths returns null below, the new row stays highlighted while the step list is
        // left empty.
        changeRouteDetailColor(index);
        NaviModel.getInstance().setSelectedRouteIndex(index);
        if(lstRouteDetail != null)
        	lstRouteDetail.clear();
        if(lstRouteDetail == null)
        {
        	lstRouteDetail = new ArrayList<RouteDetailItem>();         
        }
        
        AMapNaviPath selectedPath = null;
        if (ids.length > 1)
        {
            HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
            if (paths == null)
            {
                return;
            }
            // Maps the row index to its route id and selects it in the SDK before getNaviGuideList
            // is read, so the steps belong to the chosen route.
            int selectID = ids[index];
            selectedPath = paths.get(selectID);
            AMapNavi.getInstance(this).selectRouteId(selectID);
        }
        else if (ids.length == 1)
        {
            selectedPath = AMapNavi.getInstance(this).getNaviPath();
            // A lone route is selected as id 0 rather than by its entry in ids.
            AMapNavi.getInstance(this).selectRouteId(0);
        }
        
        //获得路线步骤
        List<AMapNaviGuide> lstGuide = AMapNavi.getInstance(this).getNaviGuideList();
 
        // selectedPath is used only for this log line; the list is built from the guide list.
        Log.i("route", "step sizes:"+selectedPath.getSteps().size()+" guide step sizes:"+lstGuide.size());
        
        // Each guide becomes one item carrying its road name, its length text and its icon type,
        // in the guide list's order.
        for(int i=0;i<lstGuide.size(); i++)
        {
        	AMapNaviGuide guide = lstGuide.get(i);
        	
        	String sRoad = guide.getName();
        	int distance = guide.getLength();
        	int iconType = guide.getIconType();
            Log.i("route", "step:" + i + sRoad + "iconType:" + iconType);

        	RouteDetailItem item = makeRouteDetailItem(sRoad,distance,iconType);
            lstRouteDetail.add(item);
        }
        // The list was changed in place, so the adapter must be notified for the ListView to
        // redraw.
        routeDetailAdapter.notifyDataSetChanged();
    }
    
	private RouteDetailItem makeRouteDetailItem(final String sRoadName,final int distance,final int iconType)
	{
    	RouteDetailItem item = new RouteDetailItem();
    	

    	String sRouteInfo = "";
    		
    	// A nonzero length under 1000 shows whole metres, for example 850 gives "850米". From 1000
    	// up it shows the raw float in kilometres, so 2500 gives "2.5公里" and 12345 gives
    	// "12.345公里", unrounded.
    	if(distance != 0)
    	{
    		float fDistance = distance/1000.0f;
    		if(fDistance <1.0f)
    			sRouteInfo =(String.valueOf(distance)+ "米");
    		else
    			sRouteInfo =(String.valueOf(fDistance)+ "公里");
    	}
    	else
    	{
    		// A zero-length step gets a start or end text only for icon types 100 and 101; any
    		// other type keeps an empty info string.
    		if(iconType == 100)
    			sRouteInfo = "从这里出发";
    		else if(iconType == 101)
    			sRouteInfo = "到达终点";    		
    	}
    	
    	item.setRouteName(sRoadName);
    	item.setRouteInfo(sRouteInfo);
    	item.setIconType(iconType);
    	
		return item;
	}
	
	private void changeRouteDetailColor(final int index)
	{
		// The chosen row gets the selected background and text colours, and the other two rows get
		// a transparent background and black text. An index outside 0 to 2 changes nothing.
		switch (index)
        {
            case 0:
            	vRoute1.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
            	tvTimeRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
            	tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));

            	vRoute2.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute2.setTextColor(Color.BLACK);
            	tvDistanceRoute2.setTextColor(Color.BLACK);

            	tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));

            	vRoute3.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute3.setTextColor(Color.BLACK);
            	tvDistanceRoute3.setTextColor(Color.BLACK);

                break;
            case 1:
            	vRoute2.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
            	tvTimeRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
            	tvDistanceRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));

            	vRoute1.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute1.setTextColor(Color.BLACK);
            	tvDistanceRoute1.setTextColor(Color.BLACK);

            	vRoute3.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute3.setTextColor(Color.BLACK);
            	tvDistanceRoute3.setTextColor(Color.BLACK);

                break;
            case 2:
            	vRoute3.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
            	tvTimeRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
            	tvDistanceRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));

            	vRoute2.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute2.setTextColor(Color.BLACK);
            	tvDistanceRoute2.setTextColor(Color.BLACK);

            	vRoute1.setBackgroundColor(getResources().getColor(cn.obtezo.mediaplayer.R.color.transparent));
            	tvTimeRoute1.setTextColor(Color.BLACK);
            	tvDistanceRoute1.setTextColor(Color.BLACK);

                break;
        }
	}
}
