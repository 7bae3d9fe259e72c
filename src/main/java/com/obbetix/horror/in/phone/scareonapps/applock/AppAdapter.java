/*
 * Binds a list of AppGetterSetters to list rows. Entries marked as headers get the header layout
 * with only a name. Other entries get the item_row layout with name, type, an icon loaded through
 * PackageManager from the activity info, and a checkbox drawable matching isChecked. A new row is
 * inflated on every call and convertView is not reused.
 */
package com.obbetix.horror.in.phone.scareonapps.applock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.scareonapps.AppGetterSetters;

import java.util.List;

public class AppAdapter extends ArrayAdapter<AppGetterSetters> {

    List<AppGetterSetters> data;
    Context context;
    LayoutInflater inflater;
    /**
     * Drawable ids for the checked and unchecked states, chosen per row from isChecked.
     */
    int lockedId, unlockedId;
    int item_row;
    private PackageManager packageManager;

    public AppAdapter(Context context, int item_row, List<AppGetterSetters> objects) {
        super(context, item_row, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.item_row = item_row;
        data = objects;
        lockedId = R.drawable.checkbox_checked;
        unlockedId = R.drawable.checkbox_uncheck;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        AppGetterSetters appGetterSetters = data.get(position);

        // A header row fills only tvAppName, so its other holder fields stay null. The second
        // isHeader branch must therefore match this one.
        if (appGetterSetters.isHeader()) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.app_item_row_header, parent, false);
            viewHolder.tvAppName = rowView.findViewById(R.id.tvAppName);
        } else {
            rowView = inflater.inflate(item_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAppName = rowView.findViewById(R.id.tvAppName);
            viewHolder.tvAppType = rowView.findViewById(R.id.tvAppType);
            viewHolder.ivLocked = rowView.findViewById(R.id.ivLocked);
            viewHolder.ivIcon = rowView.findViewById(R.id.ivIcon);
        }
        if (appGetterSetters.isHeader()) {
            viewHolder.tvAppName.setText(appGetterSetters.getAppName());
        } else {
            Log.d("getted app name is", appGetterSetters.getAppName());
            viewHolder.tvAppName.setText(appGetterSetters.getAppName());
            viewHolder.tvAppType.setText(appGetterSetters.getAppType());
            // The icon is loaded from PackageManager again each time a row is bound.
            viewHolder.ivIcon.setImageDrawable(appGetterSetters.getActivityInfo().loadIcon(packageManager));
            viewHolder.ivLocked.setImageResource(appGetterSetters.isChecked() ? lockedId : unlockedId);
        }
        return rowView;
    }

    /**
     * Groups a row's looked-up views. Here it is built fresh for each row and not stored on the
     * view.
     */
    static class ViewHolder {
        public TextView tvAppName;
        public TextView tvAppType;
        public ImageView ivLocked;
        public ImageView ivIcon;
    }
}
