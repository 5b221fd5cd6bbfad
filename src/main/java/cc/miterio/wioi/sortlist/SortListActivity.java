/*
 * Lists radio stations from BroadcastDao, sorted by the pinyin first letter, with a letter side
 * bar for jumping and a text box for filtering. Tapping a station inserts or updates its hit
 * record for the current user. It then broadcasts a radioControl_action play request with the
 * station's name and url and closes the screen.
 */
package cc.miterio.wioi.sortlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.BaseFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.yun.bo.BroadcastChild;
import cc.miterio.wioi.yun.bo.BroadcastModel;
import cc.miterio.wioi.yun.dao.BroadcastChildDao;
import cc.miterio.wioi.yun.dao.BroadcastDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description : 电台列表
 * @ClassName : SortListActivity.java
 */
public class SortListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;

	private Context context;
	private BroadcastDao broadcastDao;
	private BroadcastChildDao broadcastChildDao;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Raw DAO rows at first; initViews replaces them with the sorted copies from filledData.
	 * filterData always filters this full list.
	 */
	private List<BroadcastModel> list = null;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected int getContentViewID() {
		return R.layout.sortlistview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		 broadcastDao=new BroadcastDao(context);
		broadcastChildDao=new BroadcastChildDao(context);
		// Must be loaded before initViews, which converts and sorts this list.
		list =broadcastDao.selectAllBroadcastModelList();
		initViews();
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
			
				String id1 = ((BroadcastModel) adapter.getItem(position)).getBroadcast();
				String id2 = ((BroadcastModel) adapter.getItem(position)).getUrl();
				int ID = ((BroadcastModel) adapter.getItem(position)).getId();
				BroadcastModel item=	(BroadcastModel) adapter.getItem(position);
				
				
				// Looked up by station id and user id. With no record a row with hits 1 is
				// inserted; otherwise updateBroads receives the stored hits value.
				BroadcastChild model=broadcastChildDao.searchNumber(ID, MicroSmartApplication.getInstance().getU_id());
				if(model==null){
					BroadcastChild broadcastChild=new BroadcastChild();
					broadcastChild.setHits(1);
					broadcastChild.setRadio_id(ID);
					broadcastChild.setUsername(MicroSmartApplication.getInstance().getU_id());
					broadcastChildDao.insBroadcastChild(broadcastChild);
				}else{
					int hits=model.getHits();
					broadcastChildDao.updateBroads(hits, ID, MicroSmartApplication.getInstance().getU_id());
				}
				
				
				Intent intent=new Intent(Constant.radioControl_action);
				// Event 271 goes with the station name and url extras.
				intent.putExtra("event", 271);
				intent.putExtra("name", id1);
				intent.putExtra("url", id2);
				BroadcastUtil.sendBroadcast(SortListActivity.this.context, intent);
				SortListActivity.this.finish();
			}
		});

		// 根据a-z进行排序源数据
		list = filledData(list);
		// Sorted after filledData so every entry already carries its sort letter.
		Collections.sort(list, pinyinComparator);
		adapter = new SortAdapter(this, list);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("在线电台");
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param lists
	 * @return
	 */
	private List<BroadcastModel> filledData(List<BroadcastModel> lists) {
		List<BroadcastModel> mSortList = new ArrayList<BroadcastModel>();

		for (int i = 0; i < lists.size(); i++) {
			// The copies carry only name, url and id, so the other fields read from the DAO are
			// not kept.
			BroadcastModel broadcast = new BroadcastModel();
			broadcast.setBroadcast(lists.get(i).getBroadcast());
			broadcast.setUrl(lists.get(i).getUrl());
			broadcast.setId(lists.get(i).getId());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(lists.get(i).getBroadcast());
			// The pinyin must be non-empty. For example, pinyin "beijing" gives "B", while a first
			// character such as "1" gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				broadcast.setSortLetters(sortString.toUpperCase());
			} else {
				broadcast.setSortLetters("#");
			}

			mSortList.add(broadcast);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<BroadcastModel> filterDateList = new ArrayList<BroadcastModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the full list again; that same list object is then sorted in
			// place.
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (BroadcastModel broadcast : list) {
				String name = broadcast.getBroadcast();
				// A station matches if its name contains the text or its pinyin starts with it.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(broadcast);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;

		default:
			break;
		}
	}
}
