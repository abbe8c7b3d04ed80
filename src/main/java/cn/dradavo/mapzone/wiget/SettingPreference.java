/*
 * Preference row that hosts a view built from a BaseSettingItem inside the preference_category_new
 * layout, titled with the item's title.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;

public class SettingPreference extends Preference {

	private View contentView;
	private ViewGroup containerView;

	public SettingPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_category_new);
	}

	public SettingPreference(Context context, BaseSettingItem item) {
		super(context);
		setLayoutResource(R.layout.preference_category_new);
		contentView = item.getSettingItemView(context);
		setTitle(item.title);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// A view can have only one parent, so the content is detached from the previously bound
		// row before being added to the new one; otherwise a rebind would throw.
		if (containerView != null) {
			containerView.removeView(contentView);
		}
		containerView = (ViewGroup) view;
		containerView.addView(contentView);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}

	public View getContentView() {
		return contentView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}
}
