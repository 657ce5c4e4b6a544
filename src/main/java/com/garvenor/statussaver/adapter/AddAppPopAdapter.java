/*
 * Fills a list with one row per AppEntity, showing name, package name and icon, with no remove
 * control. Rows are recycled through a ViewHolder stored in the view's tag. The from argument
 * selects styling: only the value "activity" sets row backgrounds, giving the last row the popup
 * drawable and every other row the Snow colour.
 */
package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.entity.AppEntity;

import java.util.ArrayList;

public class AddAppPopAdapter extends BaseAdapter {
    Context context;
    ArrayList<AppEntity> appLIst;
    /**
     * Compared with "activity" in getView; null or any other value leaves row backgrounds as
     * inflated.
     */
    String from;

    public AddAppPopAdapter(Context context, ArrayList<AppEntity> appLIst,String from) {
        this.context = context;
        this.appLIst = appLIst;
        this.from = from;
    }

    @Override
    public int getCount() {
        return appLIst.size();
    }

    @Override
    public Object getItem(int position) {
        return appLIst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.single_app_pop_layout, null, true);

            holder = new ViewHolder();
            holder.appName = view.findViewById(R.id.app_name_pop);
            holder.pkgName = view.findViewById(R.id.package_name_pop);
            holder.appIcon = view.findViewById(R.id.app_icon_pop);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AppEntity appEntity = appLIst.get(position);
        holder.appName.setText(appEntity.getAppName());
        holder.pkgName.setText(appEntity.getPkgName());
        holder.appIcon.setImageDrawable(appEntity.getAppIcon());
        // In "activity" mode the background is set on every bind, so a recycled row that was last
        // is reset when it is reused higher up. With 5 apps, position 4 gets popup and positions 0
        // to 3 get Snow.
        if("activity".equals(from)){
            if(position == appLIst.size()-1){
                view.setBackgroundResource(R.drawable.popup);
            }else{
                view.setBackgroundResource(R.color.Snow);
            }
        }

        return view;
    }

    public class ViewHolder {
        TextView appName;
        TextView pkgName;
        ImageView appIcon;
    }

}
