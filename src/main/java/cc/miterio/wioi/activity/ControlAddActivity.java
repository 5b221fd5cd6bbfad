/*
 * Lists four remote-control types as single-choice rows, with labels taken from string resources.
 * Tapping a row selects only that row, writes the matching type code into the shared application's
 * remoteControl, and opens the next step. Code "04" goes to the name editor and every other code
 * goes to brand selection. On create, the screen registers itself with ControlAddActivityManager.
 */
package cc.miterio.wioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.ControlAddActivityManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.ir.activity.EditControlNameActivity;
import cc.miterio.wioi.ir.activity.SelectBrandActivity;
import cc.miterio.wioi.ir.adapter.CheckBoxAdapter;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ControlAddActivity extends BaseFragmentActivity {
	
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private Resources resources;
	/**
	 * These are parallel arrays: index i gives row i's label here and its type code in
	 * controlType, and list positions follow the same indices.
	 */
	private String[] controlTypeName=new String[4];
	private String[] controlType=new String[4];
	
	private MicroSmartApplication application;
	private ListView addControlLv;
	private CheckBoxAdapter adapter;
	private List<SelectInfo> list;
	private Context context;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//添加activity到activity管理器中
	   	ControlAddActivityManager.getInstance().addMactivity(this);
    	context=this;
		application=MicroSmartApplication.getInstance();
	   
    	// Must run before the adapter is set, because addControlLv is assigned inside findview.
    	findview();
    	
    	resources=getResources();
    	// Builds list before the CheckBoxAdapter is constructed with it; the adapter holds this
    	// same list object.
    	initControlTypeName();
        
    	adapter=new CheckBoxAdapter(this,list);
    	addControlLv.setAdapter(adapter);
    	addControlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes both list and controlType; for example, row 1 gets
				// select=true and initRemoteControl stores "02".
				Helper.changeAll(list, false);
				list.get(position).select=true;
				adapter.notifyDataSetChanged();
				initRemoteControl(position);
				
			}
		});
    }
    
    private void findview(){
    	titleBack=(ImageView)getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent=(TextView)getView(R.id.title_content);
		titleContent.setText(R.string.chooseControlType);
		titleMore=(ImageView)getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		addControlLv=(ListView)getView(R.id.add_control_lv);
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    private void initControlTypeName(){
    	//控制器类型
        controlTypeName[0]=resources.getString(R.string.TV);
        controlTypeName[1]=resources.getString(R.string.airC);
        controlTypeName[2]=resources.getString(R.string.setTopBox);
        controlTypeName[3]=resources.getString(R.string.custom);
        
        //控制器类型单号
        controlType[0]="01";
        controlType[1]="02";
        controlType[2]="03";
        controlType[3]="04";
        
        // The list is reused and cleared rather than replaced, so a repeat call neither duplicates
        // rows nor leaves the adapter holding an old list.
        if(list!=null){
        	list.clear();
        }else{
        	list=new ArrayList<SelectInfo>();
        }
        for (int i = 0; i < controlTypeName.length; i++) {
        	list.add(new SelectInfo(controlTypeName[i],false));
		}
    }
    
    private void initRemoteControl(int position) {
		// Worked case: position 3 stores "04", sets b_name to the custom label and opens
		// EditControlNameActivity; positions 0 to 2 open SelectBrandActivity.
		application.remoteControl.type=controlType[position];
		if(application.remoteControl.type.equals("04")){//自定义状态下
			application.remoteControl.b_name=getString(R.string.custom);
			startActivity(new Intent(context,EditControlNameActivity.class));
		}else{
			startActivity(new Intent(context, SelectBrandActivity.class));
		}
	}

    @Override
    protected int getContentViewID() {
    	return R.layout.add_control;
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
    }

}
