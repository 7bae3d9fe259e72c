/*
 * Adapter for the image spinner: each row shows the title at its position in the custom font and
 * the thumbnail from total_images at the same position. The closed spinner uses the
 * custom_spinner_trans layout and the dropdown uses custom_spinner. Each row is inflated anew on
 * every call, and convertView is not reused.
 */
package com.obbetix.horror.in.phone;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerImageAdapter extends ArrayAdapter<String> {
    String[] spinnerValues;
    Context mContext;
    /**
     * Loaded once in the constructor and shared by every row.
     */
    Typeface nightmare;

    public SpinnerImageAdapter(Context ctx,
                               int txtViewResourceId, String[] objects) {
        super(ctx, txtViewResourceId, objects);
        this.spinnerValues = objects;
        this.mContext = ctx;
        nightmare = Typeface.createFromAsset(mContext.getAssets(), "fonts/font_csnpwt.otf");

    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomViewTrans(pos, cnvtView, prnt);
    }

    public View getCustomViewTrans(int position, View convertView,

                              ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View mySpinner = inflater.inflate(R.layout.custom_spinner_trans, parent,

                false);

        TextView main_text = mySpinner

                .findViewById(R.id.text_main_seen);

        main_text.setText(spinnerValues[position]);
        main_text.setTypeface(nightmare);

        ImageView left_icon = mySpinner.findViewById(R.id.left_pic);

        // total_images needs at least as many entries as the titles array, or this lookup throws.
        left_icon.setImageResource(total_images[position]);

        return mySpinner;

    }

    public View getCustomView(int position, View convertView,

                              ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View mySpinner = inflater.inflate(R.layout.custom_spinner, parent,

                false);

        TextView main_text = mySpinner

                .findViewById(R.id.text_main_seen);

        main_text.setText(spinnerValues[position]);
        main_text.setTypeface(nightmare);

        ImageView left_icon = mySpinner.findViewById(R.id.left_pic);

        // Same lookup as the closed-spinner row, so both views show the same thumbnail for a
        // position.
        left_icon.setImageResource(total_images[position]);

        return mySpinner;

    }

    /**
     * Same order as imagesId in MainActivity, so the thumbnail shown matches the image the scare
     * uses.
     */
    int total_images[] = {
            R.drawable.scary1, R.drawable.p1, R.drawable.p2,  R.drawable.scary2, R.drawable.p3,R.drawable.p4,
            R.drawable.p5, R.drawable.scary3, R.drawable.p6,  R.drawable.scary4, R.drawable.scary5,
            R.drawable.p7, R.drawable.p8, R.drawable.scary6, R.drawable.scary7, R.drawable.scary8,
            R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.scary9, R.drawable.scary10,
            R.drawable.scary11, R.drawable.p12, R.drawable.p13, R.drawable.p14, R.drawable.scary12
    };
}
