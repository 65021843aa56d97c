/*
 * Full-screen preview of the images picked in AlbumActivity, shown one per page in a swipeable
 * pager with a "current/total" title. Pages are built from the static
 * AlbumActivity.selectedImageItemList, so that list must be filled before this screen opens.
 * Deleting a page broadcasts its position so the list's owner can remove the item, then removes
 * the page here. The OK button returns AlbumActivity.OK_FINISH and closes.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ViewPagerAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.PhotoView;
import com.zenviro.doctor.view.ui.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends BaseActivity {
    private Button bt_ok;
    private ViewPagerFixed vpf_picture;

    private List<View> viewList;
    private ViewPagerAdapter adapter;

    /**
     * Zero-based index of the page on screen, kept in step by the page listener and used for the
     * title and for delete.
     */
    int location = 0;
    /**
     * Total shown in the title; counted down on delete separately from viewList.
     */
    int allcount;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_picture_preview);
        setRightImage(R.drawable.plugin_camera_del_state);
        // Read before the pager exists, so the first title is "1/n" with n taken from the shared
        // list.
        allcount = AlbumActivity.selectedImageItemList.size();
        setShownTitle((location + 1) + "" + "/" + allcount);
    }

    @Override
    protected void findViews() {
        bt_ok = (Button) findViewById(R.id.btn_ok);
        vpf_picture = (ViewPagerFixed) findViewById(R.id.vpf_picture);
    }

    @Override
    protected void addListener() {
        iv_right.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        vpf_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                location = position;
                setShownTitle((location + 1) + "" + "/" + allcount);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void processLogic() {
        initViewList();
        adapter = new ViewPagerAdapter(viewList);
        vpf_picture.setAdapter(adapter);
        // The 15 dp gap is converted to pixels for this screen's density.
        vpf_picture.setPageMargin(UiUtils.dpToPx(this, 15.0F));
        vpf_picture.setCurrentItem(0);
    }

    /******
     * ViewPager中显示的图片集合
     *******/
    private void initViewList() {
        viewList = new ArrayList<View>();
        // One PhotoView per selected item, in list order, so page i matches list index i.
        for (int i = 0; i < AlbumActivity.selectedImageItemList.size(); i++) {
            viewList.add(getPhotoView(AlbumActivity.selectedImageItemList.get(i)
                    .getBitmap()));
        }
    }

    private PhotoView getPhotoView(Bitmap bitmap) {
        PhotoView photoView = new PhotoView(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setImageBitmap(bitmap);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
        case R.id.btn_ok:
            setResult(AlbumActivity.OK_FINISH);
            finish();
            break;
        case R.id.iv_right:
            // The deleted position goes out as a broadcast; the shared list itself is not changed
            // here.
            intent = new Intent("com.zenviro.deteleselected");
            intent.putExtra("position", location);
            sendBroadcast(intent);
            allcount--;
            // Deleting the only remaining page closes the preview instead of leaving an empty
            // pager.
            if (viewList.size() == 1) {
                finish();
                return;
            }
            // The pager's child views are cleared and the adapter is given the shortened list, so
            // the pages are rebuilt from viewList. With 3 images and page 2 deleted, location 1 is
            // broadcast, allcount becomes 2 and the title reads "2/2".
            vpf_picture.removeAllViews();
            viewList.remove(location);
            adapter.setViews(viewList);
            setShownTitle((location + 1) + "" + "/" + allcount);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    
}
