/*
 * Builds the default radio channel list from the asset onlineRadioList-bak.txt, one "name---url"
 * pair per line, as BroadcastModel entries.
 */
package cc.miterio.wioi.sortlist;

import android.content.Context;

import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BroadcastHelp {

	public static List<BroadcastModel> getInitChannel(Context context) {
		List<BroadcastModel> channels = new ArrayList<BroadcastModel>();
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("onlineRadioList-bak.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			int i = 0;
			while ((line = br.readLine()) != null) {
				String item[] = line.split("---");
				// A line without "---" splits into one element and is skipped, and so is an empty
				// line. i counts only accepted lines, so indexNo runs 0, 1, 2 with no gaps.
				if (item.length != 1) {
					BroadcastModel broadcastModel = new BroadcastModel();
					broadcastModel.setBroadcast(item[0]);
					broadcastModel.setUrl(item[1]);
					broadcastModel.setIsOften(1);
					broadcastModel.setIndexNo(i);
					broadcastModel.setIsDefine(1);
					channels.add(broadcastModel);
					i++;
				}
			}
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return channels;
	}
}
