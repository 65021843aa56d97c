/*
 * Lets the user write a post, choose a level with a radio group, attach images picked in
 * AlbumActivity and send it all as one multipart request, then hands the created item back to the
 * calling screen. The add-photo image opens AlbumActivity for a result, and the send text calls
 * postDataToServer. Picked images live in the static AlbumActivity.selectedImageItemList, which
 * this screen, AlbumActivity and PicturePreviewActivity all share. onActivityResult redraws the
 * thumbnails from that list, and onDestroy resets it so the next post starts empty.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lidroid.xutils.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.receiver.DeselectImageReceiver;
import com.zenviro.doctor.util.LoginController;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BlogImage;
import com.zenviro.doctor.domain.BlogItem;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A custom {@link android.app.Activity}.
 */
public class BlogPostActivity extends BaseActivity {
	private EditText et_content;
	private ImageView iv_add_photo;
	private LinearLayout ll_pictures;
	/** 删除图片广播 */
	public static final String DETELE_SELECTED = "com.zenviro.deteleselected";
	/** 从图库中选择图片 **/
	private static final int PICKPHOTO = 0;
	/** 预览已选的图片 **/
	private static final int PREVIEW = 1;
	/** 图片广播接收者 */
	private DeselectImageReceiver deteleSelectedBroadcastReceiver;
	private RadioGroup radioGroup;
	/**
	 * 级别 0 普通， 1中级，2 高级
	 */
	int topLevel = 0;
	/**
	 * Read from the starting intent's categoryid extra in processLogic and sent as-is; it is null
	 * if the extra is absent.
	 */
	private String categoryid;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_blog_post);
		setShownTitle(R.string.post_blog);
		setRightText(R.string.send);
	}

	@Override
	protected void findViews() {
		ll_pictures = (LinearLayout) findViewById(R.id.ll_pictures);
		iv_add_photo = (ImageView) findViewById(R.id.iv_add_pictures);
		et_content = (EditText) findViewById(R.id.et_content);
		radioGroup = (RadioGroup) findViewById(R.id.radiogorup);
	}

	@Override
	protected void addListener() {
		iv_add_photo.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id to the level sent as top; an id that matches no case
				// leaves the previous level in place.
				switch (checkedId) {
				case R.id.ordinary:
					topLevel = 0;
					break;
				case R.id.intermediate:
					topLevel = 1;
					break;
				case R.id.senior:
					topLevel = 2;
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// Created once here; it is registered each time a thumbnail is tapped and unregistered
		// when the preview returns.
		deteleSelectedBroadcastReceiver = new DeselectImageReceiver();
		getDataFromLastActivity();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add_pictures:
			pickPhoto();
			break;
		case R.id.tv_right:
			postDataToServer();

			break;

		default:
			break;
		}
	}

	private void getDataFromLastActivity(){
		categoryid = getIntent().getStringExtra("categoryid");
	}
	/**
	 * 
	 * 调用相册中选择图片
	 */
	private void pickPhoto() {
		startAlbumActivity();
	}

	/**
	 * 
	 * 发表博客
	 */
	private void postDataToServer() {

		RequestParams params = new RequestParams();
		String content = et_content.getText().toString().trim();
		// Content is trimmed first, so input of only spaces counts as empty; that case shows a
		// toast and sends nothing.
		if (TextUtils.isEmpty(content)) {
			UiUtils.showShortToast(getBaseContext(), R.string.input_content);
			return;
		}
		// Only the content is encoded; top and categoryid go out as raw strings.
		params.addBodyParameter("content", StringUtils.encode(content));
		params.addBodyParameter("top", String.valueOf(topLevel));
		params.addBodyParameter("categoryid", categoryid);
		// Each image becomes a numbered file part, so three picked images go out as file0, file1
		// and file2.
		if (AlbumActivity.selectedImageItemList != null) {
			for (int i = 0; i < AlbumActivity.selectedImageItemList.size(); i++) {
				params.addBodyParameter("file" + i, new File(
						AlbumActivity.selectedImageItemList.get(i)
								.getPath()));
			}
		}
		LoginController loginController = new LoginController(this,
				"https://www.medsite.example/medsite/mobilequestionsinsert.do", params, new LoginController.LoadListener() {

					@Override
					public void onLoadSuccess(JSONObject result) {
						int status = result.optInt("status");
						// Only status 1 builds a result and closes the screen; any other status or
						// a failure leaves the screen open.
						if (1 == status) {
							// The whole response object is parsed as the BlogItem, not just a
							// nested field.
							BlogItem blogItem = new Gson().fromJson(result.toString(), BlogItem.class);
							blogItem.setAvator("medsite/"+blogItem.getAvator());
							// Both lists get empty defaults so that img, which is then replaced by
							// imgarr, is never null for the caller.
							if (blogItem.getImg()==null) {
								blogItem.setImg(new ArrayList<BlogImage>());
							}
							if (blogItem.getImgarr() == null) {
								blogItem.setImgarr(new ArrayList<BlogImage>());
							}
							blogItem.setImg(blogItem.getImgarr());
							Intent intent = new Intent();
							intent.putExtra("blogItem", blogItem);
							// Returns the item with result code 77 and closes this screen.
							setResult(77,intent);
							finish();
						}
					}

					@Override
					public void onLoadFailure(String errorMessage) {
						UiUtils.showShortToast(BlogPostActivity.this, R.string.get_data_failure);
					}
				});
		loginController.sendRequest();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes redraw the thumbnails whatever the resultCode, because the shared
		// list may have changed either way.
		switch (requestCode) {

		case PICKPHOTO:
			showPicView();
			break;
		case PREVIEW:
			// Balances the registerReceiver done when the thumbnail was tapped.
			unregisterReceiver(deteleSelectedBroadcastReceiver);
			showPicView();
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 动态添加图片的View
	 * 
	 */
	private void showPicView() {

		// A null or empty list only clears the container.
		if (AlbumActivity.selectedImageItemList != null
				&& AlbumActivity.selectedImageItemList.size() > 0) {
			// Clearing first keeps thumbnails from doubling up when the view is rebuilt after each
			// result.
			ll_pictures.removeAllViews();
			android.view.ViewGroup.LayoutParams lp;
			// All thumbnails share one 90×80 dp LayoutParams, with 5 dp of padding on the left and
			// right.
			int width = UiUtils.dpToPx(BlogPostActivity.this, 90.0F);
			int height = UiUtils.dpToPx(BlogPostActivity.this, 80.0F);
			lp = new android.view.ViewGroup.LayoutParams(width, height);

			for (int i = 0; i < AlbumActivity.selectedImageItemList.size(); i++) {
				final ImageView iv = new ImageView(BlogPostActivity.this);
				iv.setLayoutParams(lp);
				iv.setPadding(UiUtils.dpToPx(BlogPostActivity.this, 5.0F), 0,
						UiUtils.dpToPx(BlogPostActivity.this, 5.0F), 0);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(AlbumActivity.selectedImageItemList.get(i).getBitmap());
				iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转至图片预览界面；相册打开时由相册自己处理取消选择的广播
							registerReceiver(deteleSelectedBroadcastReceiver, new IntentFilter(
									DETELE_SELECTED));
							Intent intent = new Intent(BlogPostActivity.this,
									PicturePreviewActivity.class);
							// Every thumbnail opens the same preview, with no index passed.
							startActivityForResult(intent, PREVIEW);

						}
					});
				
				ll_pictures.addView(iv);
			}
		} else {
			ll_pictures.removeAllViews();
		}
	}


	@Override
	protected void onDestroy() {
		// Resets the static picker state so a later screen does not see this post's images.
		AlbumActivity.selectedImageItemList = new ArrayList<>();
		AlbumActivity.imageBucketList = null;
		super.onDestroy();
	}

	/**
	 * 开启相册界面
	 */
	private void startAlbumActivity() {
		Intent intent = new Intent(BlogPostActivity.this, AlbumActivity.class);

		// Caps the album picker at 9 images.
		intent.putExtra("maxNum", 9);
		startActivityForResult(intent, PICKPHOTO);
	}

	
	
}
