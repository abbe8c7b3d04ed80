/*
 * Shows help problem titles one per row, reusing rows through a holder kept in the view tag.
 * Tapping a row opens SolutionActivity with the title under the PROBLEMNAME extra, and the divider
 * is hidden on the last row.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.SolutionActivity;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class HelpProblemAdapter extends BaseAdapter{
	private  Context context ;
	private ArrayList<String> problems ;
	public HelpProblemAdapter(Context context ,ArrayList<String> problems) {
		super();
		this.context = context;
		this.problems = problems;
	}

	@Override
	public int getCount() {
		return problems.size();
	}

	@Override
	public Object getItem(int position) {
		return problems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.help_problems_item, null);
			holer = new ViewHoler();
			holer.problems_name_tv =  (TextView) convertView.findViewById(R.id.problems_name_tv);
			holer.problems_rl = (RelativeLayout) convertView.findViewById(R.id.problems_rl);
			holer.problems_line = convertView.findViewById(R.id.problems_line);
			convertView.setTag(holer);
		}else {
			holer = (ViewHoler) convertView.getTag();
		}
		holer.problems_name_tv.setText(problems.get(position));
		// INVISIBLE keeps the divider's space on the last row while hiding it, and the else branch
		// restores it on recycled rows.
		if(position==problems.size()-1){
			holer.problems_line.setVisibility(View.INVISIBLE);
		}else {
			holer.problems_line.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind so it captures this row's current position, not the
		// one from when the view was created.
		holer.problems_rl.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				Intent intent = new Intent(context,SolutionActivity.class);
				intent.putExtra("PROBLEMNAME", problems.get(position));
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	class ViewHoler{
		TextView problems_name_tv;
		RelativeLayout problems_rl;
		View problems_line;
	}
}
