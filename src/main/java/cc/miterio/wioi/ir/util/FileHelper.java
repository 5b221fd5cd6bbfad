package cc.miterio.wioi.ir.util;

import android.content.Context;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's bundled data files.
 */
public class FileHelper {

	private FileHelper() {
	}

	/**
	 * The default channel list of a new TV / set-top-box remote, from raw resource "tv": a UTF-8
	 * JSON array of objects with keys channel_id, channel_no, channel_name and (optional)
	 * channel_img_src. Every channel is shown (pitch_on 1), not a favourite (is_love "0"); the first
	 * six are shortcuts 1..6, the rest "0" (as the version-3 upgrade set them); seq_no follows the
	 * file order.
	 * 
	 * @return the channels for that remote and user, empty when the file is missing or unreadable
	 */
	public static List<DBIrChannelNo> getInitChannel(Context context, String irDeviceId, String u_id) {
		List<DBIrChannelNo> channels = new ArrayList<DBIrChannelNo>();
		String text = readRaw(context, R.raw.tv);
		if (text == null || text.trim().length() == 0) {
			return channels;
		}
		try {
			JSONArray array = JSON.parseArray(text.trim());
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				DBIrChannelNo channel = new DBIrChannelNo();
				channel.ir_device_id = irDeviceId;
				channel.channel_id = obj.getString("channel_id");
				channel.channel_no = obj.getString("channel_no");
				channel.channel_name = obj.getString("channel_name");
				channel.channel_img_src = obj.getString("channel_img_src");
				channel.seq_no = i + 1;
				channel.is_love = "0";
				channel.is_shortcut = i < 6 ? (i + 1) + "" : "0";
				channel.pitch_on = 1;
				channel.username = u_id;
				channels.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	/**
	 * @return the raw resource as UTF-8 text, null when it can't be read
	 */
	public static String readRaw(Context context, int rawId) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
