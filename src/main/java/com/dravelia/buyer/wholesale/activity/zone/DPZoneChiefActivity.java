/*
 * Hosts a three-tab screen (zone index, shopping cart, orders) whose bottom bar swaps one fragment
 * at a time into zone_chief_content_frame with replace. The int field current records the visible
 * tab as 6, 7 or 8. It is saved in onSaveInstanceState and read back in onCreate so a recreated
 * activity rebuilds the same tab. On a fresh start the "method" intent extra chooses the order or
 * cart tab, and otherwise the index tab is shown. initNavigatioLayout has to run before any tab is
 * chosen, because every branch recolours the bar views it looks up. After that, taps reach onClick
 * and title-bar buttons reach onSelectBtnClick.
 */
package com.dravelia.buyer.wholesale.activity.zone;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.wholesale.fragment.DPZoneIndexFragment;
import com.dravelia.buyer.wholesale.fragment.DPZoneOrderFragment;
import com.dravelia.buyer.wholesale.fragment.DPZoneShoppingCartFragment;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the three bottom-bar layouts can register this activity as
 * their listener in initNavigatioLayout.
 */
public class DPZoneChiefActivity extends DPParentActivity implements View.OnClickListener {

    private static final String TAG = DPZoneChiefActivity.class.getSimpleName();
    /**
     * 公司列表
     */
    public static ArrayList<DPSupplierModel> clientlist = null;
    private LinearLayout menuBottomLayout = null;
    private LinearLayout indexLinearLayout = null;
    private ImageView indexImgBtn = null;
    private TextView indexText = null;
    private LinearLayout scartLinearLayout = null;
    private ImageView scartImgBtn = null;
    private TextView scartText = null;
    private LinearLayout orderLinearLayout = null;
    private ImageView orderImgBtn = null;
    private TextView orderText = null;
    /**
     * Each tab fragment field is overwritten with a new instance whenever its tab is switched to,
     * so the getters return the latest instance, or null if that tab has not been shown yet.
     */
    private DPZoneIndexFragment indexFragment = null;
    private DPZoneShoppingCartFragment scartFragment = null;
    private DPZoneOrderFragment orderFragment = null;
    private FragmentManager fragmentManager = null;
    /**
     * Fragment now in the content frame; onClick compares its type with the tapped tab to decide
     * whether a replace is needed.
     */
    private Fragment currentFragment = null;
    /**
     * Tab code: 6 is the index tab, 7 the cart and 8 the orders; it is -1 only between a fresh
     * start and the tab selection in onCreate.
     */
    private int current = 0;
    /**
     * Text colour for the selected tab, while corlorWhite is used for the two unselected ones;
     * both are loaded in initNavigatioLayout.
     */
    private ColorStateList corlorRed;
    private ColorStateList corlorWhite;
    private long firstTime;
    /**
     * Normalised to an empty string in onCreate; only the values "message_to_order" and "scart"
     * change the starting tab.
     */
    private String method;// 调用方式

    /**
     * Null until onCreate or a tap has put the index tab on screen.
     */
    public DPZoneIndexFragment getIndexFragment() {
        return indexFragment;
    }

    public void setIndexFragment(DPZoneIndexFragment indexFragment) {
        this.indexFragment = indexFragment;
    }

    public DPZoneShoppingCartFragment getScartFragment() {
        return scartFragment;
    }

    public void setScartFragment(DPZoneShoppingCartFragment scartFragment) {
        this.scartFragment = scartFragment;
    }

    public DPZoneOrderFragment getOrderFragment() {
        return orderFragment;
    }

    public void setOrderFragment(DPZoneOrderFragment orderFragment) {
        this.orderFragment = orderFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_chief);
        // getStringExtra returns null when the extra is absent, so the next line maps it to "" and
        // the later equals calls cannot throw.
        method = getIntent().getStringExtra("method");
        method = method == null ? "" : method;

