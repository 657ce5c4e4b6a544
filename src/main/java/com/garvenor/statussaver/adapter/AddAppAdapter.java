/*
 * Fills an AdapterView with one row per AppEntity, showing its name, package name and icon, plus a
 * remove icon. Rows are recycled through a ViewHolder kept in the view's tag. A tap on the remove
 * icon is passed, with the row position and package name, to the listener given to
 * setCustomRemoveListener. The adapter never changes the list itself; removing the item is left to
 * that listener.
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

public class AddAppAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept by reference, so items added or removed by the caller are what
     * getCount and getView see.
     */
    ArrayList<AppEntity> appLIst;
    customRemoveListener removeListner;

    public AddAppAdapter(Context context, ArrayList<AppEntity> appLIst) {
        this.context = context;
        this.appLIst = appLIst;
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
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A view is inflated and its child views looked up only when there is nothing to recycle;
        // reused views take their holder from the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.single_app_layout, null, true);

            holder = new ViewHolder();
            holder.appName = view.findViewById(R.id.app_name);
            holder.pkgName = view.findViewById(R.id.package_name);
            holder.appIcon = view.findViewById(R.id.app_icon);
            holder.removeApp = view.findViewById(R.id.remove_app);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AppEntity appEntity = appLIst.get(position);
        holder.appName.setText(appEntity.getAppName());
        holder.pkgName.setText(appEntity.getPkgName());
        holder.appIcon.setImageDrawable(appEntity.getAppIcon());

        // A new click listener is set on every bind, so a recycled row reports its current
        // position and package rather than those of the item it was first built for.
        holder.removeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on the remove icon are ignored.
                if(removeListner != null){
                    removeListner.onRemoveClickListner(position,appEntity.getPkgName());
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        TextView appName;
        TextView pkgName;
        ImageView appIcon;
        ImageView removeApp;
    }
    public void setCustomRemoveListener(customRemoveListener listener) {
        this.removeListner = listener;
    }


    public interface customRemoveListener {
        public void onRemoveClickListner(int position,String pkgName);
    }
}
