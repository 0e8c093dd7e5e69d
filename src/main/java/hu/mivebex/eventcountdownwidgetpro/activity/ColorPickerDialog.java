/*
 * Shows the 24 fixed colours of COLORS as swatches in a grid and reports the tapped one to a
 * listener. onCreate inflates icon_picker and fills its gridViewColors grid through
 * ColorPickerAdapter. The click handler maps the clicked position back into the same COLORS array,
 * so a swatch and the colour it reports always match. The listener has to be set with
 * setOnColorPickedListener before a tap; without one, a tap only closes the dialog.
 */
package hu.mivebex.eventcountdownwidgetpro.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import hu.mivebex.eventcountdownwidgetpro.R;

/**
 * Dialog showing a grid of colour swatches. Tapping one reports its opaque colour to the listener
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Each entry is "#RRGGBB" with no alpha, so Color.parseColor gives an opaque colour: "#F44336"
     * becomes 0xFFF44336. A colour's index here is its grid position.
     */
    private static final String[] COLORS = {
        "#FFFFFF", "#C0C0C0", "#808080", "#404040", "#000000", "#822111",
        "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
        "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
        "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"
    };

    private OnColorPickedListener colorPickedListener;

    public ColorPickerDialog(Context context) {
        super(context);
        setTitle(R.string.choose_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_picker);
        GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);
        gridViewColors.setAdapter(new ColorPickerAdapter(getContext()));
        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, the tap reports nothing but still falls through to the
                // dismiss below.
                if (colorPickedListener != null)
                    colorPickedListener.colorPicked(Color.parseColor(COLORS[position]));

                // close the dialog
                ColorPickerDialog.this.dismiss();
            }
        });
    }

    public void setOnColorPickedListener(OnColorPickedListener colorPickedListener) {
        this.colorPickedListener = colorPickedListener;
    }

    public interface OnColorPickedListener {
        /**
         * Receives an opaque ARGB colour.
         */
        public void colorPicked(int color);
    }

    public class ColorPickerAdapter extends BaseAdapter {
        private Context context;
        /**
         * Side length of each square swatch, read from the icon_column_width integer resource.
         */
        int colorGridColumnWidth;

        public ColorPickerAdapter(Context context) {
            this.context = context;
            colorGridColumnWidth = context.getResources().getInteger(R.integer.icon_column_width);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView colorView;
            // Only a new view gets the square layout params. A recycled view keeps its size and
            // has just its background reset below.
            if (convertView == null) {
                colorView = new ImageView(context);
                colorView.setLayoutParams(new GridView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));
            } else {
                colorView = (ImageView) convertView;
            }
            colorView.setBackgroundColor(Color.parseColor(COLORS[position]));
            return colorView;
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data here; the click handler reads the colour from COLORS by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
