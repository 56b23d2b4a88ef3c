/*
 * List adapter for recently used login names, where each row shows the name and an icon button.
 * The current account's row gets a selected background instead of the delete background. Clicking
 * a button removes that name from the list and refreshes the rows. It then asks AccountFacade to
 * remove that name from the recent list and reports the name through the UiCallback with code 0.
 */
package cn.jj.jjgamesdk.jjgamesdkui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;

import java.util.ArrayList;

/**
 * 用于显示最近登录的账号列表
 */
public class HistoryAccountAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private String currentName = "";
	private ArrayList<String> accounts = null;
	private int selectedBackground = 0;
	private int deleteBackground = 0;
	private UiCallback callback = null;

	public HistoryAccountAdapter(Context context, ArrayList<String> accounts,
			String current, UiCallback cb) {
		this.context = context;
		// The list is kept by reference, so removals in onClick also change the caller's list.
		this.accounts = accounts;
		currentName = current;
		callback = cb;
		selectedBackground = ResourceUtils.getDrawable(this.context,
				"jjgamesdkui_current_select");
		deleteBackground = ResourceUtils.getDrawable(this.context, "jjgamesdkui_delete");
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			int id = ResourceUtils.getLayout(context, "jjgamesdk_popwnd_historyln_item");
			convertView = inflater.inflate(id, null);
			holder.loginName = (TextView) convertView.findViewById(ResourceUtils
					.getId(context, "jjgmsdk_popwnd_hislnitem_loginname"));
			holder.deleteButton = (ImageView) convertView
					.findViewById(ResourceUtils.getId(context,
							"jjgmsdk_popwnd_hislnitem_del"));
			holder.deleteButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = accounts.get(position);
		holder.loginName.setText(name);
		// 当前选中的用户不可删除
		if (name.equals(currentName)) {
			holder.deleteButton.setBackgroundResource(selectedBackground);
			// A recycled row may still carry another row's name; the current row's button has none.
			holder.deleteButton.setTag(null);
		} else {
			holder.deleteButton.setBackgroundResource(deleteBackground);
			// The tag carries the name to onClick, because the shared listener has no other way to
			// tell which row was tapped.
			holder.deleteButton.setTag(name);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The name comes from the tag set in getView; the current account's button has no tag and
		// does nothing. remove returns false when the name is no longer present, so the rows are
		// refreshed only after an actual removal.
		if (v.getTag() == null) {
			return;
		}
		String name = String.valueOf(v.getTag());
		// 删除成功后需要刷新数据
		if (accounts.remove(name)) {
			this.notifyDataSetChanged();
		}
		AccountFacade.getInstance(context).removeRecentUser(name);
		callback.onResult(0, name);
	}

	class ViewHolder {
		TextView loginName;
		ImageView deleteButton;
	}
}
