/*
 * Displays a full-screen, swipeable gallery of the image URLs passed in the intent extra
 * goodImages, opening at the index in the position extra. onCreate sizes the window to the whole
 * display, then setUI builds one dot and one zoomable page per image. It puts a pager over those
 * pages, and each page change moves the highlighted dot. Taps on the background, the pager or an
 * image page close the activity.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPGoodDetailViewPagerAdapter;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.views.DPImageViewZoomAble;

import java.util.ArrayList;

public class DPGoodBigPictureActivity extends Activity {
    private ArrayList<String> goodImages;
    private int position;
    private ViewPager goodImagesVP;
    private LinearLayout goodImagesProgressContainerLL;
    private DPGoodDetailViewPagerAdapter viewPagerAdapter;
    private ArrayList<View> childPagersForViewPager;
    private ArrayList<ImageView> progressMarks;
    private View allLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpgood_big_picture);
        // goodImages is required, since setUI calls size() on it; position defaults to 0 and must
        // be below the image count, because updateViewPagerProgressMark indexes the dot list with
        // it.
        goodImages=getIntent().getStringArrayListExtra("goodImages");
        position=getIntent().getIntExtra("position",0);
        setWindowPositionAndSize();

        setUI();
    }

    private void setWindowPositionAndSize(){
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值
        // The factor 1.0 keeps the full display height and width, so the window covers the screen;
        // dimAmount 1.0 fully darkens whatever lies behind it.
        p.height = (int) (d.getHeight() * 1.0);  //高度设置为屏幕高度
        p.width = (int) (d.getWidth() * 1.0);    //宽度设置为屏幕宽度
        p.alpha = 1.0f;      //设置本身透明度
        p.dimAmount = 1.0f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);//设置居中
    }

    private void setUI(){
        goodImagesVP=(ViewPager)findViewById(R.id.activity_dpgoods_bit_picture_goods_images_VP);
        goodImagesVP.setLayoutParams(new RelativeLayout.LayoutParams(getWindowWidth(),getWindowHight()));
        goodImagesProgressContainerLL=(LinearLayout)findViewById(R.id.activity_dpgoods_bit_picture_images_progress_ll);
        allLayout=findViewById(R.id.allLayout);
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodImagesVP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dots must exist before showViewPager, which marks the starting dot; in the other
        // order the empty-list guard would return and no dot would be marked.
        initViewPagerProgressMark();
        showViewPager();
    }
    //*****************商品图片显示ViewPager初始化************
    /**
     * 初始化ViewPager子页面
     */
    private void initViewPagerChildPage(){
        childPagersForViewPager=new ArrayList<View>();
        for(int i=0;i<goodImages.size();i++){
            final DPImageViewZoomAble imageView=new DPImageViewZoomAble(this);
            // A click listener is attached on touch, and returning false leaves the touch
            // unconsumed. The image view's own touch handling still runs and can then deliver the
            // click that closes the screen.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    return false;
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // default_image is shown while the URL loads and stays if loading fails.
            FinalBitmap.create(this).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).display(imageView,goodImages.get(i));
            childPagersForViewPager.add(imageView);
        }

    }
    /**
     * 初始化ViewPager进度指示器
     */
    private void initViewPagerProgressMark(){
         progressMarks=new ArrayList<ImageView>();
        for(int i=0;i<goodImages.size();i++){
            final ImageView goodImageProgressMark=new ImageView(this);
            goodImageProgressMark.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            goodImagesProgressContainerLL.setGravity(Gravity.CENTER);
            // Margins are in pixels, which puts 10 px between neighbouring dots.
            layoutParams.leftMargin=5;
            layoutParams.rightMargin=5;
            goodImagesProgressContainerLL.addView(goodImageProgressMark,layoutParams);
            progressMarks.add(goodImageProgressMark);
        }
    }

    /**
     * 填充ViewPager
     */
    private void showViewPager(){
        initViewPagerChildPage();
        viewPagerAdapter=new DPGoodDetailViewPagerAdapter(childPagersForViewPager);
        goodImagesVP.setAdapter(viewPagerAdapter);
        // The page-change listener is attached only after the start page is chosen, so the
        // starting dot is marked directly here.
        goodImagesVP.setCurrentItem(position);
        updateViewPagerProgressMark(position);
        goodImagesVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateViewPagerProgressMark(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新ViewPager的进度指示器
     * @param positon
     */
    private void updateViewPagerProgressMark(int positon){
        // With no images there are no dots, so there is nothing to mark.
        if(progressMarks==null||progressMarks.isEmpty()) return;
        for(int i=0;i<progressMarks.size();i++){
            progressMarks.get(i).setImageResource(R.drawable.indicator);
        }
        // Every dot is reset first so only one stays focused: for three images and position 1,
        // dots 0 and 2 show indicator and dot 1 shows indicator_focused.
        progressMarks.get(positon).setImageResource(R.drawable.indicator_focused);
    }
    /**
     * Both helpers read the default display's pixel metrics, which setUI uses to size the pager to
     * the full screen.
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getWindowHight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
