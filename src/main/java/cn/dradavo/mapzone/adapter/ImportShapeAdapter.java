/*
 * Lists layers in a RecyclerView: row 0 uses its own layout showing the first item's name, and
 * every other row shows a layer's name with an icon for its geometry type. A single highlighted
 * row, set through setSelectPos, shows the selection marker. Row taps go to a registered
 * OnRecyclerViewItemClicklistener with the row's position.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class ImportShapeAdapter extends RecyclerView.Adapter {

	private LayoutInflater layoutInflater;

	/**
	 * -1 highlights no row.
	 */
	private int selectPosition = -1;

	ArrayList<StatusLayerBean> data;

	public ImportShapeAdapter(Context context, ArrayList<StatusLayerBean> data) {

		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Only replaces the list; rows refresh on the next notify call, such as the one in
	 * setSelectPos.
	 */
	public void setData(ArrayList<StatusLayerBean> list) {

		this.data = list;
	}

	/**
	 * Rebinds every row so the old highlight is hidden and the new one shown.
	 */
	public void setSelectPos(int pos) {
		this.selectPosition = pos;

		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE.ITEM0.ordinal()) {
			return new Item0ViewHolder(layoutInflater.inflate(R.layout.import_shape_item1, parent, false));
		} else {
			return new ItemViewHolder(layoutInflater.inflate(R.layout.import_shape_item, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof Item0ViewHolder) {
			Item0ViewHolder itemViewHolder = (Item0ViewHolder) holder;

			itemViewHolder.create_layer_name.setText(data.get(0).getName());
			// The marker is hidden on each bind and reshown below only for the selected row, so
			// recycled holders never keep a stale marker.
			itemViewHolder.layer_item_cbshow.setVisibility(View.GONE);

		} else {
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

			final StatusLayerBean item = data.get(position);

			itemViewHolder.layer_name.setText(item.getName());
			itemViewHolder.layer_type.setBackgroundResource(ViewUtils.getBackgroundResource(item.getGeometryType()));

			itemViewHolder.layer_item_cbshow.setVisibility(View.GONE);
		}

		if (selectPosition == position) {

			// The casts hold because getItemViewType gives position 0 the Item0 type and every
			// other position the plain type.
			if (position == 0) {
				Item0ViewHolder itemViewHolder = (Item0ViewHolder) holder;
				itemViewHolder.layer_item_cbshow.setVisibility(View.VISIBLE);
			} else {
				ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
				itemViewHolder.layer_item_cbshow.setVisibility(View.VISIBLE);
			}
		}

		// The listener captures the position at bind time and is replaced whenever the row is
		// bound again. Without a registered listener, taps do nothing.
		holder.itemView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				if (clicklistener != null) {
					clicklistener.onItemClick(holder.itemView, position);
				}
			}
		});
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0) {
			return ITEM_TYPE.ITEM0.ordinal();

		} else {

			return ITEM_TYPE.ITEM.ordinal();

		}

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the view shows no rows.
		if (data == null) {
			return 0;

		} else {
			return data.size();

		}
	}

	public enum ITEM_TYPE {
		ITEM0, ITEM
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView layer_type;
		TextView layer_name;
		ImageButton layer_item_cbshow;

		public ItemViewHolder(View itemView) {
			super(itemView);

			layer_type = (ImageView) itemView.findViewById(R.id.layer_type);
			layer_name = (TextView) itemView.findViewById(R.id.layer_name);
			layer_item_cbshow = (ImageButton) itemView.findViewById(R.id.layer_item_cbshow);
		}
	}

	class Item0ViewHolder extends RecyclerView.ViewHolder {

		TextView create_layer_name;
		ImageButton layer_item_cbshow;

		public Item0ViewHolder(View itemView) {
			super(itemView);

			create_layer_name = (TextView) itemView.findViewById(R.id.create_layer_name);
			layer_item_cbshow = (ImageButton) itemView.findViewById(R.id.layer_item_cbshow);
		}
	}

	// 设置回调接口
	public interface OnRecyclerViewItemClicklistener {
		void onItemClick(View view, int position);
	}

	private ImportShapeAdapter.OnRecyclerViewItemClicklistener clicklistener;

	public void setOnItemClickListener(ImportShapeAdapter.OnRecyclerViewItemClicklistener clicklistener) {
		this.clicklistener = clicklistener;
	}

}
