/*
 * Shows a dialog with a grid of drawable icons and reports the one the user taps to a registered
 * listener. When the dialog is created, it builds an inner adapter, and the adapter's constructor
 * fills the dialog's shared iconList with a fixed sequence of drawable resource ids. The grid then
 * draws one cell per list entry. A tap looks up the tapped position in that same list, passes the
 * resource id to the listener if one is set, and dismisses the dialog. The listener may be set
 * before or after show(), because it is only read when a cell is tapped.
 */
package hu.mivebex.eventcountdownwidgetpro.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import hu.mivebex.eventcountdownwidgetpro.R;

import java.util.ArrayList;
import java.util.List;

public class IconPickerDialog extends Dialog {

    /**
     * Ordered resource ids shared by the adapter and the click handler. The adapter constructor
     * replaces this list, so anything a caller adds beforehand is discarded once onCreate runs.
     */
    public List<Integer> iconList=new ArrayList<Integer>();

    private OnIconPickedListener iconPickedListener;

    /**
     * The title is set here from a string resource, while the content view and grid are only set
     * up later, in onCreate.
     */
    public IconPickerDialog(Context context) {
        super(context);
        setTitle(R.string.choose_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_picker);
        GridView gridViewIcons = (GridView) findViewById(R.id.gridViewColors);
        // The adapter must be created before any click can be handled, because its constructor is
        // what fills iconList. Grid positions therefore match iconList indexes one to one.
        gridViewIcons.setAdapter(new IconPickerAdapter(getContext()));
        gridViewIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. Without one, the tap still closes the dialog but
                // reports nothing.
                if (iconPickedListener != null)
                    iconPickedListener.iconPicked(iconList.get(position));

                // close the dialog
                IconPickerDialog.this.dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null turns off reporting, but taps still dismiss the
     * dialog.
     */
    public void setOnIconPickedListener(OnIconPickedListener iconPickedListener) {
        this.iconPickedListener = iconPickedListener;
    }

    /**
     * Callback that receives the drawable resource id of the tapped icon, as taken from iconList.
     */
    public interface OnIconPickedListener {
        public void iconPicked(int icon);
    }

    /**
     * Inner (non-static) adapter, so it writes straight into the enclosing dialog's iconList.
     */
    public class IconPickerAdapter extends BaseAdapter {
        private Context context;
        int iconGridColumnWidth;
        public IconPickerAdapter(Context context) {
            this.context = context;
            // Read once per adapter and used as both the width and the height of every cell, in
            // pixels, so every icon cell is square.
            iconGridColumnWidth = context.getResources().getInteger(R.integer.icon_column_width);

            // Grid order follows this array. The first entry, empty, sits at position 0. An id
            // listed more than once, such as bike, fills more than one cell, and each of those
            // cells reports the same id.
            int icons[]={R.drawable.empty, R.drawable.xmastree2, R.drawable.xmastree, R.drawable.box1, R.drawable.xx_02_box2,
                    R.drawable.box3, R.drawable.box, R.drawable.xx_02_christmastoy,
                    R.drawable.xx_02_candles, R.drawable.p7, R.drawable.bell, R.drawable.bell2,
                    R.drawable.santa, R.drawable.santa2, R.drawable.snowman, R.drawable.xmas2,
                    R.drawable.xmas7, R.drawable.holiday, R.drawable.xx_02_reno, R.drawable.drink, R.drawable.newyear1,
                    R.drawable.newyear2, R.drawable.xx_01_newyear4,
                    R.drawable.xx_02_calendar, R.drawable.newyear3, R.drawable.xx_05_fireworks,
                    R.drawable.balloons, R.drawable.rose, R.drawable.loveballoons, R.drawable.hearth,
                    R.drawable.rings, R.drawable.xx_01_rings, R.drawable.xx_01_cake3,
                    R.drawable.xx_01_23, R.drawable.xx_02_bouquet, R.drawable.xx_01_89,
                    R.drawable.xx_02_candles2, R.drawable.cake, R.drawable.cake2, R.drawable.xx_01_drink2, R.drawable.xx_01_coffee, R.drawable.xx_01_drink1,
                    R.drawable.xx_01_flower1, R.drawable.xx_01_flower2,
                    R.drawable.xx_01_flower3, R.drawable.xx_01_flower4, R.drawable.basket, R.drawable.book, R.drawable.briefcase,
                    R.drawable.xx_02_todo, R.drawable.xx_02_work, R.drawable.xx_02_work2, R.drawable.xx_02_enginer,
                    R.drawable.xx_02_repair, R.drawable.xx_02_service, R.drawable.brush, R.drawable.xx_02_musicnotes,
                    R.drawable.cinema, R.drawable.xx_01_camera, R.drawable.xx_02_theatre,
                    R.drawable.entertainment, R.drawable.xx_06_dice, R.drawable.hamburger, R.drawable.xx_02_eat,
                    R.drawable.kids, R.drawable.xx_02_kids3, R.drawable.xx_02_kids2, R.drawable.xx_01_77,
                    R.drawable.navigator, R.drawable.ring_buoy, R.drawable.xx_01_anchor,
                    R.drawable.xx_02_nautilusshipsteeringwheel, R.drawable.xx_02_sailingboat,
                    R.drawable.xx_02_sailingship, R.drawable.airplane, R.drawable.xx_01_bus, R.drawable.xx_02_train,
                    R.drawable.xx_04_travel_car, R.drawable.xx_04_travelcar, R.drawable.bike, R.drawable.car, R.drawable.xx_01_sun, R.drawable.xx_01_holiday1,
                    R.drawable.xx_01_holiday8, R.drawable.xx_01_holiday7, R.drawable.xx_01_holiday9, R.drawable.xx_01_mask, R.drawable.xx_01_fins,
                    R.drawable.xx_01_star, R.drawable.xx_01_fish, R.drawable.fish_hook, R.drawable.swimming_pool, R.drawable.xx_01_hat1,
                    R.drawable.xx_01_hat2, R.drawable.xx_01_holiday2, R.drawable.xx_01_holiday3, R.drawable.xx_01_icecream, R.drawable.xx_01_passport, R.drawable.xx_01_suitcase,
                    R.drawable.xx_01_suitcase2, R.drawable.xx_01_holiday5, R.drawable.xx_01_holiday6, R.drawable.real_estate, R.drawable.xx_01_globe,
                    R.drawable.waterdrop, R.drawable.health, R.drawable.xx_01_medicine, R.drawable.xx_04_redcross, R.drawable.xx_04_stethoscope,
                    R.drawable.no_smoking, R.drawable.water_plants, R.drawable.home, R.drawable.xx_04_cat, R.drawable.xx_04_dog,
                    R.drawable.xx_04_cat2, R.drawable.xx_04_dog2, R.drawable.running, R.drawable.bike, R.drawable.horse,
                    R.drawable.sport, R.drawable.xx_02_bball, R.drawable.xx_02_footballball, R.drawable.xx_05_rudby,
                    R.drawable.xx_05_hockey, R.drawable.xx_05_baseball, R.drawable.xx_05_baseball2, R.drawable.xx_05_baseball4,
                    R.drawable.xx_05_tennis, R.drawable.xx_05_boxing,
                    R.drawable.xx_05_golf,R.drawable.volleyball, R.drawable.time, R.drawable.user_group,
                    R.drawable.xx_06_credit_cards, R.drawable.weather, R.drawable.flag, R.drawable.xx_01_31, R.drawable.xx_01_airmail_closed, R.drawable.xx_01_award,
                    R.drawable.xx_01_trophy_gold, R.drawable.xx_01_scissors, R.drawable.mobile_phone, R.drawable.mycomputer, R.drawable.game_controller,
                    R.drawable.cd, R.drawable.backup_center, R.drawable.vault_open, R.drawable.money, R.drawable.xx_02_partnership,
                    R.drawable.xx_02_contract, R.drawable.xx_02_contract2, R.drawable.music,
                    R.drawable.xx_02_cook, R.drawable.xx_02_cook2, R.drawable.xx_02_cook3,
                    R.drawable.xx_02_cross, R.drawable.xx_02_cross3, R.drawable.xx_04_easter1, R.drawable.xx_04_easter2, R.drawable.xx_04_easter3,
                    R.drawable.xx_02_hat, R.drawable.xx_02_pumpkin, R.drawable.xx_02_turkey, R.drawable.xx_02_thanksgiving02,
                    R.drawable.xx_02_turkey2, R.drawable.xx_02_02, R.drawable.xx_02_12, R.drawable.xx_02_christmascookieheart, R.drawable.xx_02_christmascookieman,
                    R.drawable.xx_02_christmascookieround, R.drawable.xx_02_christmascookiestar, R.drawable.xx_02_christmascookiestockings, R.drawable.xx_02_christmascookietree, R.drawable.xx_03_leaf,
                    R.drawable.xx_03_stpatrickday, R.drawable.soldier_avatar, R.drawable.swiss_army_shield, R.drawable.lightsaber, R.drawable.x_wing, R.drawable.clone_old, R.drawable.milleniumfalcon
            };

            // A fresh list is created so that building the adapter a second time does not append a
            // second copy of the icons.
            iconList=new ArrayList<Integer>();
            for(int i=0; i<icons.length; i++){
                iconList.add(icons[i]);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView iconView;
            // A new view is only built when nothing can be recycled. A recycled view keeps the
            // square layout params it was first given.
            if (convertView == null) {
                iconView = new ImageView(context);
                iconView.setLayoutParams(new GridView.LayoutParams(iconGridColumnWidth, iconGridColumnWidth));
            } else {
                iconView = (ImageView) convertView;
            }
            // Rebinding on every call is needed because a recycled view may still show the icon of
            // an earlier position.
            iconView.setImageResource(iconList.get(position));
            // The view id becomes the grid position. For example, the cell at position 3 shows
            // R.drawable.box1 and gets the id 3.
            iconView.setId(position);
            return iconView;
        }

        @Override
        public int getCount() {
            return iconList.size();
        }

        /**
         * Nothing reads items or item ids through the adapter. The click handler reads the
         * resource id from iconList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }
}
