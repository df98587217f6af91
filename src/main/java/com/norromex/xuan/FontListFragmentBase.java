package com.norromex.xuan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.app.AppDelegateBase;
import com.norromex.libview.CustomListView;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.XuanStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pack list: every pack XuanStorage has, the gold balance where the layout shows it, and the
 * download queue. Subclasses set listView (and the balance views) before calling onCreateView here.
 */
public abstract class FontListFragmentBase extends Fragment {
	public HomeViewFontCallback callback = null;
	protected CustomListView listView = null;
	protected ImageView statusIcon = null;
	protected TextView balanceText = null;
	protected TextView detailLink = null;
	FontListAdapter adapter = null;
	/** Download progress: what 0 downloading, 1 unzipping, arg1 percent, obj the folder. */
	Handler handler = new Handler(new DownloadProgressCallback(this));
	/** Folder to the text shown in its row while it downloads. */
	Map downloadStatus = new HashMap();
	/** Queued FontDownloadTasks; the first one runs. */
	List downloadTasks = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adapter = new FontListAdapter(this, getActivity(), XuanStorage.getInstance().availableXuans);
		listView.setAdapter(adapter);
		updateStatusViews();
		return null;
	}

	public void reloadFonts() {
		refreshList();
	}

	/** Shows XuanStorage's current list. */
	public void refreshList() {
		if (adapter != null) {
			adapter.fonts = XuanStorage.getInstance().availableXuans;
			adapter.notifyDataSetChanged();
		}
	}

	public void updateStatusViews() {
		if (balanceText != null) {
			balanceText.setText("金币：" + AppDelegateBase.score);
		}
	}

	/** Moves the list's focus indicator to the row of the pack's folder. */
	public void focusFont(FontPack pack) {
		for (int i = 0; i < adapter.fonts.size(); i++) {
			if (((FontPack) adapter.fonts.get(i)).folder.equals(pack.folder)) {
				listView.setFocusIndex(i + 1);
				return;
			}
		}
	}

	public void confirmDownload(FontPack pack, boolean online) {
		new AlertDialog.Builder(getActivity()).setTitle(pack.nameZh)
				.setMessage("下载「" + pack.nameZh + "」（" + pack.sizeText() + "）？")
				.setPositiveButton("下载", new DialogClickListener(this, pack.folder, online))
				.setNegativeButton("取消", null).show();
	}

	/** Queues the download; it runs at once when nothing else is downloading. */
	public void startDownload(String name, boolean online) {
		FontDownloadTask task = new FontDownloadTask(this, name);
		downloadTasks.add(task);
		if (downloadTasks.size() == 1) {
			task.execute();
		}
	}
}
