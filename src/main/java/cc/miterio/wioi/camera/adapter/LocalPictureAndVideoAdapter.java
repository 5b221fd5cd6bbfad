/*
 * Builds grid cells for groups of local pictures or recordings. Each item holds file paths, a
 * type, a date text and a selected flag. getView decodes a downscaled thumbnail from an item's
 * first path, and for any type other than 1 it instead shows the first frame read by bitmap().
 * Selected items show a delete overlay and hide the play icon. The delete icon's tag carries the
 * row position, so the one shared click listener can tell which item to remove.
 */
package cc.miterio.wioi.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.camera.activity.LocalPictureAndVideoActivity;
import cc.miterio.wioi.camera.activity.ShowLocalVideoActivity;
import cc.miterio.wioi.util.PhoneUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LocalPictureAndVideoAdapter extends BaseAdapter{
	private ArrayList<LocalPictureAndVideoActivity.MyItem> items;
	/**
	 * These are static, so the sizes from the most recently constructed adapter apply to every
	 * instance.
	 */
	private static int itemWidth ;
	private static int itemHeight;
	private LayoutInflater inflater;    
	private Context context;
	private View.OnClickListener clickListenr;
	
	public LocalPictureAndVideoAdapter(Activity context,ArrayList<LocalPictureAndVideoActivity.MyItem> items,View.OnClickListener clickListener){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.items=items;
		clickListenr=clickListener;
		int[] temp = PhoneUtil.getScreenPixels(context);
		// The cell width is a third of the screen width, and the height is 220/1136 of the screen
		// height. A 1080x1920 screen gives 360x371.
		itemWidth = 180*temp[0] / 540;  
		itemHeight = 220*temp[1] / 1136;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; rows are identified only by the position stored in
		// the delete icon's tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
			
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ca_picturelist_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder = new ViewHolder();
		    holder.firstPicture = (ImageView) convertView.findViewById(R.id.firstPicture);
		    holder.palyVideo=(ImageView) convertView.findViewById(R.id.PalyVideo);
		    holder.pictureTime=(TextView) convertView.findViewById(R.id.pictureTime);
		    holder.pictureCount = (TextView) convertView.findViewById(R.id.pictureCount);
		    holder.isselected_delete = (ViewGroup) convertView.findViewById(R.id.isselected_delete);
		    holder.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bitmap bitmap =null;
		int targeth = 100; 
		int targetw = 50;
		// Each item needs at least one path, or get(0) throws.
		String path = items.get(position).paths.get(0);  
		BitmapFactory.Options opt=new BitmapFactory.Options();  
		// This first pass reads only the image size, without allocating pixels.
		opt.inJustDecodeBounds=true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opt);
        int w = opt.outWidth;  
        int h = opt.outHeight;    
 
        float v1 = (float) w / targetw;  
        float v2 = (float) h / targeth;
     
         // The larger ratio keeps both sides within the target. For a 1000x800 image, v1 = 20 and
         // v2 = 8, so the sample size is 20. The decoder rounds this down to a power of two, and
         // values below 1 act as 1.
         float vv = Math.max(v1, v2);
        //inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3
     
         opt.inSampleSize = (int)vv;     
     
         opt.inJustDecodeBounds = false;  
      
         bitmap = BitmapFactory.decodeFile(path, opt);
		ArrayList<String> count = items.get(position).paths;
		// Type 1 items are pictures; they never show the play icon.
		if (items.get(position).type == 1) {// 当只有图片的时候加载此布局
			
			holder.firstPicture.setImageBitmap(bitmap);
			
			holder.palyVideo.setVisibility(View.GONE);
			
			if (items.get(position).isSelected) {
				holder.isselected_delete.setVisibility(View.VISIBLE);
			} else {
				holder.isselected_delete.setVisibility(View.GONE);
			}
		} else {// 只有当包含为视频的时候加载此布局
			
			holder.firstPicture.setImageBitmap(bitmap(count.get(0)));

			holder.palyVideo.setVisibility(View.VISIBLE);

			// The play icon is hidden while the item is selected, so only the delete overlay
			// shows.
			if (items.get(position).isSelected) {
				holder.isselected_delete.setVisibility(View.VISIBLE);
				holder.palyVideo.setVisibility(View.GONE);
			} else {
				holder.isselected_delete.setVisibility(View.GONE);

				holder.palyVideo.setVisibility(View.VISIBLE);
			}
			
		}
     	String time = items.get(position).data;
		holder.pictureTime.setText(time);
		holder.pictureCount.setText(String.valueOf(count.size()));
		// The listener and position tag are set on every bind, because a recycled view would
		// otherwise keep the previous row's position.
		holder.delete_iv.setOnClickListener(clickListenr);
		holder.delete_iv.setTag(position);//记录要删除条目的位置
		return convertView;
	}
	//这个是自定义的布局
	static class ViewHolder {
		private ImageView firstPicture;
		private TextView pictureTime;
		private TextView pictureCount;
		private ImageView palyVideo;
		private ViewGroup isselected_delete;
		private ImageView delete_iv;
	}
	// 读取录像文件开头的第一帧图片并缩放为缩略图
	private Bitmap bitmap(String filePath) {
		Bitmap bitmap = null;
		int targetw = 140;// 这个是新的图片宽度大小
		int targeth = 120;// 这个是新的图片高充大小
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			if(inputStream != null){
				inputStream.available();
				byte[] sync = new byte[4];
				inputStream.read(sync);

				ShowLocalVideoActivity.byteToInt(sync);

				byte[] length = new byte[4];
				byte[] note = new byte[4];
				inputStream.read(length);
				inputStream.read(note);


				// This length sets the buffer size for the first frame.
				int i_length = ShowLocalVideoActivity.byteToInt(length);

				ShowLocalVideoActivity.byteToInt(note);

			
				byte[] data = new byte[i_length];
				inputStream.read(data);

				Bitmap b_to = BitmapFactory.decodeByteArray(data, 0, data.length);
				int w = b_to.getWidth();
				int h = b_to.getHeight();
				// Width and height scale independently; a 640x480 frame gets factors 0.21875 and
				// 0.25.
				float sc_w = (float) targetw / w;  
		        float sc_h = (float) targeth / h;
		        
				Matrix matrix = new Matrix();
				matrix.postScale(sc_w, sc_h);
				// 得到新的图片
				bitmap = Bitmap.createBitmap(b_to, 0, 0, w, h, matrix, true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return bitmap;
	}
	
}