        // The support action bar can be absent depending on the theme, so it is configured only
        // when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_bar_indication_position);
            getSupportActionBar().setIcon(R.drawable.app_back_forward);

        }

        // Runs before tab selection because every branch below sets backgrounds and colours on the
        // image and text views this call finds.
        initNavigatioLayout();

        // The saved tab code survives recreation such as rotation; -1 marks both a missing key and
        // a fresh start.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current", -1);
        } else {
            current = -1;
        }
        fragmentManager = getSupportFragmentManager();
        // A restored index of 7 or 8 rebuilds the cart or order tab and 6 the index tab; any other
        // value, including the -1 from a fresh start, falls through to the launch "method" extra.
        if (current == 7) {
            // Restored cart tab: the title-bar call passes false as its last argument, which the
            // index tab alone passes as true.
            rightDPZone(getResources().getString(R.string.zone_chief_cart_title), R.drawable.zone_custom_menu_search, false);
            //恢复状态
            scartFragment = new DPZoneShoppingCartFragment();
            fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, scartFragment).commit();
            currentFragment = scartFragment;
            current = 7;
            //恢复图标
            indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
            scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_select);
            orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_default);
            //设置字体颜色
            indexText.setTextColor(corlorWhite);
            scartText.setTextColor(corlorRed);
            orderText.setTextColor(corlorWhite);

        } else if (current == 8) {
            // Restored orders tab, rebuilt with a new fragment and the order icon and text
            // highlighted.
            rightDPZone(getResources().getString(R.string.zone_chief_order_title), R.drawable.zone_custom_menu_search, false);
            orderFragment = new DPZoneOrderFragment();
            fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, orderFragment).commit();
            currentFragment = orderFragment;
            current = 8;
            //状态图标
            indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
            scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_default);
            orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_select);
            //设置字体颜色
            indexText.setTextColor(corlorWhite);
            scartText.setTextColor(corlorWhite);
            orderText.setTextColor(corlorRed);

        } else {
            // The current != 6 test stops the launch extra from overriding a restored index tab.
            // For example, launched with "scart", the user taps the index tab and rotates: current
            // is restored as 6, both extra branches are skipped, and the index tab is shown again.
            if (current != 6 && method.equals("message_to_order")) {
                rightDPZone(getResources().getString(R.string.zone_chief_order_title), R.drawable.zone_custom_menu_search, false);
                orderFragment = new DPZoneOrderFragment();
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, orderFragment).commit();
                currentFragment = orderFragment;
                current = 8;
                //状态图标
                indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
                scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_default);
                orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_select);
                //设置字体颜色
                indexText.setTextColor(corlorWhite);
                scartText.setTextColor(corlorWhite);
                orderText.setTextColor(corlorRed);

            } else if (current != 6 && method.equals("scart")) {
                rightDPZone(getResources().getString(R.string.zone_chief_cart_title), R.drawable.zone_custom_menu_search, false);
                scartFragment = new DPZoneShoppingCartFragment();
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, scartFragment).commit();
                currentFragment = scartFragment;
                current = 7;
                //状态图标
                indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
                scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_select);
                orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_default);
                //设置字体颜色
                indexText.setTextColor(corlorWhite);
                scartText.setTextColor(corlorRed);
                orderText.setTextColor(corlorWhite);
            } else {
                // Default path, reached on a fresh start with an empty or unknown method or after
                // restoring tab 6.
                indexFragment = new DPZoneIndexFragment();
                // Replace also removes a fragment the system restored into the frame on
                // recreation, so only one index fragment is shown.
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, indexFragment).commit();
                currentFragment = indexFragment;
                current = 6;
                //设置右侧图标
                rightDPZone(getResources().getString(R.string.zone_chief_zone_title), R.drawable.zone_custom_menu_search, true);
                //图标
                indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_select);
                scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_default);
                orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_default);
                //设置字体颜色
                indexText.setTextColor(corlorRed);
                scartText.setTextColor(corlorWhite);
                orderText.setTextColor(corlorWhite);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "this cheifActivity is finish");
    }

    /**
     * 变量可以保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key "current", the same key onCreate reads back with a default of -1.
        outState.putInt("current", current);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化底部导航栏
     */
    public void initNavigatioLayout() {
        // The two colour state lists are loaded once here and shared by onCreate and onClick for
        // tab text.
        corlorRed = getResources().getColorStateList(R.color.app_bottom_pressed);
        corlorWhite = getResources().getColorStateList(R.color.app_bottom_normal);
        menuBottomLayout = (LinearLayout) findViewById(R.id.zone_chief_bottom_menu);

        // If the layout has no bottom menu, no bar views are looked up and no click listeners are
        // registered.
        if (menuBottomLayout != null) {
            indexLinearLayout = (LinearLayout) menuBottomLayout.findViewById(R.id.zone_app_bottom_index_layout);
            indexImgBtn = (ImageView) menuBottomLayout.findViewById(R.id.zone_app_bottom_index);
            indexText = (TextView) menuBottomLayout.findViewById(R.id.zone_app_bottom_index_text);

            scartLinearLayout = (LinearLayout) menuBottomLayout.findViewById(R.id.zone_app_bottom_cart_layout);
            scartImgBtn = (ImageView) menuBottomLayout.findViewById(R.id.zone_app_bottom_cart);
            scartText = (TextView) menuBottomLayout.findViewById(R.id.zone_app_bottom_cart_text);

            orderLinearLayout = (LinearLayout) menuBottomLayout.findViewById(R.id.zone_app_bottom_order_layout);
            orderImgBtn = (ImageView) menuBottomLayout.findViewById(R.id.zone_app_bottom_order);
            orderText = (TextView) menuBottomLayout.findViewById(R.id.zone_app_bottom_order_text);

            // Registering this activity routes taps to onClick, which tells the tabs apart by
            // these three layout ids.
            indexLinearLayout.setOnClickListener(this);
            scartLinearLayout.setOnClickListener(this);
            orderLinearLayout.setOnClickListener(this);
        }
    }

    /**
     * 导航栏点击事件
     */
    @Override
    public void onClick(View v) {
        // Index tab: the icons and colours are reset on every tap, but the fragment is replaced
        // only when a different tab is showing, so tapping the active tab keeps its existing
        // fragment instance.
        if (v.getId() == R.id.zone_app_bottom_index_layout) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.zone_chief_zone_title));   //title 设置文字
                rightDPZone(getResources().getString(R.string.zone_chief_zone_title), R.drawable.zone_custom_menu_search, true);
            }
            //图标
            indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_select);
            scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_default);
            orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_default);
            //设置字体颜色
            indexText.setTextColor(corlorRed);
            scartText.setTextColor(corlorWhite);
            orderText.setTextColor(corlorWhite);
            // The instanceof test against currentFragment, not the current code, decides whether
            // to swap; a new instance is created each time the tab is re-entered.
            if (!(currentFragment instanceof DPZoneIndexFragment)) {
                indexFragment = new DPZoneIndexFragment();
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, indexFragment).commit();
                currentFragment = indexFragment;
                current = 6;
            }
        } else if (v.getId() == R.id.zone_app_bottom_cart_layout) {
            // Cart tab: same pattern as the index branch, using code 7 and the cart icon and text.
            Log.d(TAG, "The click indexnavigationIcon = " + v.getId());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                rightDPZone(getResources().getString(R.string.zone_chief_cart_title), R.drawable.zone_custom_menu_search, false);
            }
            //图标
            indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
            scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_select);
            orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_default);
            //设置字体颜色
            indexText.setTextColor(corlorWhite);
            scartText.setTextColor(corlorRed);
            orderText.setTextColor(corlorWhite);
            if (!(currentFragment instanceof DPZoneShoppingCartFragment)) {
                scartFragment = new DPZoneShoppingCartFragment();
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, scartFragment).commit();
                currentFragment = scartFragment;
                current = 7;
            }

        } else if (v.getId() == R.id.zone_app_bottom_order_layout) {
            // Orders tab: same pattern, using code 8 and the order icon and text.
            Log.d(TAG, "The click summitnavigationIcon = " + v.getId());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.zone_chief_order_title));   //title 设置文字
                rightDPZone(getResources().getString(R.string.zone_chief_order_title), R.drawable.zone_custom_menu_search, false);
            }
            //图标
            indexImgBtn.setBackgroundResource(R.drawable.zone_chief_zone_default);
            scartImgBtn.setBackgroundResource(R.drawable.zone_chief_cart_default);
            orderImgBtn.setBackgroundResource(R.drawable.zone_chief_order_select);
            //设置字体颜色
            indexText.setTextColor(corlorWhite);
            scartText.setTextColor(corlorWhite);
            orderText.setTextColor(corlorRed);
            if (!(currentFragment instanceof DPZoneOrderFragment)) {
                orderFragment = new DPZoneOrderFragment();
                fragmentManager.beginTransaction().replace(R.id.zone_chief_content_frame, orderFragment).commit();
                currentFragment = orderFragment;
                current = 8;
            }
        }
        // The inherited onClick is also called for every view, the bottom-tab layouts included,
        // after the tab handling above.
        super.onClick(v);
    }

    /**
     * Returns true when the home item closes the screen with finish; any other item is delegated,
     * and the parent's result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * 跳转到点击的界面
     */
    @Override
    public void onSelectBtnClick(View view) {
        // Title-bar buttons: the title closes this screen, and the right-hand button opens the
        // goods search while this screen stays open.
        if (view.getId() == R.id.zone_custom_title) {
            finish();
        } else if (view.getId() == R.id.zone_custom_index) {
            // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a DPChiefActivity already in the task
            // and remove the activities above it, and finish then closes this screen as well.
            Intent newIntent = new Intent(DPZoneChiefActivity.this, DPChiefActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
        } else if (view.getId() == R.id.zone_custom_right) {
            startActivity(new Intent(DPZoneChiefActivity.this, DPZoneGoodsSearchActivity.class));
        }
    }
}
